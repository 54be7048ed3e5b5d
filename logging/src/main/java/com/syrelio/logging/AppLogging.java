package com.syrelio.logging;

import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Objects;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Application Logging , This class provides functionality for logging application events which can be stored in the external sdcard for later viewing
 * A HashMap is use for saving instance of Logger
 *
 */
public class AppLogging {
	/**
	 * Tag for the android.util.Log fallback messages used when log4j setup or writing fails.
	 */
	private static final String TAG = "AppLogging";
			
	/**
	 * Resolved once when the class loads; DBLogger also builds its database path from this
	 * directory through getLogPath().
	 */
	public static final String DEFAULT_LOG_PATH = Environment.getExternalStorageDirectory()+File.separator + ".logs";
	public static final String DEFAULT_LOG_FILE_PATH = DEFAULT_LOG_PATH + File.separator + "Logs.log";
	public static final Level DEFAULT_ROOT_LEVEL = Level.ALL;
	public static final Level DEFAULT_LEVEL = Level.ALL;
	public static final String DEFAULT_LOGGER_NAME = "com.syrelio";
	/**
	 * Per-file size limit, 512 * 1024 = 524288 bytes.
	 */
	public static final long DEFAULT_MAX_FILE_SIZE_IN_BYTES = 512 * 1024;
	public static final int DEFAULT_MAX_BACKUP_SIZE = 5;
	
	
	/**
	 * These values are read by configureMemberVariables(). A setter that changes log4j's settings
	 * marks the configuration stale, so the next log call configures log4j again with them.
	 * LOG_PATH does not move the log file, which setLogFile sets on its own.
	 */
	private static String LOG_PATH = DEFAULT_LOG_PATH;
	private static String LOG_FILE_PATH = DEFAULT_LOG_FILE_PATH;
	private static Level ROOT_LEVEL = DEFAULT_ROOT_LEVEL;
	private static Level LEVEL = DEFAULT_LEVEL;
	private static String LOGGER_NAME = DEFAULT_LOGGER_NAME;
	private static long MAX_FILE_SIZE_IN_BYTES = DEFAULT_MAX_FILE_SIZE_IN_BYTES;
	private static int MAX_BACKUP_SIZE = DEFAULT_MAX_BACKUP_SIZE;

	private static AppLogging instance;
	/**
	 * Static, and set to true only after configure() returns normally. While false, every log call
	 * retries the whole configuration.
	 */
	private static boolean isConfigureMemberVariable = false;
	
	private  LogConfigurator logConfigurator;
	private HashMap<Class, Logger> logMap ;
	DailyRollingFileAppender dailyRollingFileAppender = null;


	private AppLogging() {
		configureMemberVariables();
	}

	/**
	 * Returns the instance of AppLogging 
	 * @return
	 */
	public static synchronized AppLogging getInstance() {
		if(instance == null) {
			instance = new AppLogging();
		}
		return instance;
	}
	
	/**
	 * External storage path where log file has to be stored. Отправлять абсолютный путь 
	 * @param logPath
	 */
	public static void setLogPath(String logPath) {
		LOG_PATH = logPath;
	}
	
	/**
	 * Returns path where log is storing 
	 * @return
	 */
	public static String getLogPath() {
		return LOG_PATH;
	}
	
	/**
	 * Sets the path where log file has to be stored 
	 * @param logFilePath
	 */
	public static  void setLogFile(String logFilePath) {
		if (!Objects.equals(logFilePath, LOG_FILE_PATH)) {
			isConfigureMemberVariable = false;
		}
		LOG_FILE_PATH = logFilePath ;
	}
	
	/**
	 * Returns the path of log file where the logs are storing 
	 * @return
	 */
	public static String getLogFile() {
		return LOG_FILE_PATH;
	}
	
	/**
	 * Sets the root level for the log 
	 * @param rootLevel
	 */
	public static void setRootLevel(Level rootLevel) {
		if (!Objects.equals(rootLevel, ROOT_LEVEL)) {
			isConfigureMemberVariable = false;
		}
		ROOT_LEVEL = rootLevel;
	}
	
	/**
	 * Returns the root log level
	 * @return
	 */
	public static Level getRootLevel() {
		return ROOT_LEVEL;
	}
	
	/**
	 * Sets the log level
	 * @param level
	 */
	public static void setLevel(Level level) {
		if (!Objects.equals(level, LEVEL)) {
			isConfigureMemberVariable = false;
		}
		LEVEL = level;
	}
	
	/**
	 * Returns the application level logging
	 * @return
	 */
	public static Level getLevel() {
		return LEVEL;
	}
	
	/**
	 * Sets the logger name which is going to use
	 * @param loggerName
	 */
	public static void setLoggerName(String loggerName) {
		if (!Objects.equals(loggerName, LOGGER_NAME)) {
			isConfigureMemberVariable = false;
		}
		LOGGER_NAME = loggerName;
	}
	
	/**
	 * Returns the logger name which is used
	 * @return
	 */
	public static String getLoggerName() {
		return LOGGER_NAME;
	}
	
