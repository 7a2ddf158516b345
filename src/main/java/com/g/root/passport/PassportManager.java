/*
 * Sends every sign-in request. login adds the app id and device id to the given path and key/value
 * pairs and runs the request in a NetworkTask. On an accepted answer it saves the guest
 * credentials, the web token and the account type, passes the user id, account type and session
 * key to the login listener, and closes the activity. initialize loads both saved tokens into
 * FBAccessToken's map, which returns null for them until then.
 */
package com.g.root.passport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.g.root.ApiConstants;
import com.g.root.ApiRestClient;
import com.g.root.ContainerActivity;
import com.g.root.GumpPreference;
import com.g.root.GumpSDK;
import com.g.root.NetworkTask;
import com.g.root.net.http.HttpResponse;
import com.g.root.net.http.RestClient;
import com.g.root.passport.fb.FBAccessToken;
import com.g.root.passport.google.GoogleAccountManager;
import com.g.root.util.DeviceUtil;
import com.g.root.util.ResourceUtil;

import org.json.JSONObject;

/**
 * Signs in at the web service and keeps the web sign-in tokens.
 */
public class PassportManager {
	/**
	 * Created on the first getInstance call and then kept.
	 */
	private static PassportManager instance;

	public static PassportManager getInstance() {
		if (instance == null) {
			instance = new PassportManager();
		}
		return instance;
	}

	/** Loads the saved Facebook and Google tokens */
	public void initialize() {
		Context context = GumpSDK.getApplicationContext();
		// Both tokens are kept in FBAccessToken, under "fb" and "google".
		FBAccessToken.load(context, FBAccessToken.FB);
		FBAccessToken.load(context, GoogleAccountManager.GOOGLE);
	}

	/**
	 * Sends a sign-in request with the app id, the device id and the given keys and values. On success
	 * the account type is saved, the listener told and the container closed; else the server's message shows.
	 */
	public void login(final Activity activity, final int accountType, final String path, final Object... params) {
		// params alternates a String key and its value, e.g. ("uname", n, "passwd", p) appends
		// uname and passwd; the count must be even.
		new NetworkTask<HttpResponse>(activity) {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				RestClient client = ApiRestClient.createDefaultClient().request(path)
						.param(ApiConstants.ParamKeys.appIdKey, GumpSDK.appId)
						.param(ApiConstants.ParamKeys.deviceIdKey, DeviceUtil.getDeviceId(activity));
				for (int i = 0; i < params.length; i += 2) {
					client.param((String) params[i], params[i + 1]);
				}
				return client.execute();
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				super.onPostExecute(response);
				JSONObject json = (JSONObject) response.getParsedBody();
				// A failed request or any code other than 100000 only shows a toast and leaves the
				// activity open for another try.
				if (json == null || json.optInt(ApiConstants.ParamKeys.codeKey) != 100000) {
					Toast.makeText(activity, json == null ? ResourceUtil.getString(activity, "net_error")
							: json.optString(ApiConstants.ParamKeys.messageKey), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject data = json.optJSONObject("data");
				GumpPreference preference = GumpPreference.getInstance(activity);
				// A guest answer with a password is stored so that LoginDialog's next guest
				// sign-in uses QUICK_LOGIN_PATH instead of registering again.
				if (data.has("passwd")) {
					preference.setQuickUname(data.optString("uname"));
					preference.setQuickPwd(data.optString("passwd"));
				}
				// A returned token is saved under the Google name for Google accounts and under
				// the Facebook name for every other type.
				if (data.has("token")) {
					FBAccessToken.save(activity, accountType == GumpPreference.ACCOUNT_TYPE_GOOGLE
							? GoogleAccountManager.GOOGLE : FBAccessToken.FB,
							new FBAccessToken(data.optString("token"), data.optLong("expires")));
				}
				preference.setLoginType(accountType);
				preference.setLastLoginType(accountType);
				Bundle info = new Bundle();
				info.putString(ContainerActivity.KEY_USER_ID, data.optString(ApiConstants.ParamKeys.userIdKey));
				info.putInt(ContainerActivity.KEY_ACCOUNT_TYPE, accountType);
				info.putString(ContainerActivity.KEY_SESSION_KEY, data.optString(ApiConstants.ParamKeys.sessionKeyParam));
				// With no listener, success only saves state and closes the activity.
				if (GumpSDK.loginStateListener != null) {
					GumpSDK.loginStateListener.onLoginSuccess(info);
				}
				activity.finish();
			}
		}.executeIfNetOk();
	}
}
