/*
 * Holds constants shared by the statistics SDK: the platform name, the event types that the event
 * classes pass to BaseEvent, the not-sent marker of the data table, and the database name and
 * version that DBOpenHelper opens.
 */
package com.sina.statistics.sdk;

public class Constants {
	/** The platform reported with every event. */
	public static final String OS_TYPE = "android";

	/** Event types, sent as conv_id. */
	public static final String START_EVENT = "start";
	public static final String REGISTER_EVENT = "register";
	public static final String PAY_EVENT = "pay";

	/** hasSended of a row whose send failed; the column's default, so the row is sent again. */
	public static final int HAS_NOT_SENDED = 0;

	/** The statistics database. */
	static final String DB_NAME = "sina_statistics.db";
	static final int DB_VERSION = 1;
}
