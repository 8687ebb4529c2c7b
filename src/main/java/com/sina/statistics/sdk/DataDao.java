/*
 * Thin SQLite access to the data table through DBOpenHelper: it inserts an event row, deletes a
 * row or updates its hasSended state by id, and loads every row. Each method opens the database,
 * runs one statement and closes it, so no connection is held between calls.
 */
package com.sina.statistics.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.statistics.sdk.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class DataDao {
	private DBOpenHelper mDbOpenHelper;
	private Context mContext;

	public DataDao(Context context) {
		mDbOpenHelper = new DBOpenHelper(context);
		mContext = context;
	}

	public boolean add(String eventType, String content, String time) {
		boolean result = false;
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		// If the database is not open, nothing is inserted and false is returned; WriteToDBTask
		// relies on this result to decide whether to start the upload service.
		if (db.isOpen()) {
			db.execSQL("insert into data (eventType,content,time) values (?,?,?)",
					new Object[] { eventType, content, time });
			db.close();
			result = true;
		}
		return result;
	}

	public void delete(int id) {
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("delete from data where id=?", new Object[] { id });
			db.close();
		}
	}

	public void updateDataState(int state, int id) {
		SQLiteDatabase db = mDbOpenHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.execSQL("update data set hasSended=? where id=?", new Object[] { state, id });
			db.close();
		}
	}

	public List<BaseEvent> findAll() {
		List<BaseEvent> datas = new ArrayList<BaseEvent>();
		SQLiteDatabase db = mDbOpenHelper.getReadableDatabase();
		if (db.isOpen()) {
			// Columns are read by position, so the table order must stay id, eventType, content,
			// time, state; each BaseEvent is created with null fields and then filled from its
			// row.
			Cursor cursor = db.rawQuery("select * from data", null);
			while (cursor.moveToNext()) {
				BaseEvent baseEvent = new BaseEvent(mContext, null, null, null);
				baseEvent.setId(cursor.getInt(0));
				baseEvent.setEventType(cursor.getString(1));
				baseEvent.setBasicContent(cursor.getString(2));
				baseEvent.setTime(cursor.getString(3));
				baseEvent.setDataState(cursor.getInt(4));
				datas.add(baseEvent);
			}
			cursor.close();
			db.close();
		}
		return datas;
	}

}
