/*
 * Passes the start type to BaseEvent with both of the other arguments null, as RegisterEvent does.
 */
package com.sina.statistics.sdk.event;

import android.content.Context;

import com.sina.statistics.sdk.Constants;

/**
 * The app was started.
 */
public class StartEvent extends BaseEvent {
	public StartEvent(Context context) {
		super(context, Constants.START_EVENT, null, null);
	}
}
