package com.jalnovia.sec.common.log;

import android.util.Log;
import android.util.SparseArray;

import com.jalnovia.sec.common.util.ExceptionToString;
import com.jalnovia.sec.common.util.StringAppend;

/**
 * Log封装
 */
public class CLog {

	/** Log Level*/
	public static final int VERBOSE = android.util.Log.VERBOSE;
	/**
	 * These mirror the platform values, which ascend from VERBOSE to ASSERT. Every threshold test
	 * and range check in this class relies on that order.
	 */
	public static final int DEBUG = android.util.Log.DEBUG;
	public static final int INFO = android.util.Log.INFO;
	public static final int WARN = android.util.Log.WARN;
	public static final int ERROR = android.util.Log.ERROR;
	public static final int ASSERT = android.util.Log.ASSERT;
	
	/**默认输出的log级别*/
	private static int LEVEL = CLog.DEBUG;
	/**默认输出到文件的级别*/
	private static int FILE_LEVEL = CLog.DEBUG;
	/**LEVEL和Tag前缀对应的关系*/
	private static SparseArray<String> levelTagMap = new SparseArray<String>();

	static{
		// Prefix put before the tag for file output, so file entries keep the level that logcat
		// shows separately.
		levelTagMap.put(CLog.VERBOSE, "V/");
		levelTagMap.put(CLog.DEBUG, "D/");
		levelTagMap.put(CLog.INFO, "I/");
		levelTagMap.put(CLog.WARN, "W/");
		levelTagMap.put(CLog.ERROR, "E/");
		levelTagMap.put(CLog.ASSERT, "A/");
	}
	/**
	 * Send a {@link #DEBUG} log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void d(String tag, String msg){
		// The console and file thresholds are independent. With LEVEL at WARN and FILE_LEVEL at
		// DEBUG, d() writes only to the file.
		if (LEVEL <= CLog.DEBUG) {
			Log.d(tag, msg);
		}
		if(FILE_LEVEL<=CLog.DEBUG){
			writeLogToFile(CLog.DEBUG, tag, msg);
		}
	}
	
	/**
	 * Send an {@link #ERROR} log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void e(String tag, String msg){
		if (LEVEL <= CLog.ERROR) {
			Log.e(tag, msg);
		}
		if(FILE_LEVEL<=CLog.ERROR){
			writeLogToFile(CLog.ERROR, tag, msg);
		}
	}
	
	/**
	 * Send an {@link #ERROR} log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static void e(String tag, String msg, Throwable tr){
		if (LEVEL <= CLog.ERROR) {
			Log.e(tag, msg, tr);
		}
		if(FILE_LEVEL<=CLog.ERROR){
			writeLogToFile(CLog.ERROR, tag, msg + "\n" + ExceptionToString.converToStr(tr));
		}
	}
	/**
	 * Handy function to get a loggable stack trace from an Exception
	 * @param e An exception to log
	 */
	public static String getStackTraceString(Exception e){
		return Log.getStackTraceString(e);
	}
	
	/**
	 * Send an {@link #INFO} log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void i(String tag, String msg){
		if (LEVEL <= CLog.INFO) {
			Log.i(tag, msg);
		}
		if(FILE_LEVEL<=CLog.INFO){
			writeLogToFile(CLog.INFO, tag, msg);
		}
	}
	
	/**
	 * Checks to see whether or not a log for the specified tag is loggable at the specified level. 
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param level The level to check for. Level can be one of {@link #VERBOSE}, {@link #DEBUG}, {@link #INFO}, {@link #WARN}, {@link #ERROR}, {@link #ASSERT}. 
	 */
	public static boolean isLoggable(String tag, int level){
		// Asks the platform only; LEVEL and FILE_LEVEL play no part in the answer.
		return Log.isLoggable(tag, level);
	}
	
	/**
	 * 设置文件记录级别
	 * @param level  Log Level
	 */
	public static void setFileLevel(int level){
		// Rejects anything outside VERBOSE..ASSERT, so a threshold always stays within the keys of
		// levelTagMap.
		if(level < CLog.VERBOSE || level > CLog.ASSERT)
			throw new IllegalArgumentException("Illegal level" + level);
		FILE_LEVEL = level;
	}
	
	/**
	 * 设置log级别
	 * @param level  Log Level
	 */
	public static void setLevel(int level){
		if(level < CLog.VERBOSE || level > CLog.ASSERT)
			throw new IllegalArgumentException("Illegal level" + level);
		LEVEL = level;
	}

	/**
	 * Send a {@link #VERBOSE} log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void v(String tag, String msg){
		if (LEVEL <= CLog.VERBOSE) {
			Log.v(tag, msg);
		}
		if(FILE_LEVEL<=CLog.VERBOSE){
			writeLogToFile(CLog.VERBOSE, tag, msg);
		}
	}
	
	/**
	 * Send a {@link #WARN} log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static void w(String tag, String msg){
		if (LEVEL <= CLog.WARN) {
			Log.w(tag, msg);
		}
		if(FILE_LEVEL<=CLog.WARN){
			writeLogToFile(CLog.WARN, tag, msg);
		}
	}
	
	/**
	 * 写Log到文件
	 * @param level
	 * @param tag
	 * @param msg
	 */
	public static void writeLogToFile(int level, String tag, String msg){
		try {
			// A level absent from levelTagMap gets null from SparseArray.get. This public entry
			// point does not check the level itself.
			SecRollingFileAppender.writeLogToFile(StringAppend.joinDirect(levelTagMap.get(level), tag),
					msg);
			
		} catch (Exception e) {
			// Any failure on the file path is reported to logcat under the caller's tag and never
			// reaches the caller.
			Log.e(tag, e.getMessage());
		}
	}
	
}
