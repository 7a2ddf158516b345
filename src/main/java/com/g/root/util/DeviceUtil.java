/*
 * Device facts used in requests: an id, network state, operator name, and whether the Play Store
 * is installed.
 */
package com.g.root.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The android id, or where the device has none, an id made once and kept. */
	public static String getDeviceId(Context context) {
		// The Android id is read on every call. Only when it is null or empty is the id in
		// "gump_device" used, created once as a random UUID and committed so later calls return
		// the same value.
		String id = getAndroidId(context);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		SharedPreferences prefs = context.getSharedPreferences("gump_device", 0);
		id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static String getOperator(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getNetworkOperatorName();
	}

	/** Whether the Play Store is installed */
	public static boolean isGooglePlay(Context context) {
		try {
			// The package lookup throws NameNotFoundException when the package is missing; flag 0
			// requests no extra info.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
