/*
 * Callback that receives the result code of initialization.
 */
package com.g.root.callback;

public interface InitializeCallback {
	/** @param code one of {@link com.g.root.GumpSDK.CODE} */
	void initComplete(int code);
}
