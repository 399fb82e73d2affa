/*
 * Writes real log files into a JUnit temporary folder by pointing the loggers' static directory
 * fields at it. CLog's file sink stores each flush as one line of deflated, Base64-encoded text,
 * which inflate reverses. The rolling appenders keep a base file and numbered backups, and
 * FileLogger appends plain lines. The tests put back the static level and size settings they
 * change.
 */
package com.jalnovia.sec.common.log;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.app.Application;

import app.crypto.FileLogger;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.InflaterOutputStream;

/** CLog and its file sink, RollingFileAppender/Writer, MethodLog, FileLogger writing real files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Each flush of the sink is one line: deflated, then Base64. */
    private static String inflate(File file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : Files.readAllLines(file.toPath())) {
            // Each line is a separate deflate stream, so it needs a fresh inflater, and all output
            // goes into the same buffer.
            try (InflaterOutputStream inf = new InflaterOutputStream(out)) {
                inf.write(Base64.decode(line));
            }
        }
        return out.toString("UTF-8");
    }

    @Test
    public void clogWritesCompressedLinesAboveItsFileLevelAndRolls() throws Exception {
        File dir = tmp.getRoot();
        // The directory is a static field, so it applies to all later CLog file output.
        SecRollingFileAppender.DEAFULT_LOG_DIR = dir.getPath();
        MethodLog log = MethodLog.newMethodLog("SDK").methodName("sign").addParam("data", new byte[]{1, (byte) 0xAB});
        // With the file level at INFO, the debug line stays out of the file while the info and
        // error lines are written.
        CLog.setFileLevel(CLog.INFO);
        CLog.d("T", "below the file level");
        CLog.i("T", log.startHint());
        CLog.e("T", log.result(new byte[]{(byte) 0xCA, (byte) 0xFE}).end(), new IllegalStateException("boom"));
        CLog.setFileLevel(CLog.DEBUG);
        String text = inflate(new File(dir, "log.txt"));
        assertTrue(text, text.contains("I/T:SDK接口:sign开始调用==>"));
        assertTrue(text.contains("请求参数是:{data=01AB}"));
        // The byte[] result is shown as upper-case hex, so CA FE becomes CAFE, like the parameter
        // 01AB.
        assertTrue(text.contains("E/T:SDK接口:sign结束调用<==") && text.contains("响应结果是byte[]十六进制显示:CAFE"));
        // The thrown exception's message is written together with the error line.
        assertTrue(text.contains("boom"));
        assertFalse(text.contains("below the file level"));

        // A 1-byte limit makes this write roll the file, leaving log.txt.1 and a new log.txt that
        // holds the W line.
        SecRollingFileAppender.maxFileSize = 1;
        CLog.w("T", new String(new char[250]).replace('\0', 'w'));
        SecRollingFileAppender.maxFileSize = 1024 * 500;
        assertTrue(new File(dir, "log.txt.1").exists());
        assertTrue(inflate(new File(dir, "log.txt")).contains("W/T:www"));
        // Levels above ASSERT are rejected.
        assertThrows(IllegalArgumentException.class, () -> CLog.setFileLevel(CLog.ASSERT + 1));
    }

    @Test
    public void rollingAppendersKeepTwoBackups() throws Exception {
        RollingFileAppender.DEAFULT_LOG_DIR = RollingFileWriter.DEAFULT_LOG_DIR = tmp.getRoot().getPath();
        RollingFileAppender.fileName = "a.txt";
        // With a 10-byte limit every write leaves the file over the limit, so the next write rolls
        // it.
        RollingFileAppender.maxFileSize = RollingFileWriter.maxFileSize = 10;
        RollingFileWriter writer = new RollingFileWriter("w.txt");
        for (int i = 1; i <= 4; i++) {
            RollingFileAppender.writeLogToFile("T", "m" + i);
            writer.writeLogToFile("W", "n" + i);
        }
        for (String f : new String[]{"a.txt", "w.txt"}) {
            String[] names = tmp.getRoot().list((d, n) -> n.startsWith(f));
            // Four writes, three files: m1 went into a.txt and each later write rolled, so after
            // m4 a.txt.2 holds m2, a.txt.1 holds m3 and m1 is gone.
            assertEquals(3, names.length);
            assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), f + ".2").toPath()), UTF_8).endsWith(":" + (f.charAt(0) == 'a' ? "m2" : "n2") + "\n\n"));
        }
        // The live file starts with a timestamp header line, and each entry is tag:message
        // followed by a blank line.
        assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "a.txt").toPath()), UTF_8)
                .matches("----- \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d -----\nT:m4\n\n"));
    }

    @Test
    public void fileLoggerAppendsInfoLines() throws Exception {
        FileLogger.logDir = tmp.getRoot().getPath();
        FileLogger.getInstance().info("first");
        FileLogger.getInstance().info("second");
        // Each info call appends its text and a newline, with no prefix or timestamp.
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(new File(tmp.getRoot(), FileLogger.logFileName).toPath()), UTF_8));
    }
}
