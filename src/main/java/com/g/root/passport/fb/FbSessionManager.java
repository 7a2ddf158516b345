/*
 * Signs out of Facebook by clearing the token saved under "fb".
 */
package com.g.root.passport.fb;

import android.content.Context;

public class FbSessionManager {
	public static void logout(Context context) {
		FBAccessToken.save(context, FBAccessToken.FB, null);
	}
}
