/*
 * Errors are always logged. Debug lines are written only at DEBUG_LEVEL, chosen by the build's
 * debugEnabled flag, and are then also shown as a toast when the settings enable debug toasts.
 */
package com.g.root.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.g.root.GumpSDK;
import com.lormebex.sdk.SdkBuildInfo;

/**
 * Log lines: errors always, the rest at the debug level (and as a toast while debug toasts are on).
 */
public class Logger {
	public static final int DEBUG_LEVEL = 0;
	public static final int RELEASE_LEVEL = 1;
	/**
	 * Public and not final, so the level can be changed at run time.
	 */
	public static int logLevel = SdkBuildInfo.debugEnabled ? DEBUG_LEVEL : RELEASE_LEVEL;

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void log(String tag, String msg) {
		// log behaves exactly like debug.
		debug(tag, msg);
	}

	public static void debug(String tag, final String msg) {
		if (logLevel != DEBUG_LEVEL) {
			return;
		}
		Log.d(tag, msg);
		final Context context = GumpSDK.getApplicationContext();
		// The toast is skipped until the SDK has an application context.
		if (context != null && GumpSDK.getSettings().isDebugToast()) {
			// Posted to the main looper, so debug can be called from any thread, such as a
			// NetworkTask's background work.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
