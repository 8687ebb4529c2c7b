/*
 * Uploads one stored event to the collector and then updates its database row. doInBackground
 * wraps the event's JSON in a one-element array, POSTs it to the collector URL formatted with the
 * app id, and returns true only for HTTP 200. onPostExecute receives that result on the main
 * thread and either deletes the row or writes HAS_NOT_SENDED into its state. The row id is kept in
 * a field between the two steps, so each instance handles exactly one event.
 */
package com.sina.statistics.sdk;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sina.statistics.sdk.event.BaseEvent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

public class SendDataTask extends AsyncTask<BaseEvent, Integer, Boolean> {

	private Context mContext;
	private static String TAG = "SEND_DATA_TASK";
	private DataHelper mDataHelper = DataHelper.getInstance(mContext);
	private String API_FORMAT = mDataHelper.getCollectorUrl();
	private int id;

	/**
	 * Must be called before execute, because onPostExecute builds its DataDao from this context.
	 */
	public void initContext(Context context) {
		mContext = context;
	}

	@Override
	protected Boolean doInBackground(BaseEvent... params) {
		// Only the first event is sent, and any further arguments are ignored.
		BaseEvent baseEvent = params[0];
		id = baseEvent.getId();
		// The collector URL is a format string whose placeholder receives the app id.
		String path = String.format(API_FORMAT, mDataHelper.getAppId());
		Log.i(TAG, "path:" + path);
		HttpURLConnection conn = null;
		try {

			URL url = new URL(path);
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(baseEvent.getJsonObject());
			String sendcontent = jsonArray.toString();

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("ser-Agent", "Fiddler");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream stream = conn.getOutputStream();
			stream.write(sendcontent.getBytes());
			stream.close();
			int code = conn.getResponseCode();

			// For error statuses HttpURLConnection throws from getInputStream, so those responses
			// usually end in the catch branch and return false, just as a connect timeout of 5000
			// ms does.
			InputStream istream = conn.getInputStream();
			InputStreamReader ireader = new InputStreamReader(istream);
			BufferedReader bufferedReader = new BufferedReader(ireader);
			StringBuffer strbuffer = new StringBuffer();
			String str = null;
			while ((str = bufferedReader.readLine()) != null) {
				strbuffer.append(str);
			}
			bufferedReader.close();
			String sreturn = strbuffer.toString();


			Log.i(TAG, "code:" + code);
			Log.i(TAG, "sendcontent:" + sendcontent);
			if (code == HttpURLConnection.HTTP_OK) {
				Log.i(TAG, "send successfully:" + code);
				Log.i(TAG, "get server data:" + sreturn);
				return true;
			}
			Log.i(TAG, "send failed:" + code);
			Log.i(TAG, "get server data:" + sreturn);
			return false;
		} catch (Exception e) {
			Log.i(TAG, "send exception");
			e.printStackTrace();
			return false;

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		DataDao dataDao = new DataDao(mContext);
		// On success the row is removed; otherwise it stays in the table with its state reset, so
		// a later service start picks it up again.
		if (result) {
			dataDao.delete(id);
			Log.i(TAG, "delete successfully,id" + id);
		} else {
			dataDao.updateDataState(Constants.HAS_NOT_SENDED, id);
		}
	}

}
