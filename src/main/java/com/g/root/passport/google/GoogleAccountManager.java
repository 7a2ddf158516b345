/*
 * Holds the name the Google token is saved under and reads that token, which is null until it is
 * loaded or saved.
 */
package com.g.root.passport.google;

import com.g.root.passport.fb.FBAccessToken;

public class GoogleAccountManager {
	public static final String GOOGLE = "google";

	public static FBAccessToken getCurrentToken() {
		return FBAccessToken.get(GOOGLE);
	}
}
