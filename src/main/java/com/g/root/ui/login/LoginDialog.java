/*
 * Runs the single sign-in chosen by the actionType argument. Guest, Facebook, Google and VK send
 * their request from onCreate without user input. Email shows its form, and a button click sends
 * the typed email and password to the register or login path. Every request goes through
 * PassportManager.login, which closes the activity on success.
 */
package com.g.root.ui.login;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.g.root.ApiConstants;
import com.g.root.GumpPreference;
import com.g.root.GumpSDK;
import com.g.root.passport.PassportManager;
import com.g.root.passport.fb.FBAccessToken;
import com.g.root.passport.google.GoogleAccountManager;
import com.g.root.util.ResourceUtil;

/**
 * Signs in one way: guest, Facebook or Google with a valid token and VK at once; email with its form.
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener {
	private int actionType;
	private View root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding actionType, one of GumpPreference's
		// account types.
		actionType = getArguments().getInt("actionType");
		GumpPreference preference = GumpPreference.getInstance(getActivity());
		PassportManager passport = PassportManager.getInstance();
		if (actionType == GumpPreference.ACCOUNT_TYPE_QUICK_REG) {
			// With no saved guest name a new guest is registered; otherwise the saved name and
			// password sign in.
			if (preference.getQuickUname().length() == 0) {
				passport.login(getActivity(), actionType, ApiConstants.QUICK_REG_PATH);
			} else {
				passport.login(getActivity(), actionType, ApiConstants.QUICK_LOGIN_PATH, "uname",
						preference.getQuickUname(), ApiConstants.ParamKeys.passwdKey, preference.getQuickPwd());
			}
		} else if (actionType == GumpPreference.ACCOUNT_TYPE_FB_WEB) {
			// Needs a token already held under the Facebook name in FBAccessToken; the same holds
			// for the Google branch.
			passport.login(getActivity(), actionType, ApiConstants.FACEBOOK2_CHECK_LOGIN_PATH, "token",
					FBAccessToken.getCurrentAccessToken().token);
		} else if (actionType == GumpPreference.ACCOUNT_TYPE_GOOGLE) {
			passport.login(getActivity(), actionType, ApiConstants.GOOGLE_CLIENT_CHECK_LOGIN_PATH, "token",
					GoogleAccountManager.getCurrentToken().token);
		} else if (actionType == GumpPreference.ACCOUNT_TYPE_VK) {
			// VK sends only GumpSDK's vkId, with no field in the dialog.
			passport.login(getActivity(), actionType, ApiConstants.VK_LOGIN_PATH, "vkId", GumpSDK.vkId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(ResourceUtil.getLayoutByName(getActivity(), "login_dialog"), container, false);
		// ACCOUNT_TYPE_REG, the email type, shows the form and hides the message; every other type
		// shows the message while its request runs.
		boolean email = actionType == GumpPreference.ACCOUNT_TYPE_REG;
		find("login_msg").setVisibility(email ? View.GONE : View.VISIBLE);
		find("login_form").setVisibility(email ? View.VISIBLE : View.GONE);
		// Both buttons share onClick, which tells them apart by view identity.
		find("login_email").setOnClickListener(this);
		find("login_reg").setOnClickListener(this);
		return root;
	}

	/**
	 * Looks the view up by resource name on every call, so it works only after onCreateView has
	 * set root.
	 */
	private View find(String name) {
		return root.findViewById(ResourceUtil.getIdByName(getActivity(), name));
	}

	@Override
	public void onClick(View v) {
		// Only the login_reg view picks the register path; login_email picks the login path.
		String path = v == find("login_reg") ? ApiConstants.EMAIL_REG_PATH : ApiConstants.EMAIL_LOGIN_PATH;
		// The text is sent as typed with no local check; a refusal comes back as the server's
		// toast.
		PassportManager.getInstance().login(getActivity(), actionType, path,
				ApiConstants.ParamKeys.emailKey, ((TextView) find("email")).getText().toString(),
				ApiConstants.ParamKeys.passwdKey, ((TextView) find("passwd")).getText().toString());
	}
}
