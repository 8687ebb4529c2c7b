/*
 * Opens the statistics database and creates its single table on first use. The column order must
 * stay id, eventType, content, time, hasSended.
 */
package com.sina.statistics.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events waiting to be sent: table data, whose columns DataDao reads by position.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public DBOpenHelper(Context context) {
		super(context, Constants.DB_NAME, null, Constants.DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A new row gets hasSended 0, equal to HAS_NOT_SENDED, so a row inserted without that
		// column is queued for sending.
		db.execSQL("create table data (id integer primary key autoincrement, eventType text, "
				+ "content text, time text, hasSended integer not null default 0)");
	}

	/**
	 * Nothing is migrated, so raising DB_VERSION keeps the old table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
