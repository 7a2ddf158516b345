/*
 * Keeps the SDK's persistent state in the "gump" SharedPreferences file behind one process-wide
 * instance. The state covers the app id, current and last login account type, quick-registration
 * name and password, the bind flag, the last exchange-window time and push ids. Every setter
 * writes with commit(), which blocks until the value is stored, so readers see it right away.
 */
package com.g.root;

import android.content.Context;
import android.content.SharedPreferences;

public class GumpPreference {
	private static final String PREFS_NAME = "gump";
	private static GumpPreference instance = null;
	public static final int ACCOUNT_TYPE_QUICK_REG = 4;
	public static final int ACCOUNT_TYPE_REG = 1;
	public static final int ACCOUNT_TYPE_FB = 5;
	public static final int ACCOUNT_TYPE_FB_WEB = 7;
	public static final int ACCOUNT_TYPE_VK = 6;
	public static final int ACCOUNT_TYPE_GOOGLE=8;

	private SharedPreferences prefs = null;

	/**
	 * The first caller's context opens the preferences; contexts passed on later calls are
	 * ignored.
	 */
	public static GumpPreference getInstance(Context context) {
		if (instance == null) {
			instance = new GumpPreference(context);
		}
		return instance;
	}

	private GumpPreference(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, 0);
	}

	public String getAppId() {
		return prefs.getString("appId", "No_value");
	}

	/**
	 * -1 means no login type is stored; GumpSDK.logout writes -1 back.
	 */
	public int getLoginType() {
		return prefs.getInt("login_type", -1);
	}
	
	public int getLastLoginType() {
		return prefs.getInt("last_login_type", -1);
	}

	public String getQuickUname() {
		return prefs.getString("quick_uname", "");
	}

	public String getQuickPwd() {
		return prefs.getString("quick_pwd", "");
	}

	public void setAppId(String appId) {
		prefs.edit().putString("appId", appId).commit();
	}

	public void setLoginType(int loginType) {
		prefs.edit().putInt("login_type", loginType).commit();
	}

	public void setQuickUname(String name) {
		prefs.edit().putString("quick_uname", name).commit();
	}

	public void setQuickPwd(String pwd) {
		prefs.edit().putString("quick_pwd", pwd).commit();
	}

	public void setLastLoginType(int type) {
		prefs.edit().putInt("last_login_type", type).commit();
	}

	public void clearAll() {
		prefs.edit().clear().commit();
	}

	public boolean isShowBind() {
		return prefs.getBoolean("show_bind", true);
	}

	public void setShowBind(boolean showBind) {
		prefs.edit().putBoolean("show_bind", showBind).commit();
	}

	/**
	 * With nothing stored, the time defaults to 0, so the first call returns true. After that it
	 * returns true once more than 86,400,000 ms (24 hours) have passed, for example when the
	 * window was last shown 25 hours ago.
	 */
	public boolean shouldShowExchange() {
		return (System.currentTimeMillis() - prefs.getLong("show_exchange_time", 0)) > 1000 * 60 * 60 * 24;
	}

	public void setShowExchangeTime(long time) {
		prefs.edit().putLong("show_exchange_time", time).commit();
	}
	
	/**
	 * Each id is appended after a comma, so starting empty and adding "a" then "b" stores ",a,b";
	 * duplicates are not checked.
	 */
	public void addPushId(String id){
		String ids=getPushIds();
		StringBuilder sb=new StringBuilder(ids);
		sb.append(","+id);
		prefs.edit().putString("push_ids", sb.toString()).commit();
	}
	
	public String getPushIds(){
		return prefs.getString("push_ids", "");
	}
}
