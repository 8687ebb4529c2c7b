/*
 * Background service that uploads stored statistics rows. Each start posts checkData to a
 * HandlerThread; checkData loads every row through DataDao, queues a YES message for each row not
 * already in state YES, and then queues one NO message. The handler starts a SendDataTask for each
 * YES and stops the service on NO. Because all messages run in order on one looper, NO is handled
 * only after every send has been launched.
 */
package com.sina.statistics.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sina.statistics.sdk.event.BaseEvent;

import java.util.List;

public class CheckDataService extends Service {

	private static String TAG = "CHECK_DATA_SERVICE";
	private BaseEvent mBaseEvent = null;
	/**
	 * These are message codes for the handler, and checkData also compares YES against each row's
	 * stored state.
	 */
	public static final int YES = 1;
	public static final int NO = 2;

	private HandlerThread myHandlerThread;
	private Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		myHandlerThread = new HandlerThread("myHandlerThread");
		myHandlerThread.start();
		Looper looper = myHandlerThread.getLooper();
		mHandler = new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == YES) {
					BaseEvent baseEvent = (BaseEvent) msg.obj;
					SendDataTask sendDataTask = new SendDataTask();
					sendDataTask.initContext(getApplicationContext());
					sendDataTask.execute(baseEvent);
				} else {
					stopSelf();
				}

			}
		};
		Log.i(TAG, "startService");
	}

	@Override
	public void onDestroy() {
		myHandlerThread.quit();
		Log.i(TAG, "stopservice");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Running checkData on the handler thread keeps the database read off the main thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				checkData();
			}
		});

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void checkData() {
		DataDao dataDao = new DataDao(getApplicationContext());
		List<BaseEvent> list = dataDao.findAll();
		for (BaseEvent baseEvent : list) {
			mBaseEvent = baseEvent;
			// A row already in state YES is skipped; the rows after it are still sent.
			if (mBaseEvent.getDataState() == YES) {
				continue;
			}
			Message msg = new Message();
			msg.obj = mBaseEvent;
			msg.what = YES;
			mHandler.sendMessage(msg);
		}

		// This message is queued last, so stopSelf runs only after every send message queued above
		// has been handled.
		Message msg = new Message();
		msg.what = NO;
		mHandler.sendMessage(msg);
	}

}
