/*
 * The end of a purchase: success with an order id, an error with a code and message, or a cancel.
 */
package com.g.root.callback;

public interface PurchaseCallback {
	void onPurchaseSuccess(String orderId);

	void onPurchaseError(int code, String msg);

	void onPurchaseCanceled();
}
