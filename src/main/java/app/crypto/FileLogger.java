/*
 * Logs messages to Android logcat and appends info messages to one log file per process run in the
 * app's external files directory. init must run first to set logDir and create the file; the file
 * name is fixed at class load from the current time. info always writes to the file but reaches
 * logcat only when enabled is set, while debug goes only to logcat. Both split long messages into
 * 5120-character chunks and tag them with the caller's file name.
 */
package app.crypto;

import android.content.Context;
import android.util.Log;

import chinatelecom.com.zbsimsdk.ZBSimUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogger {
    public static boolean enabled = ZBSimUtil.debugLogEnabled; //允许打印

    public static FileLogger instance = null;

    public static String logDir;

    public static final String logFileName = "Log_" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()) + ".log";

    public static void createLogFile() {
        File file = null;
        try {
            file = new File(logDir, logFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    public static void init(Context context) {
        logDir = context.getExternalFilesDir(null).getAbsolutePath();
        createLogFile();
    }

    public synchronized void debug(String m) {
        if (enabled) {
            String[] messages = splitMessage(m);
            for (String message : messages) {
                Log.d(callerTag(), message);
            }
        }
    }

    /**
     * Walks the current stack and uses the first frame that is not native, not in Thread and not
     * in this class. It returns "(" plus that frame's file name and a colon, for example
     * "(SM2Crypto.java:", or an empty string if no frame qualifies.
     */
    public final synchronized String callerTag() {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements == null) {
            return "";
        }
        for (StackTraceElement traceElement : traceElements) {
            if (traceElement.isNativeMethod()) {
                continue;
            }
            String threadName = Thread.class.getName();
            if (traceElement.getClassName().equals(threadName)) {
                continue;
            }
            String logName = getClass().getName();
            if (traceElement.getClassName().equals(logName)) {
                continue;
            }

            sb.append("(").append(traceElement.getFileName())
                    .append(":");

            break;
        }

        return sb.toString();
    }

    public synchronized void info(String m) {
        writeToFile(m);
        if (enabled) {
            String[] messages = splitMessage(m);
            for (String message : messages) {
                Log.i(callerTag(), message);
            }
        }
    }

    /**
     * Cuts msg into length / 5120 + 1 pieces of at most 5120 characters each. For 12000 characters
     * the pieces end at 5120, 10240 and 12000, while exactly 10240 characters give a third, empty
     * piece. A null msg throws.
     */
    public final String[] splitMessage(String msg) {
        int count = 0;
        int per = 5120;
        int onceMax = per;
        int length = msg.length();
        int n = length / onceMax + 1;
        String[] messages = new String[n];
        int start = 0;
        int end = 0;
        while (count < n) {
            end = end + per;
            if (end < length) {
                String str = msg.substring(start, end);
                messages[count] = str;
                start = end;
            } else {
                String str = msg.substring(start, length);
                messages[count] = str;
                start = length;
            }
            count++;
        }
        return messages;
    }

    public final void writeToFile(String msg) {
        FileWriter fileWriter = null;
        BufferedWriter bw = null;
        try {
            // The file is opened in append mode on every call and closed in finally, so each
            // message is flushed before returning. Failures are only printed.
            File file = new File(logDir, logFileName);
            //如果文件存在，则追加内容；如果文件不存在，则创建文件
            fileWriter = new FileWriter(file.getAbsoluteFile(), true);
            bw = new BufferedWriter(fileWriter);
            bw.write(msg);
            bw.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
