/*
 * Each lookup goes through getIdentifier in the app's own package.
 */
package com.g.root.util;

import android.content.Context;

/**
 * Resources looked up by name, so the SDK's code needs no R of its own.
 */
public class ResourceUtil {

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 for an unknown name, so a wrong name fails only when the 0 is
		// used, e.g. getString throws.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutByName(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getIdByName(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static String getString(Context context, String name) {
		return context.getString(getIdentifier(context, name, "string"));
	}
}