	/**
	 * Sets the maximum file size for log file to save logs 
	 * @param maxFileSizeInBytes
	 */
	public static void setMaxFileSize(long maxFileSizeInBytes) {
		if (!Objects.equals(maxFileSizeInBytes, MAX_FILE_SIZE_IN_BYTES)) {
			isConfigureMemberVariable = false;
		}
		MAX_FILE_SIZE_IN_BYTES = maxFileSizeInBytes;
	}
	
	/**
	 * Return the maximum file size for log file to save logs  
	 * @return
	 */
	public static long getMaxFileSize() {
		return MAX_FILE_SIZE_IN_BYTES;
	}
	
	/**
	 * Sets the max no of backup files to store logs
	 * @param maxNoOfFilesForBackup
	 */
	public static void setMaxBackupSize(int maxNoOfFilesForBackup) {
		if (!Objects.equals(maxNoOfFilesForBackup, MAX_BACKUP_SIZE)) {
			isConfigureMemberVariable = false;
		}
		MAX_BACKUP_SIZE = maxNoOfFilesForBackup;
	}
	
	/**
	 * Returns the max no of backup files to store logs
	 * @return
	 */
	public static int getMaxBackupSize() {
		return MAX_BACKUP_SIZE;
	}


	private void configureMemberVariables(){
		try{
			logMap = new HashMap<Class, Logger>();
			logConfigurator = new LogConfigurator();
			logConfigurator.setFileName(LOG_FILE_PATH);
			logConfigurator.setRootLevel(ROOT_LEVEL);
			logConfigurator.setLevel(LOGGER_NAME, LEVEL);
			logConfigurator.setMaxFileSize(MAX_FILE_SIZE_IN_BYTES);
			logConfigurator.setMaxBackupSize(MAX_BACKUP_SIZE);
			logConfigurator.configure();
			// Reached only when no step above threw.
			isConfigureMemberVariable = true;
		}catch(Throwable t){
			// Catches Throwable, including Errors, so a setup failure never reaches the caller.
			// The message names the SD card whatever the actual cause.
			Log.v(TAG,"Exception in accessing SD Card");
			t.printStackTrace();
			isConfigureMemberVariable = false;
		}
	}


	public synchronized void log(Class clazz,Level level, String message){
		if(!isConfigureMemberVariable)
			configureMemberVariables();
		try{
			if(isConfigureMemberVariable){
				// One log4j Logger per Class, created on first use. The private level methods rely
				// on this entry already existing.
				if(logMap.get(clazz) == null){
	
					final Logger objLog = LogManager.getLogger(clazz);
					System.out.println("-------Classs name-------"+clazz.getName()+"---Level -- "+level);

					logMap.put(clazz, objLog);
				}

				if(level == Level.INFO){
					logInfo(clazz,message);
				}else if(level == Level.ERROR){
					logError(clazz,message);
				}else if(level == Level.DEBUG){
					logDebug(clazz,message);
				}else{
					logMap.get(clazz).log(level, message);
				}
			}
		}catch(Throwable t){
			Log.v(TAG,"Exception in Logging ");
			t.printStackTrace();
		}
	}
	
	/**
	 * Writes the full stack trace of throwable as a single ERROR message. A null throwable fails
	 * inside the try and is reported only through Log.v and printStackTrace.
	 */
	public synchronized void log(Class clazz, Throwable throwable) {
		if(!isConfigureMemberVariable) {
			configureMemberVariables();
		}
		try {
			if(isConfigureMemberVariable) {
				if(logMap.get(clazz) == null) {
					logMap.put(clazz, LogManager.getLogger(clazz));
				}
				StringWriter sw = new StringWriter();
		        PrintWriter pw = new PrintWriter(sw);
		        throwable.printStackTrace(pw);
		        String message = sw.toString();
				logMap.get(clazz).error(message);
			}
		} catch(Throwable t) {
			Log.v(TAG, "Throwable in Logging ");
			t.printStackTrace();
		}
	}

	/**
	 * Called only from log() after the logger is cached, so the configuration check here repeats
	 * the guard done there.
	 */
	private void logInfo(Class clazz,String message){
		if(!isConfigureMemberVariable)
			configureMemberVariables();
		try{
			if(isConfigureMemberVariable){
				logMap.get(clazz).info(message);
			}
		}catch(Throwable t){
			Log.v(TAG,"Exception in Logging ");
			t.printStackTrace();
		}
	}

	private void logDebug(Class clazz,String message){
		if(!isConfigureMemberVariable)
			configureMemberVariables();
		try{
			if(isConfigureMemberVariable){
				logMap.get(clazz).debug(message);
			}
		}catch(Throwable t){
			Log.v(TAG,"Exception in Logging ");
			t.printStackTrace();
		}
	}

	private void logError(Class clazz,String message){
		if(!isConfigureMemberVariable)
			configureMemberVariables();
		try{
			if(isConfigureMemberVariable){
				logMap.get(clazz).error(message);
			}
		}catch(Throwable t){
			Log.v(TAG,"Exception in Logging ");
			t.printStackTrace();
		}
	}
}
