/*
 * Sends the user to the browser for web sign-in. Once the app resumes after being paused, it calls
 * PassportManager.login with the check path so the server can report the sign-in for this device.
 * Subclasses choose the account type and both paths through the protected constructor; the
 * no-argument constructor gives the Facebook web sign-in.
 */
package com.g.root.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.g.root.ApiConstants;
import com.g.root.GumpPreference;
import com.g.root.GumpSDK;
import com.g.root.passport.PassportManager;
import com.g.root.util.DeviceUtil;
import com.g.root.util.ResourceUtil;

/**
 * Web sign-in: opens the browser at the sign-in page; when the user is back, the check path signs in
 * with this device and brings a new token.
 */
public class FbTokenRefreshDialog extends DialogFragment {
	private final int accountType;
	private final String loginPath;
	private final String checkPath;
	/**
	 * Set when the browser takes the foreground, so the first onResume after creation does not run
	 * a check.
	 */
	private boolean away;

	/**
	 * A public no-argument constructor lets the system recreate the fragment.
	 */
	public FbTokenRefreshDialog() {
		this(GumpPreference.ACCOUNT_TYPE_FB_WEB, ApiConstants.FACEBOOK2_LOGIN_PATH,
				ApiConstants.FACEBOOK2_CHECK_LOGIN_PATH);
	}

	protected FbTokenRefreshDialog(int accountType, String loginPath, String checkPath) {
		this.accountType = accountType;
		this.loginPath = loginPath;
		this.checkPath = checkPath;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The browser opens during onCreate with the app id and device id in the query; the later
		// check sends the same device id.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConstants.getBaseUrl() + loginPath + "?"
				+ ApiConstants.ParamKeys.appIdKey + "=" + GumpSDK.appId + "&"
				+ ApiConstants.ParamKeys.deviceIdKey + "=" + DeviceUtil.getDeviceId(getActivity()))));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(ResourceUtil.getString(getActivity(), "browser_login")).create();
	}

	@Override
	public void onPause() {
		super.onPause();
		away = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (away) {
			away = false;
			// Each return after a pause checks again; a failed check shows the server's toast, and
			// the dialog stays open.
			PassportManager.getInstance().login(getActivity(), accountType, checkPath);
		}
	}
}
