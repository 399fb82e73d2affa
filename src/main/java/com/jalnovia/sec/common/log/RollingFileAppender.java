/*
 * Appends timestamped entries to one log file in a fixed directory and rotates it by size. Each
 * write makes sure the directory and the file exist and compares the file length with maxFileSize.
 * If the file is over the limit it calls rollOver first, then appends a header line, then TAG:msg,
 * then a blank line. Rotation shifts the numbered backups up by one, drops the oldest, and moves
 * the current file to .1. The file name, limits and directory are public mutable statics shared by
 * every caller, and the next write picks up any change.
 */
package com.jalnovia.sec.common.log;

import android.util.Log;

import com.jalnovia.sec.common.util.LocalConfig;
import com.jalnovia.sec.common.util.TimestampUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * 滚动文件记录Appender
 *
 */
public class RollingFileAppender {
	/** 保存日志的文件名*/
	public static String fileName = "log.txt";
	/** 滚动文件的最大个数*/
	public static int maxBackupIndex = 2;
	/** 滚动文件的单个文件的最大长度*/
	public static long maxFileSize = 100*1024;
	
	/** 默认路径*/
	public static String DEAFULT_LOG_DIR = LocalConfig.DEAFULT_LOG_DIR;
	
	/**
	 * Writes the same multi-line message 1000 times under the tag "hello". The total far exceeds
	 * maxFileSize, so the run goes through several rotations.
	 */
	public static void main(String[] args) {
		for(int i=0; i<1000 ;i++){
	        // write file
	        writeLogToFile("hello", "java.net.ConnectException: failed to connect to /127.0.0.1 (port 2515) after 60000ms: isConnected failed: ECONNREFUSED (Connection refused)\n            at libcore.io.IoBridge.isConnected(IoBridge.java:223)\n            at libcore.io.IoBridge.connectErrno(IoBridge.java:161)\n            at libcore.io.IoBridge.connect(IoBridge.java:112)\n            at java.net.PlainSocketImpl.connect(PlainSocketImpl.java:192)\n            at java.net.PlainSocketImpl.connect(PlainSocketImpl.java:459)\n            at java.net.Socket.connect(Socket.java:842)\n            at libcore.net.http.HttpConnection.<init>(HttpConnection.java:76)\n            at libcore.net.http.HttpConnection.<init>(HttpConnection.java:50)\n            at libcore.net.http.HttpConnection$Address.connect(HttpConnection.java:340)\n            at libcore.net.http.HttpConnectionPool.get(HttpConnectionPool.java:87)\n            at libcore.net.http.HttpConnection.connect(HttpConnection.java:98)\n            at libcore.net.http.HttpEngine.openSocketConnection(HttpEngine.java:316)\n            at libcore.net.http.HttpEngine.connect(HttpEngine.java:311)\n            at libcore.net.http.HttpEngine.sendSocketRequest(HttpEngine.java:290)\n            at libcore.net.http.HttpEngine.sendRequest(HttpEngine.java:240)\n            at libcore.net.http.HttpURLConnectionImpl.connect(HttpURLConnectionImpl.java:81)\n            at libcore.net.http.HttpURLConnectionImpl.getOutputStream(HttpURLConnectionImpl.java:197)\n            at fq.router2.utils.HttpUtils.post(HttpUtils.java:30)\n            at fq.router2.utils.HttpUtils.post(HttpUtils.java:12)\n            at fq.router2.ConnectivityChangeReceiver.clearStates(ConnectivityChangeReceiver.java:37)\n            at fq.router2.ConnectivityChangeReceiver.access$000(ConnectivityChangeReceiver.java:13)\n            at fq.router2.ConnectivityChangeReceiver$1.run(ConnectivityChangeReceiver.java:24)\n            at java.lang.Thread.run(Thread.java:841)\n     Caused by: libcore.io.ErrnoException: isConnected failed: ECONNREFUSED (Connection refused)\n            at libcore.io.IoBridge.isConnected(IoBridge.java:208)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.io.IoBridge.connectErrno(IoBridge.java:161)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.io.IoBridge.connect(IoBridge.java:112)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at java.net.PlainSocketImpl.connect(PlainSocketImpl.java:192)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at java.net.PlainSocketImpl.connect(PlainSocketImpl.java:459)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at java.net.Socket.connect(Socket.java:842)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpConnection.<init>(HttpConnection.java:76)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpConnection.<init>(HttpConnection.java:50)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpConnection$Address.connect(HttpConnection.java:340)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpConnectionPool.get(HttpConnectionPool.java:87)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpConnection.connect(HttpConnection.java:98)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpEngine.openSocketConnection(HttpEngine.java:316)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpEngine.connect(HttpEngine.java:311)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpEngine.sendSocketRequest(HttpEngine.java:290)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpEngine.sendRequest(HttpEngine.java:240)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpURLConnectionImpl.connect(HttpURLConnectionImpl.java:81)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at libcore.net.http.HttpURLConnectionImpl.getOutputStream(HttpURLConnectionImpl.java:197)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at fq.router2.utils.HttpUtils.post(HttpUtils.java:30)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at fq.router2.utils.HttpUtils.post(HttpUtils.java:12)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at fq.router2.ConnectivityChangeReceiver.clearStates(ConnectivityChangeReceiver.java:37)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at fq.router2.ConnectivityChangeReceiver.access$000(ConnectivityChangeReceiver.java:13)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at fq.router2.ConnectivityChangeReceiver$1.run(ConnectivityChangeReceiver.java:24)\n\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0at java.lang.Thread.run(Thread.java:841)");
		}
	}
	
	
	/**
	 * 滚动文件
	 */
	public static void rollOver(){
		// With maxBackupIndex at zero or below nothing is renamed or deleted, so the current file
		// stays in place and keeps growing.
		if(maxBackupIndex > 0){
			// The oldest backup is removed first so that its name is free for the shift below.
			File file = new File(DEAFULT_LOG_DIR, fileName+"."+maxBackupIndex);
			if( file.exists())
				file.delete();
			
			// Counting down means each rename targets a name that has just been vacated. With
			// maxBackupIndex 3: delete .3, rename .2 to .3, rename .1 to .2, then the current file
			// becomes .1.
			for(int i = maxBackupIndex -1 ; i >= 1 ; i--){
				file = new File(DEAFULT_LOG_DIR, fileName+"."+i);
				if(file.exists()){
					file.renameTo(new File(DEAFULT_LOG_DIR, fileName+"."+(i+1)));
				}
			}
			File target = new File(DEAFULT_LOG_DIR, fileName+".1");
			// After this rename the base name is free for the new current file.
			File originFile =  new File(DEAFULT_LOG_DIR, fileName);
			originFile.renameTo(target);
			
			// An empty file is created so the next length check and append find it. A failure here
			// is only printed.
			File currentFile = new File(DEAFULT_LOG_DIR, fileName);
			if(!currentFile.exists()){
				try {
					currentFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 写Log到文件
	 * @param msg
	 */
	public static void writeLogToFile(String TAG, String msg){
		// Every exception in the write path, directory creation included, is caught and logged
		// under "WriteFileError", so callers never see a throw.
		try {
	        // write file
			File dir = new File(DEAFULT_LOG_DIR);
			if(!dir.exists()){
				dir.mkdirs();
			}
			File currentFile = new File(DEAFULT_LOG_DIR, fileName);
			if(!currentFile.exists()){
				currentFile.createNewFile();
			}
			// The check runs before appending, so the file can end one entry past the limit.
			// Example with a limit of 102400 bytes: at 102300 bytes the entry is appended; the
			// next write sees more than 102400 and rotates.
			if(currentFile.length() > maxFileSize){
				System.out.println("rollover");
				rollOver();
				// The path is the same; the object now refers to the freshly created empty file.
				currentFile = new File(DEAFULT_LOG_DIR, fileName);
			}
			Date now = new Date();
			StringBuilder logText = new StringBuilder("-----");
			// The header is the timestamp in yyyy-MM-dd HH:mm:ss, with five dashes on each side.
			logText.append(" ").append(TimestampUtil.getTimeStamp("yyyy-MM-dd HH:mm:ss")).append(" ").append("-----").append("\n");
			logText.append(TAG+":").append(msg);
	        // Append mode keeps the existing content, and text is written in the platform default
	        // charset.
	        FileWriter filerWriter = new FileWriter(currentFile, true);
	        BufferedWriter bufWriter = new BufferedWriter(filerWriter);
	        try {
	            bufWriter.write(logText.toString());
	            // The first newline ends the message and the second leaves a blank line between
	            // entries.
	            bufWriter.newLine();
	            bufWriter.newLine();
	            bufWriter.flush();
	        } finally {
	            // Closing the buffered writer also closes the FileWriter. Doing it in finally
	            // releases the file even when a write fails.
	            bufWriter.close();
	        }
		} catch (Exception e) {
			Log.e("WriteFileError", e.getMessage(), e);
		}
	}
}
