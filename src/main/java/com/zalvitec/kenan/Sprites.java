/*
 * Drives the SDK from one screen. onCreate registers this activity as the login listener and then
 * calls GumpSDK.init with APP_ID and APP_KEY, and an OK initComplete starts sign-in straight away.
 * The four buttons start sign-in, web payment, Google Play purchase or logout. Every callback
 * writes its outcome to the single status line, which the tests read back word for word. The
 * session key from onLoginSuccess is kept and sent with each payment, and onLogout clears it.
 */
package com.zalvitec.kenan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.g.root.ApiConstants;
import com.g.root.ContainerActivity;
import com.g.root.GumpSDK;
import com.g.root.callback.InitializeCallback;
import com.g.root.callback.LoginStateListener;
import com.g.root.callback.PurchaseCallback;

import conan.detective.gumptech.R;

/**
 * Stand-in for the engine's game screen, which is not rebuilt here; it is the game's glue to the SDK.
 */
public class Sprites extends Activity implements InitializeCallback, LoginStateListener, PurchaseCallback,
		View.OnClickListener {
	public static final String APP_ID = "10003";
	public static final String APP_KEY = "kenan-key";
	private TextView status;
	private String sessionKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sprites);
		status = findViewById(R.id.sdk_status);
		for (int id : new int[] { R.id.btn_login, R.id.btn_pay, R.id.btn_iap, R.id.btn_logout }) {
			findViewById(id).setOnClickListener(this);
		}
		// The listener is registered before init because the OK result of init starts sign-in at
		// once.
		GumpSDK.setUserStateListener(this);
		GumpSDK.init(this, APP_ID, APP_KEY, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			GumpSDK.start(this);
			break;
		case R.id.btn_pay:
			GumpSDK.pay(this, payInfo(), this);
			break;
		case R.id.btn_iap:
			GumpSDK.iap(this, payInfo(), this);
			break;
		case R.id.btn_logout:
			GumpSDK.logout(this);
			break;
		}
	}

	/**
	 * Both pay and iap receive this same order, with a fixed server, role, product, amount and
	 * sku. Before sign-in or after logout, sessionKey is null and is put into the bundle as null.
	 */
	private Bundle payInfo() {
		Bundle info = new Bundle();
		info.putString(ApiConstants.ParamKeys.serverIdKey, "1");
		info.putString(ApiConstants.ParamKeys.roleIdKey, "hero");
		info.putString(ApiConstants.ParamKeys.productKey, "60 clues");
		info.putString(ApiConstants.ParamKeys.extraInfoKey, "chapter 1");
		info.putFloat(ApiConstants.ParamKeys.amountKey, 0.99f);
		info.putString(ApiConstants.ParamKeys.gpSkuIdKey, "clues_60");
		info.putString(ApiConstants.ParamKeys.sessionKeyParam, sessionKey);
		return info;
	}

	private void show(String text) {
		status.setText(text);
	}

	@Override
	public void initComplete(int code) {
		// Any code other than GumpSDK.CODE.OK is shown with its number after "init failed".
		show("init " + (code == GumpSDK.CODE.OK ? "OK" : "failed " + code));
		if (code == GumpSDK.CODE.OK) {
			GumpSDK.start(this);
		}
	}

	@Override
	public void onLoginSuccess(Bundle info) {
		// The session key is kept for payInfo. The tests match the prefix "signed in: user ", so
		// changing this wording breaks them.
		sessionKey = info.getString(ContainerActivity.KEY_SESSION_KEY);
		show("signed in: user " + info.getString(ContainerActivity.KEY_USER_ID));
	}

	@Override
	public void onLoginCanceled() {
		show("sign-in canceled");
	}

	@Override
	public void onLogout() {
		sessionKey = null;
		show("logged out");
	}

	@Override
	public void onPurchaseSuccess(String orderId) {
		show("paid: order " + orderId);
	}

	@Override
	public void onPurchaseError(int code, String msg) {
		show("payment error " + code + ": " + msg);
	}

	@Override
	public void onPurchaseCanceled() {
		show("payment canceled");
	}
}
