/*
 * Signs out of Google by clearing the token saved under the Google name.
 */
package com.g.root.passport.google;

import android.content.Context;

import com.g.root.passport.fb.FBAccessToken;

public class GoogleSessionManager {
	public static void logout(Context context) {
		FBAccessToken.save(context, GoogleAccountManager.GOOGLE, null);
	}
}
