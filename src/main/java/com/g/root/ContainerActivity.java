/*
 * Entry screen for login: it fixes the orientation from the SDK settings, then reads the
 * "action_type" extra that GumpSDK.startContainer puts in. With no action type it adds
 * SignInFragment to the "login_root" container. Any other value goes to showLoginForAction, which
 * picks an FB token refresh dialog, a Google login dialog or the general LoginDialog. Backing out
 * of the screen with no fragments left on the back stack tells the shared
 * GumpSDK.loginStateListener that login was canceled.
 */
package com.g.root;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.g.root.ui.login.FbTokenRefreshDialog;
import com.g.root.ui.login.GoogleLoginDialog;
import com.g.root.ui.login.LoginDialog;
import com.g.root.ui.login.SignInFragment;
import com.g.root.util.Logger;
import com.g.root.util.ResourceUtil;
import com.g.root.passport.google.GoogleAccountManager;
import com.g.root.passport.fb.FBAccessToken;

public class ContainerActivity extends FragmentActivity {

	public static final String KEY_USER_ID = "userId";
	public static final String KEY_ACCOUNT_TYPE = "accountType";
	public static final String KEY_SESSION_KEY = "sessionKey";
	private static final String TAG = "Gump Passport in ContainerActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape ?
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// -1 means no action type was passed; GumpSDK.start passes the stored login type, and
		// logout resets that to -1, so a logged-out user reaches the sign-in fragment.
		int loginType = getIntent().getIntExtra("action_type",-1);
		setContentView(ResourceUtil.getLayoutByName(this, "login_container"));
		Logger.debug(TAG, "Last login Type=" + loginType);

		if (loginType != -1) {
			showLoginForAction(loginType);
		} else {
			showSignInFragment(loginType);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first pops fragments from the back stack. Only when none remain is the listener
		// told the login was canceled, and then the default handling runs. Keys other than back
		// always go straight to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && GumpSDK.loginStateListener != null) {
				GumpSDK.loginStateListener.onLoginCanceled();
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	private void showSignInFragment(int loginType) {
		// Add the sign-in fragment once
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The tag check stops a second SignInFragment from being added when the activity is
		// recreated and the fragment manager has already restored the first one.
		if (fragmentManager.findFragmentByTag("sign_container") == null) {

			Fragment loginFrg = new SignInFragment();
			fragmentManager.beginTransaction().add(ResourceUtil.getIdByName(this, "login_root"), loginFrg, "sign_container").commit();
		}

	}

	public void showLoginForAction(int actionType) {
		// Create the dialog
		boolean fromFb = actionType == GumpPreference.ACCOUNT_TYPE_FB_WEB
				&& (FBAccessToken.getCurrentAccessToken() == null || FBAccessToken.getCurrentAccessToken()
				.isExpired());
		boolean fromGoogle = actionType == GumpPreference.ACCOUNT_TYPE_GOOGLE &&
				(GoogleAccountManager.getCurrentToken() == null || GoogleAccountManager.getCurrentToken().isExpired());

		// A missing or expired token for the FB web or Google account type opens the matching
		// dialog instead. For example, type 7 with a valid FB token falls through to LoginDialog.
		if (fromFb) {
			FbTokenRefreshDialog fbTokenRefreshDialog = new FbTokenRefreshDialog();
			fbTokenRefreshDialog.show(getSupportFragmentManager(), "fb_token_refresh");
			return;
		}

		if (fromGoogle) {
			GoogleLoginDialog googleLoginDialog = new GoogleLoginDialog();
			googleLoginDialog.show(getSupportFragmentManager(), "google_login");
			return;
		}

		// LoginDialog is looked up by its tag, so a retained instance is shown again rather than
		// duplicated; a new one carries actionType in its arguments.
		LoginDialog df = (LoginDialog) getSupportFragmentManager()
				.findFragmentByTag("loging");
		if (df == null) {

			df = new LoginDialog();
			df.setRetainInstance(true);
			Bundle args = new Bundle();
			args.putInt("actionType", actionType);
			df.setArguments(args);
			df.show(getSupportFragmentManager(), "loging");
		} else {
			getSupportFragmentManager().beginTransaction().show(df).commit();
		}

	}
}
