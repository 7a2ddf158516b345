/*
 * The same browser sign-in, using the Google account type, the Google sign-in page and the Google
 * check path.
 */
package com.g.root.ui.login;

import com.g.root.ApiConstants;
import com.g.root.GumpPreference;

public class GoogleLoginDialog extends FbTokenRefreshDialog {
	public GoogleLoginDialog() {
		super(GumpPreference.ACCOUNT_TYPE_GOOGLE, ApiConstants.GOOGLE_LOGIN_PATH,
				ApiConstants.GOOGLE_CLIENT_CHECK_LOGIN_PATH);
	}
}
