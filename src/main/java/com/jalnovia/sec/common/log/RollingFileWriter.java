/*
 * Writes and rotates log files with the same entry format and rotation steps as the static
 * appender, but each instance carries its own file name. The backup count, the 500 KB size limit
 * and the directory are static, so all instances share them and a change applies to every one.
 * Instances with different names rotate independently.
 */
package com.jalnovia.sec.common.log;

import android.util.Log;

import com.jalnovia.sec.common.util.LocalConfig;
import com.jalnovia.sec.common.util.TimestampUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

public class RollingFileWriter {
	public static int maxBackupIndex = 2;
	public static long maxFileSize = 500*1024;
	
	public static String DEAFULT_LOG_DIR = LocalConfig.DEAFULT_LOG_DIR;
	
	/**
	 * Defaults to log.txt. Backups take this name plus .1, .2 and so on.
	 */
	private String fileName="log.txt";
	
	public RollingFileWriter(){
		
	}
	
	public RollingFileWriter(String fileName){
		this.fileName=fileName;
	}
	
	
	/** 
	 * 滚动文件
	 */
	public void rollOver(){
		// Only this instance's file name and its backups are rotated; other names in the directory
		// are untouched.
		if(maxBackupIndex > 0){
			File file = new File(DEAFULT_LOG_DIR, fileName+"."+maxBackupIndex);
			if( file.exists())
				file.delete();
			
			for(int i = maxBackupIndex -1 ; i >= 1 ; i--){
				file = new File(DEAFULT_LOG_DIR, fileName+"."+i);
				if(file.exists()){
					file.renameTo(new File(DEAFULT_LOG_DIR, fileName+"."+(i+1)));
				}
			}
			File target = new File(DEAFULT_LOG_DIR, fileName+".1");
			File originFile =  new File(DEAFULT_LOG_DIR, fileName);
			originFile.renameTo(target);
			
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
	 */
	public void writeLogToFile(String TAG, String msg){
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
			// The 500 KB limit is checked before the append, so one entry can push the file past
			// it.
			if(currentFile.length() > maxFileSize){
				System.out.println("rollover");
				rollOver();
				currentFile = new File(DEAFULT_LOG_DIR, fileName);
			}
			Date now = new Date();
			StringBuilder logText = new StringBuilder("-----");
			logText.append(" ").append(TimestampUtil.getTimeStamp("yyyy-MM-dd HH:mm:ss")).append(" ").append("-----").append("\n");
			logText.append(TAG+":").append(msg);
	        FileWriter filerWriter = new FileWriter(currentFile, true);
	        BufferedWriter bufWriter = new BufferedWriter(filerWriter);
	        try {
	            bufWriter.write(logText.toString());
	            bufWriter.newLine();
	            bufWriter.newLine();
	            bufWriter.flush();
	        } finally {
	            bufWriter.close();
	        }
		} catch (Exception e) {
			Log.e("WriteFileError", e.getMessage(), e);
		}
	}
}
