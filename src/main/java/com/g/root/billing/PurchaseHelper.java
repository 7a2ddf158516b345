/*
 * Runs a Google Play purchase as a chain of callbacks: startSetup connects billing, generateOrder
 * gets an order id from the server, Play's purchase flow runs for the sku, verify has the server
 * check the result, and the purchase is then consumed. Each network step runs in a NetworkTask,
 * and its onPostExecute starts the next step. Every ending goes through finish or accepted, which
 * tell the listener, if one is set, and close the activity. The billing helper and receiver are
 * static, so each new PurchaseHelper replaces the ones of the last.
 */
package com.g.root.billing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.IabHelper;
import com.g.root.ApiConstants;
import com.g.root.ApiRestClient;
import com.g.root.GumpSDK;
import com.g.root.NetworkTask;
import com.g.root.callback.PurchaseCallback;
import com.g.root.net.http.HttpResponse;

import org.json.JSONObject;

/**
 * Google Play purchase: an order id from the server, Play's purchase flow for the pay info's sku,
 * the server's check of the purchase, then its consumption.
 */
public class PurchaseHelper {
	private static final int REQUEST_CODE = 10001;
	/**
	 * Static, so the IabHelper of the most recently constructed PurchaseHelper is the one every
	 * instance and the receiver use.
	 */
	public static IabHelper billingHelper;
	/**
	 * Set only after setup succeeds, and static like billingHelper.
	 */
	public static BroadcastReceiver receiver;
	private final Activity activity;
	private final Bundle payInfo;
	/**
	 * May stay null; in that case every outcome just closes the activity.
	 */
	private PurchaseCallback listener;

	/**
	 * Only creates the IabHelper; nothing contacts Play until startSetup is called.
	 */
	public PurchaseHelper(Activity activity, String pubKey, Bundle payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
		billingHelper = new IabHelper(activity, pubKey);
	}

	public void setPurchaseListener(PurchaseCallback listener) {
		this.listener = listener;
	}

