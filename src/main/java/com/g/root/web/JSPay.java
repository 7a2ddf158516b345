/*
 * The object the payment WebView calls from JavaScript: the page reads the prepay query, reports
 * the payment result, or asks for Google Play billing. These calls run on a WebView thread, so
 * each callback posts its work to the UI thread before touching the SDK callback or the activity.
 */
package com.g.root.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.g.root.GumpSDK;
import com.g.root.PaymentActivity;

/**
 * The payment page's bridge, named "sdk" in its JavaScript.
 */
public class JSPay {
	private final Activity activity;
	private final String prepayParam;

	public JSPay(Activity activity, WebView webView, String prepayParam) {
		this.activity = activity;
		this.prepayParam = prepayParam;
	}

	/** The query the page sends with its prepay request */
	@JavascriptInterface
	public String getPrepayParam() {
		return prepayParam;
	}

	/** The page's answer: code 100000 is paid, with the order id; else the error's message. */
	@JavascriptInterface
	public void payResult(final int code, final String orderId, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without a purchase callback the activity still closes.
				if (GumpSDK.purchaseCallback != null) {
					if (code == 100000) {
						GumpSDK.purchaseCallback.onPurchaseSuccess(orderId);
					} else {
						GumpSDK.purchaseCallback.onPurchaseError(code, msg);
					}
				}
				activity.finish();
			}
		});
	}

	/** The page's Google Play choice */
	@JavascriptInterface
	public void startIap() {
		// The activity must be a PaymentActivity, whose startIap takes over.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((PaymentActivity) activity).startIap();
			}
		});
	}
}
