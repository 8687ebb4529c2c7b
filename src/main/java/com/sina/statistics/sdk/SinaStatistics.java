/*
 * Entry point that an app calls on launch, on registration and on payment. Each call builds the
 * matching event and hands it to a new WriteToDBTask, which stores the event and then starts the
 * upload service.
 */
package com.sina.statistics.sdk;

import android.content.Context;

import com.sina.statistics.sdk.event.PayEvent;
import com.sina.statistics.sdk.event.RegisterEvent;
import com.sina.statistics.sdk.event.StartEvent;

/**
 * 新浪数据收集管理类
 */
public class SinaStatistics {

	private static SinaStatistics sInstance = null;

	private SinaStatistics() {
	}

	/**
	 * Creates the single instance on first use; it holds no state, so every caller shares the same
	 * methods.
	 */
	public static SinaStatistics getInstance() {
		if (sInstance == null) {
			sInstance = new SinaStatistics();
		}

		return sInstance;
	}

	public void onApplicationStart(Context context) {
		StartEvent startEvent = new StartEvent(context);
		WriteToDBTask writeToDBTask = new WriteToDBTask();
		writeToDBTask.setContext(context);
		writeToDBTask.execute(startEvent);
	}

	public void onRegister(Context context) {
		RegisterEvent registerEvent = new RegisterEvent(context);
		WriteToDBTask writeToDBTask = new WriteToDBTask();
		writeToDBTask.setContext(context);
		writeToDBTask.execute(registerEvent);
	}

	/**
	 * The order id and amount pass unchanged into PayEvent, which makes them part of the stored
	 * content.
	 */
	public void onPay(Context context, String orderId, String payAmount) {
		PayEvent payEvent = new PayEvent(context, orderId, payAmount);
		WriteToDBTask writeToDBTask = new WriteToDBTask();
		writeToDBTask.setContext(context);
		writeToDBTask.execute(payEvent);
	}

}
