/*
 * Models one analytics event: device details come from a shared DataHelper on each call, order
 * fields and the event type are held in fields, and two builders turn them into JSON.
 * getJsonContent produces a flat JSON string of platform, device, network and order data, while
 * getJsonObject parses the string stored by setBasicContent and adds the event type and time to
 * it. Callers are expected to call setBasicContent and setTime before getJsonObject, since both
 * are read from fields that nothing else here fills.
 */
package com.sina.statistics.sdk.event;

import android.content.Context;

import com.sina.statistics.sdk.Constants;
import com.sina.statistics.sdk.DataHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BaseEvent {
	private int id;
	private int dataState;
	private String appId;
	private String ip;
	private String model;
	private String netType;
	private String osVersion;
	private String payAmount;
	private String time;
	private String orderId;
	private String imei;
	private String eventType;
	private Context mContext;
	private DataHelper dataHelper = null;
	private String basicContent;
	
	public BaseEvent(Context context,String eventType,String orderId, String payAmount) {
		mContext = context;
		// The device getters below delegate to this helper instead of reading the matching fields.
		dataHelper = DataHelper.getInstance(context);
		this.eventType = eventType;
	}
	
	public JSONObject getJsonObject(){
		// Parses whatever setBasicContent stored; a value that is not a JSON object makes the cast
		// below throw ClassCastException, which is not caught.
		JSONTokener jsonToken = new JSONTokener(getBasicContent()) ;
		JSONObject jsonObject = null;
		try {
			jsonObject = (JSONObject) jsonToken.nextValue();
			jsonObject.put("conv_id",getEventType());
			jsonObject.put("bhv_time",getTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public String getAppId() {
		return appId;
	}
	
	public String getBasicContent(){
		return basicContent;
	}
	
	public String getCurrentTime(){
		// Whole seconds since the epoch as a decimal string, e.g. 1700000000999 ms becomes
		// "1700000000".
		return Long.toString(System.currentTimeMillis()/1000) ;
	}
	
	public String getEventType() {
		return eventType;
	}

	public int getDataState() {
		return dataState;
	}

	public int getId() {
		return id;
	}

	public String getImei() {
		return dataHelper.getImei();
	}

	public String getIp() {
		return DataHelper.getIp();
	}

	public String getJsonContent() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("platform", Constants.OS_TYPE);
			jsonObject.put("imei", getImei());
			jsonObject.put("ip", getIp());
			jsonObject.put("mobile_type", getModel());
			jsonObject.put("os", getOsVersion());
			jsonObject.put("order_id", getOrderId());
			jsonObject.put("order_price", getPayAmount());
			jsonObject.put("net_type", getNetType(mContext));
			
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("jsoncontent exception");
		}

		return String.valueOf(jsonObject);
	}

	public String getModel() {
		return dataHelper.getModel();
	}

	public String getNetType(Context context){
		
		return dataHelper.getNetType(context);
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOsVersion() {
		return dataHelper.getOsVersion();
	}

	public String getPayAmount() {
		return payAmount;
	}

	public String getTime() {
		return time;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setBasicContent(String basicContent) {
		this.basicContent = basicContent;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setDataState(int dataState) {
		this.dataState = dataState;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	
	
}
