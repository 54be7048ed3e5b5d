/*
 * Defines the log table's name, column names and the SQL that creates it. Only the id, battery
 * level and both time columns are required; the event, network and location columns are optional
 * text.
 */
package com.syrelio.logging.database;

public class LogTable
{
	public static final String TABLE_NAME = "log_table";
	public static final String COULUMN_ID	= "_id"; 
	public static final String C_TIME_LONG = "time";
	public static final String C_TIME_TEXT = "text_time";
	public static final String C_BATTERY_LEVLE = "bat_level";
	
	public static final String C_EVENT = "event";
	public static final String C_NET_REQUEST = "net_request";
	public static final String C_LOC_REQUEST = "loc_request";
	public static final String C_LOC_RESULT = "loc_result";
	
	/**
	 * The id autoincrements, so rows keep their insert order; insert calls must supply bat_level,
	 * time and text_time, because those columns are declared not null.
	 */
	public final static String CREATE_STATEMENT = "create table " + TABLE_NAME +
										"(" +
										COULUMN_ID + " integer primary key autoincrement" +
										", " +
										C_BATTERY_LEVLE + " integer" +
										" not null" +
										", " +
										C_TIME_LONG + " integer" +
										" not null" +
										", " +
										C_TIME_TEXT + " text" +
										" not null" +
										", " +
										C_EVENT + " text" +
										", " +
										C_LOC_REQUEST + " text" + 
										", " +
										C_LOC_RESULT + " text" +
										", " +
										C_NET_REQUEST + " text" +
										")";
}
