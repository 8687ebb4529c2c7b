/*
 * A pay-type event that records the order id and amount through the base class setters.
 */
package com.sina.statistics.sdk.event;

import android.content.Context;

import com.sina.statistics.sdk.Constants;

public class PayEvent extends BaseEvent {

	public PayEvent(Context context, String orderId,String payAmount) {
		super(context, Constants.PAY_EVENT, orderId, payAmount);
		setOrderId(orderId);
		setPayAmount(payAmount);
	}

}
