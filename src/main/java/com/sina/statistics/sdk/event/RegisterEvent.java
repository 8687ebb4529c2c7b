/*
 * Passes the register type to BaseEvent with both of the other arguments null.
 */
package com.sina.statistics.sdk.event;

import android.content.Context;

import com.sina.statistics.sdk.Constants;

/**
 * A user signed in.
 */
public class RegisterEvent extends BaseEvent {
	public RegisterEvent(Context context) {
		super(context, Constants.REGISTER_EVENT, null, null);
	}
}