	/**
	 * Call after setPurchaseListener. A failed setup ends through finish with Play's code; a
	 * successful one registers the receiver and then asks the server for an order.
	 */
	public void startSetup() {
		billingHelper.startSetup(new IabHelper.Listener() {
			@Override
			public void onResult(int response, IabHelper.Purchase purchase) {
				if (response != IabHelper.RESULT_OK) {
					finish(response, null);
					return;
				}
				// Purchases that complete later are checked when Play tells of them
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Every purchase that queryPurchases returns goes through verify, not only
						// the one this flow started.
						for (IabHelper.Purchase owned : billingHelper.queryPurchases()) {
							verify(owned);
						}
					}
				};
				// Registered before generateOrder, so updates that arrive during the purchase flow
				// reach the receiver.
				activity.registerReceiver(receiver, new IntentFilter(IabHelper.ACTION_PURCHASES_UPDATED));
				generateOrder();
			}
		});
	}

	private void generateOrder() {
		// The same sku is sent in the order request and used to start the purchase flow.
		final String sku = payInfo.getString(ApiConstants.ParamKeys.gpSkuIdKey);
		new NetworkTask<HttpResponse>(activity) {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				// Runs off the main thread. A missing amount reads as 0.0, and a missing string is
				// sent as the text "null" because param applies String.valueOf.
				return ApiRestClient.createDefaultClient().request(ApiConstants.ORDER_GENERATE_PATH)
						.param(ApiConstants.ParamKeys.appIdKey, GumpSDK.appId)
						.param(ApiConstants.ParamKeys.channelIdKey, GumpSDK.channelId)
						.param(ApiConstants.ParamKeys.sessionKeyParam, payInfo.getString(ApiConstants.ParamKeys.sessionKeyParam))
						.param(ApiConstants.ParamKeys.serverIdKey, payInfo.getString(ApiConstants.ParamKeys.serverIdKey))
						.param(ApiConstants.ParamKeys.roleIdKey, payInfo.getString(ApiConstants.ParamKeys.roleIdKey))
						.param(ApiConstants.ParamKeys.productKey, payInfo.getString(ApiConstants.ParamKeys.productKey))
						.param(ApiConstants.ParamKeys.extraInfoKey, payInfo.getString(ApiConstants.ParamKeys.extraInfoKey))
						.param(ApiConstants.ParamKeys.amountKey, payInfo.getFloat(ApiConstants.ParamKeys.amountKey))
						.param(ApiConstants.ParamKeys.gpSkuIdKey, sku).execute();
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				super.onPostExecute(response);
				// On a null result, accepted has already told the listener and closed the
				// activity, so nothing more happens here.
				JSONObject json = accepted(response);
				if (json != null) {
					// The server's order id is handed to the flow, and verify later sends the
					// purchase's developerPayload back as that order id.
					billingHelper.launchPurchaseFlow(activity, sku, REQUEST_CODE, json.optJSONObject("data")
							.optString(ApiConstants.ParamKeys.orderIdKey), new IabHelper.Listener() {
						@Override
						public void onResult(int response, IabHelper.Purchase purchase) {
							if (response == IabHelper.RESULT_OK) {
								verify(purchase);
							} else {
								finish(response, null);
							}
						}
					});
				}
			}
		}.executeIfNetOk();
	}

	/**
	 * Asks the server to check one purchase by order id, sku and token. Only an accepted check
	 * leads to consumption, and the consume result picks success, cancel or error.
	 */
	private void verify(final IabHelper.Purchase purchase) {
		new NetworkTask<HttpResponse>(activity) {
			@Override
			protected HttpResponse doInBackground(Void... voids) {
				return ApiRestClient.createDefaultClient().request(ApiConstants.GP_PAY_PATH)
						.param(ApiConstants.ParamKeys.appIdKey, GumpSDK.appId)
						.param(ApiConstants.ParamKeys.orderIdKey, purchase.developerPayload)
						.param(ApiConstants.ParamKeys.gpSkuIdKey, purchase.sku)
						.param("token", purchase.token).execute();
			}

			@Override
			protected void onPostExecute(HttpResponse response) {
				super.onPostExecute(response);
				if (accepted(response) != null) {
					billingHelper.consume(purchase, new IabHelper.Listener() {
						@Override
						public void onResult(int response, IabHelper.Purchase purchase) {
							// This purchase is the consume listener's argument, which shadows the
							// outer one; its developerPayload is the order id that is reported.
							finish(response, purchase.developerPayload);
						}
					});
				}
			}
		}.executeIfNetOk();
	}

	/** The server's answer when it accepted the request; else the error is called back */
	private JSONObject accepted(HttpResponse response) {
		// A failed request leaves the parsed body null. Only code 100000 is accepted: code 100001
		// gives onPurchaseError(100001, message), and a null body gives -1.
		JSONObject json = (JSONObject) response.getParsedBody();
		if (json != null && json.optInt(ApiConstants.ParamKeys.codeKey) == 100000) {
			return json;
		}
		if (listener != null) {
			listener.onPurchaseError(json == null ? -1 : json.optInt(ApiConstants.ParamKeys.codeKey),
					json == null ? "No answer from the server" : json.optString(ApiConstants.ParamKeys.messageKey));
		}
		// Every refusal closes the activity, so callers must stop when the result is null.
		activity.finish();
		return null;
	}

	/**
	 * RESULT_OK reports success with the order id, RESULT_USER_CANCELED reports a cancel, and any
	 * other code becomes an error carrying that code; the activity closes in all cases.
	 */
	private void finish(int response, String orderId) {
		if (listener != null) {
			if (response == IabHelper.RESULT_OK) {
				listener.onPurchaseSuccess(orderId);
			} else if (response == IabHelper.RESULT_USER_CANCELED) {
				listener.onPurchaseCanceled();
			} else {
				listener.onPurchaseError(response, "Google Play answered " + response);
			}
		}
		activity.finish();
	}
}
