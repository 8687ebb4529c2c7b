/*
 * Saves one event as a row built from its type, JSON content and current time; when the insert
 * succeeds, it starts the CHECKDATA_SERVICE action within this app's package so the pending rows
 * get uploaded.
 */
package com.sina.statistics.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.sina.statistics.sdk.event.BaseEvent;

public class WriteToDBTask extends AsyncTask<BaseEvent, Integer, Boolean> {

	private Context mContext;
	private static String TAG = "WRITE_TO_DB_TASK";
	private String mPackageName;

	/**
	 * Must be called before execute; the package name is read here so the intent in onPostExecute
	 * targets only this app.
	 */
	public void setContext(Context context) {
		mContext = context;
		mPackageName = mContext.getPackageName();
	}
	
	@Override
	protected Boolean doInBackground(BaseEvent... params) {

		boolean result = false;
		DataDao dataDao = new DataDao(mContext);

		BaseEvent baseEvent = params[0];

		String eventType = baseEvent.getEventType();
		String content = baseEvent.getJsonContent();
		String time = baseEvent.getCurrentTime();

		if (dataDao.add(eventType, content, time)) {
			Log.i(TAG, "write to db successfully");
			result = true;
		} 
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// When the insert fails, no service is started and the event is not stored.
		if (result) {
			Intent intent = new Intent();
			intent.setAction("CHECKDATA_SERVICE");
			intent.setPackage(mPackageName);
			mContext.startService(intent);
		}
	}

}
