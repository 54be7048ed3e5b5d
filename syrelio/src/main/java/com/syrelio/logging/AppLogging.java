/*
 * Wraps log4j, set up through LogConfigurator, as a lazily created singleton that writes to a
 * size-limited log file and keeps one Logger per calling class. The static setters only change
 * values that configureMemberVariables reads. They therefore take effect only if called before the
 * first successful configuration, which runs in the constructor or, after a failure, again at the
 * start of each logging call. Callers use getInstance() and then either log overload. The level
 * overload routes INFO, ERROR and DEBUG through the private helpers and sends every other level
 * straight to the class's Logger.
 */
package com.syrelio.logging;

import android.os.Environment;
import android.util.Log;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class AppLogging
{
	private LogConfigurator logConfigurator;
	/**
	 * One Logger per calling class, added on first use by either public log method; the private
	 * level helpers expect the entry to be there already.
	 */
	private HashMap<Class, Logger> logMap;
	
	DailyRollingFileAppender dailyRollingFileAppender = null;
	
	private static final String TAG = "AppLogging";
	
	/**
	 * Built once at class load from the external storage directory, so a later change of storage
	 * is not seen unless setLogPath or setLogFile is used.
	 */
	public static final String DEFAULT_LOG_PATH = Environment.getExternalStorageDirectory() + File.separator + ".logs";
	public static final String DEFAULT_LOG_FILE_PATH = DEFAULT_LOG_PATH + File.separator + "Logs.log";
	public static final Level DEFAULT_ROOT_LEVEL = Level.ALL;
	public static final Level DEFAULT_LEVEL = Level.ALL;

	public static final String DEFAULT_LOGGER_NAME = "com.syrelio";
	/**
	 * 512 * 1024 = 524288 bytes per file; the L makes the product a long.
	 */
	public static final long DEFAULT_MAX_FILE_SIZE_IN_BYTES = 512 * 1024L;
	public static final int DEFAULT_MAX_BACKUP_SIZE = 5;

	/**
	 * Current settings, starting at the defaults; read by configureMemberVariables and changed
	 * only by the static setters.
	 */
	private static String LOG_PATH = DEFAULT_LOG_PATH;
	private static String LOG_FILE_PATH = DEFAULT_LOG_FILE_PATH;
	private static Level ROOT_LEVEL = DEFAULT_ROOT_LEVEL;
	private static Level LEVEL = DEFAULT_LEVEL;
	private static String LOGGER_NAME = DEFAULT_LOGGER_NAME;
	private static long MAX_FILE_SIZE_IN_BYTES = DEFAULT_MAX_FILE_SIZE_IN_BYTES;
	private static int MAX_BACKUP_SIZE = DEFAULT_MAX_BACKUP_SIZE;
	
	private static AppLogging instance = null;
	
	/**
	 * Static, so it records whether log4j was configured at all; while it is false, every logging
	 * call tries configuration again before writing.
	 */
	private static boolean isConfigureMemberVariable = false;

	private AppLogging()
	{
			configureMemberVariables();
	}

	/**
	 * Builds a new map and configurator from the current static settings. Any Throwable, such as
	 * unreachable external storage, is caught and leaves the flag false, so later calls retry
	 * instead of failing.
	 */
	private void configureMemberVariables()
	{
		try
		{
			logMap = new HashMap<Class, Logger>();
			logConfigurator = new LogConfigurator();
			logConfigurator.setFileName( LOG_FILE_PATH );
			logConfigurator.setRootLevel( ROOT_LEVEL );
			logConfigurator.setLevel( LOGGER_NAME, LEVEL );
			logConfigurator.setMaxFileSize( MAX_FILE_SIZE_IN_BYTES );
			logConfigurator.setMaxBackupSize( MAX_BACKUP_SIZE );
			logConfigurator.configure();
			isConfigureMemberVariable = true;
		}
		catch (Throwable ex)
		{
			Log.v( TAG, "Exception in accessing SD Card" );
			ex.printStackTrace();
			isConfigureMemberVariable = false;
		}
	}

	/**
	 * Synchronized so that two threads can't each build an instance and configure log4j twice.
	 */
	static public synchronized AppLogging getInstance()
	{
		if ( instance == null )
			instance = new AppLogging();
		return instance;
	}

	static public Level getLevel()
	{
		return LEVEL;
	}

	static public String getLogFile()
	{
		return LOG_FILE_PATH;
	}

	static public String getLogPath()
	{
		return LOG_PATH;
	}

	static public String getLoggerName()
	{
		return LOGGER_NAME;
	}

	static public int getMaxBackupSize()
	{
		return MAX_BACKUP_SIZE;
	}

	static public long getMaxFileSize()
	{
		return MAX_FILE_SIZE_IN_BYTES;
	}

	static public Level getRootLevel()
	{
		return ROOT_LEVEL;
	}


	/**
	 * Retries configuration if needed, then writes at DEBUG. Any failure is only printed, never
	 * thrown to the caller.
	 */
	private void logDebug( Class className, String message )
	{
		if(!isConfigureMemberVariable){
			configureMemberVariables();
		}
		try{
			if(isConfigureMemberVariable)
				logMap.get( className ).debug( message );
		}
		catch ( Throwable ex )
		{
			Log.v( TAG, "Exception in Logging " );
			ex.printStackTrace();
		}
	}

	private void logError( Class className, String message )
	{
		if ( ! isConfigureMemberVariable )
			configureMemberVariables();
		try
		{
			if ( isConfigureMemberVariable )
				logMap.get( className ).error( message );
		}
		catch ( Throwable ex )
		{
			Log.v( TAG, "Exception in Logging " );
			ex.printStackTrace();
		}
	}

	private void logInfo( Class className, String message )
	{
		if(!isConfigureMemberVariable){
			configureMemberVariables();
		}
		try
		{
			if(isConfigureMemberVariable)
				logMap.get( className ).info( message );
		}
		catch ( Throwable ex )
		{
			Log.v( TAG, "Exception in Logging " );
			ex.printStackTrace();
		}
	}

	static public void setLevel( Level level )
	{
		LEVEL = level;
	}

	static public void setLogFile( String logFilePath )
	{
		LOG_FILE_PATH = logFilePath;
	}

	static public void setLogPath( String logPath )
	{
		LOG_PATH = logPath;
	}

	static public void setLoggerName( String loggerName )
	{
		LOGGER_NAME = loggerName;
	}

	static public void setMaxBackupSize( int maxBackupSize )
	{
		MAX_BACKUP_SIZE = maxBackupSize;
	}

	static public void setMaxFileSize( long maxFileSize )
	{
		MAX_FILE_SIZE_IN_BYTES = maxFileSize;
	}

	static public void setRootLevel( Level rootLevel )
	{
		ROOT_LEVEL = rootLevel;
	}

	/**
	 * Writes the exception's whole stack trace, captured through a StringWriter, as one ERROR
	 * message for the class's logger, and creates that logger on first use. Errors while logging
	 * are caught, so they never reach the caller.
	 */
	public synchronized void log( Class className, Throwable exception )
	{
		if(!isConfigureMemberVariable){
			configureMemberVariables();
		}
		try
		{
			if(isConfigureMemberVariable){
				if(logMap.get( className ) == null){
					logMap.put( className, LogManager.getLogger( className ) );
				}
				StringWriter errors = new StringWriter();
				exception.printStackTrace(new PrintWriter(errors));
				String strException = errors.toString();
				logMap.get( className ).error( strException );
			}
		}
		catch ( Throwable ex )
		{
			Log.v( TAG, "Throwable in Logging " );
			ex.printStackTrace();
		}
	}

	/**
	 * Creates the class's logger on first use, then picks by level: INFO, ERROR and DEBUG go to
	 * the private helpers, matched by identity with log4j's shared Level constants, and any other
	 * level, such as WARN, goes straight to Logger.log.
	 */
	public synchronized void log( Class className, Level level, String message )
	{
		if(!isConfigureMemberVariable){
			configureMemberVariables();
		}
		try{
			if(isConfigureMemberVariable){
				if(logMap.get( className ) == null){
					Logger logger = LogManager.getLogger( className );
					System.out.println("-------Classs name-------"+className.getName()+ "---Level -- "+level);
					logMap.put( className, logger );
				}
				if(level == Level.INFO){
					logInfo( className, message );
				}
				else if(level == Level.ERROR){
					logError( className, message );
				}else if(level == Level.DEBUG){
					logDebug( className, message );
				}else{
					logMap.get( className ).log( level, message );
				}
			}
		}
		catch ( Throwable ex )
		{
			Log.v( TAG, "Exception in Logging " );
			ex.printStackTrace();
		}
	}
}
