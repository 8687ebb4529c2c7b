/*
 * Gathers what an event reports about the device (IMEI, IPv4 address, model, OS release, network
 * type) and reads the app id and collector URL from the manifest meta-data. The methods that use
 * the stored context need getInstance to have been called once with a non-null context; getIp and
 * getNetType do not use it.
 */
package com.sina.statistics.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What an event says about the device, and the collector settings from the manifest's meta-data
 * (SINA_STATISTICS_APPID, SINA_STATISTICS_URL).
 */
public class DataHelper {
	private static DataHelper sInstance;

	/**
	 * The application context, null until getInstance receives a non-null context.
	 */
	private Context mContext;

	/**
	 * The first non-null context is kept; a null context returns the instance as it is.
	 */
	public static synchronized DataHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DataHelper();
		}
		if (sInstance.mContext == null && context != null) {
			sInstance.mContext = context.getApplicationContext();
		}
		return sInstance;
	}

	public String getImei() {
		try {
			// The catch covers both a missing phone permission (a SecurityException) and a missing
			// context; either gives null.
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The first IPv4 address that isn't the loopback. */
	public static String getIp() {
		try {
			// Interfaces and addresses are scanned in the order the system lists them, so with
			// several networks up the result depends on that order. IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no network interface to read
		}
		return null;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both give "none". Any connected type
		// other than Wi-Fi, for example ethernet, is reported as "mobile".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public String getAppId() {
		return getMetaData("SINA_STATISTICS_APPID");
	}

	/** The collector's address, with %s for the app id. */
	public String getCollectorUrl() {
		return getMetaData("SINA_STATISTICS_URL");
	}

	private String getMetaData(String key) {
		try {
			ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = app.metaData;
			// A manifest with no meta-data block, or without the key, gives null. getString also
			// gives null for a value the manifest stored as a number.
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
