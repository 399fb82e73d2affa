/*
 * Buffers log entries in one shared static buffer and appends them to a file in DEAFULT_LOG_DIR
 * only once the buffer passes MEM_BUFF_LENGTH characters, each batch written as one
 * compressEncrypt line. Before buffering, writeLogToFile checks the file's size on disk and, past
 * maxFileSize, calls rollOver to shift the numbered backups. A device header is queued for a new
 * or rolled file.
 */
package com.jalnovia.sec.common.log;

import android.os.Build;

import androidx.annotation.NonNull;

import com.jalnovia.sec.common.encrypt.CompressEncrypt;
import com.jalnovia.sec.common.util.LocalConfig;
import com.jalnovia.sec.common.util.TimestampUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class SecRollingFileAppender {

	/**
	 * Flush threshold, counted in characters of buffered text rather than bytes of the written
	 * line.
	 */
	public final static int MEM_BUFF_LENGTH = 200;
	public static String fileName = "log.txt";
	public static int maxBackupIndex = 2;
	public static long maxFileSize = 1024 * 500; // 500k

	/**
	 * Copied from LocalConfig once, when this class initializes; a later change to
	 * LocalConfig.DEAFULT_LOG_DIR is not seen here unless this field is assigned again.
	 */
	public static String DEAFULT_LOG_DIR = LocalConfig.DEAFULT_LOG_DIR;
	private final static String CR = System.getProperty("line.separator");
	private static final StringBuffer buffLogText = new StringBuffer();

	private static String createFileHeader() {
		return "设备制造商=" + Build.MANUFACTURER + CR + "手机的型号=" + Build.MODEL + CR + "固件版本号="
				+ Build.DISPLAY + CR + "SDK_INT=" +Build.VERSION.SDK_INT + CR + "RELEASE="+Build.VERSION.RELEASE + CR ;
	}

	@NonNull
	private static synchronized String getAndClearBuff() {
		String text = buffLogText.toString();
		buffLogText.setLength(0);
		return text;
	}

	private static String getFileName() {
		return fileName;
	}

	/**
	 * 生成新的日志文件.
	 */
	public static void rollOver() {
		// With maxBackupIndex 2, log.txt.2 is deleted, log.txt.1 becomes log.txt.2, log.txt
		// becomes log.txt.1 and an empty log.txt is created; at 0 or below nothing is moved.
		if (maxBackupIndex > 0) {

			File file = new File(DEAFULT_LOG_DIR, getFileName() + "."
					+ maxBackupIndex);

			if (file.exists()) {
				file.delete();
			}

			for (int i = (maxBackupIndex - 1); i >= 1; i--) {

				file = new File(DEAFULT_LOG_DIR, getFileName() + "." + i);

				if (file.exists()) {
					File target = new File(DEAFULT_LOG_DIR, getFileName() + "."
							+ (i + 1));
					file.renameTo(target);
				}
			}
			File target = new File(DEAFULT_LOG_DIR, getFileName() + "." + 1);
			new File(DEAFULT_LOG_DIR, getFileName()).renameTo(target);

            file = new File(DEAFULT_LOG_DIR, getFileName());
            if(!file.exists())
            {
                try {
                    file.createNewFile();
                } catch (Exception e) {
					e.printStackTrace();
                }
            }
		}
	}

	/**
	 * 将Log写入日志文件.
	 * 
	 * @param tag
	 *            日志标签
	 * @param msg
	 *            日志内容
	 */
	public static synchronized void writeLogToFile(String tag, String msg) {
		File logFile;
		boolean fileIsFirstCreate = false;
		try {
			File dir = new File(DEAFULT_LOG_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			logFile = new File(DEAFULT_LOG_DIR, getFileName()); // 创建日志文件
			if (!logFile.exists()) {
				logFile.createNewFile();
				fileIsFirstCreate = true;
			}

			// 如果文件大小大于maxFileSize的时候，进行日志文件轮转
			if (logFile.length() > maxFileSize) {
				// Only the bytes already on disk were measured, not text still in the buffer, so
				// the file can pass maxFileSize by up to one batch before it rolls.
				System.out.println("rollover");
				rollOver();
				logFile = new File(DEAFULT_LOG_DIR, getFileName());
				fileIsFirstCreate = true;
			}

			String strTimeStamp = TimestampUtil.getTimeStamp("yyyy-MM-dd HH:mm:ss");
			String text = "----- " + strTimeStamp + " -----" + CR + tag + ":" + msg
					+ CR + CR;
			if (fileIsFirstCreate) {
				buffLogText.append(createFileHeader());
			}
			buffLogText.append(text);
			// Example: with 60-character entries the buffer flushes on the fourth call, when it
			// holds 240 characters.
			if (buffLogText.length() > MEM_BUFF_LENGTH) {
				// The buffer is emptied before writing, so if the write below fails this batch is
				// dropped and the error only reaches System.err.
				String bufferedText = getAndClearBuff();
				FileWriter filerWriter = new FileWriter(logFile, true);
				// create new writer always with append=true
				BufferedWriter bufWriter = new BufferedWriter(filerWriter);
				try {
					bufWriter.write(CompressEncrypt.compressEncrypt(bufferedText));
					bufWriter.newLine();
				} finally {
					bufWriter.close();
				}
			}
		} catch (Exception e) {
			System.err.println(e);
		}
	}

}
