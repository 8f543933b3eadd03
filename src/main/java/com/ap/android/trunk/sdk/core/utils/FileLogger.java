/*
 * Appends one timestamped line to a named log file in a per-day folder under external storage. The
 * folder is the storage root plus "/example_sdk/" plus the current date in yyyy-MM-dd form.
 * Nothing is written when storage is not mounted, and any exception during writing is swallowed.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger {
	private static final String LOG_DIR_NAME = "/example_sdk/";

	public static void writeLog(String fileName, String content) {
		//是否有sd卡，并可写
		if(isExternalStorageMounted()) { 
			try {
				//目录为 sd卡根目录/日志目录/日期/
				File myDir = new File( getExternalStorageRoot() + LOG_DIR_NAME+formatDate(System.currentTimeMillis())+'/');
				if(!myDir.exists())
					myDir.mkdirs();
	
				//写文件 
				File file = new File(myDir, fileName);
				if (!file.exists()) {
					file.createNewFile();
				} 
				
				// The second argument opens the file in append mode, so earlier lines are kept.
				BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file,true))); 
				// Each line begins with a prefix such as "<HH-mm-ss> - " filled with the current
				// time.
				bufWriter.write(formatTime(System.currentTimeMillis())+content); 
				bufWriter.write("\n"); 
				bufWriter.flush(); 
				bufWriter.close(); 
			} catch (Exception e) {
			}
		}
	}
	 
	/**
	 * 是否有sd卡，并可写
	 * */
	private static boolean isExternalStorageMounted()
	{ 
		if(android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)){
			return true;
		}
		return false;
	}
	
	/**
	 * 返回sd卡的根目录
	 * */
	private static String getExternalStorageRoot(){
		return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	private static String formatDate(long time){
		Date date = new Date(time);      
        // A new formatter is built on each call because SimpleDateFormat instances are not
        // thread-safe to share.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");     
        return sdf.format(date);   
	}
	
	private static String formatTime(long time){
		Date date = new Date(time);     
        SimpleDateFormat sdf = new SimpleDateFormat("<HH-mm-ss> - ");    
        return sdf.format(date);
	}
}
