/*
 * Reports whether the device has a Wi-Fi connection, a mobile connection, or neither, preferring
 * Wi-Fi when both networks exist. For example, if both are present but only mobile is connected,
 * the result is MOB_CONN, and if neither is connected, the result is NO_CONN.
 */
package com.welteren.gcd10000.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetModeUtil {
	public final static int NO_CONN = 0;  // 没连接
	public final static int WIFI_CONN = 1;// Wifi连接
	public final static int MOB_CONN = 2; // 2G,3G
	/**
	 * Stored by the constructor, but the static methods use the context passed to them instead.
	 */
	private Context mContext;

	public NetModeUtil(Context context) {
		this.mContext = context;
	}

	public static int checkConn(Context context) {

		ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (mobNetInfo != null && wifiNetInfo == null) {
			if (mobNetInfo.isConnected()) {
				return MOB_CONN;
			}
		}

		if (mobNetInfo == null && wifiNetInfo != null) {
			if (wifiNetInfo.isConnected()) {
				return WIFI_CONN;
			}
		}

		if (mobNetInfo != null && wifiNetInfo != null) {
			if (wifiNetInfo.isConnected()) {
				return WIFI_CONN;
			} else if (mobNetInfo.isConnected()){
				return MOB_CONN;
			}
		}

		return NO_CONN;
	}

	/**
	 * True only when mobile is connected and Wi-Fi is not.
	 */
	public static boolean isMobile(Context context) {
		return (checkConn(context) == MOB_CONN);
	}

}
