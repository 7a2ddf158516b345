/*
 * Sign-in events. PassportManager calls onLoginSuccess with the bundle it builds from the server's
 * answer.
 */
package com.g.root.callback;

import android.os.Bundle;

public interface LoginStateListener {
	/** @param info user id, account type and session key under the keys of {@link com.g.root.ContainerActivity} */
	void onLoginSuccess(Bundle info);

	void onLoginCanceled();

	void onLogout();
}
