/*
 * Keeps sign-in tokens by name in a static map backed by the "gump_token" preferences, where each
 * name stores a name_token string and a name_expires time. load copies the saved entry into the
 * map, save writes both map and preferences, and get reads only the map, so a token is null until
 * it is loaded or saved.
 */
package com.g.root.passport.fb;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A web sign-in token with its expiry, kept under a name: "fb" for Facebook, "google" for Google.
 */
public class FBAccessToken {
	public static final String FB = "fb";
	/**
	 * A name maps to null when nothing is saved, so callers of get must check for null.
	 */
	private static final Map<String, FBAccessToken> current = new HashMap<String, FBAccessToken>();
	public final String token;
	public final long expires;

	public FBAccessToken(String token, long expires) {
		this.token = token;
		this.expires = expires;
	}

	public boolean isExpired() {
		// expires is compared with System.currentTimeMillis, so it is epoch milliseconds, and a
		// token counts as expired from that exact moment.
		return System.currentTimeMillis() >= expires;
	}

	public static FBAccessToken getCurrentAccessToken() {
		return get(FB);
	}

	public static FBAccessToken get(String name) {
		return current.get(name);
	}

	public static void load(Context context, String name) {
		SharedPreferences prefs = context.getSharedPreferences("gump_token", 0);
		String token = prefs.getString(name + "_token", null);
		// A missing token is stored as null; a token saved without an expiry gets 0 and so counts
		// as expired.
		current.put(name, token == null ? null : new FBAccessToken(token, prefs.getLong(name + "_expires", 0)));
	}

	/** Saves the token, or drops the saved one when it is null */
	public static void save(Context context, String name, FBAccessToken token) {
		current.put(name, token);
		// commit writes synchronously, and putting a null string removes the key.
		context.getSharedPreferences("gump_token", 0).edit()
				.putString(name + "_token", token == null ? null : token.token)
				.putLong(name + "_expires", token == null ? 0 : token.expires).commit();
	}
}
