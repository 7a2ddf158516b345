/*
 * Runs the SDK's payment flow in one of two ways: as a WebView payment page, or, when the
 * inflateView extra is false, as a Google Play in-app purchase with no layout. For the web flow,
 * onCreate and onNewIntent look for a result link in the intent data and load the result page for
 * its order id; otherwise onCreate builds the payment page URL from the SDK globals and the
 * payInfo Bundle. For the in-app flow, a NetworkTask fetches the public key and hands it to
 * PurchaseHelper, whose static helper and receiver this activity later feeds results to and
 * releases.
 */
package com.g.root;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.g.root.billing.PurchaseHelper;
import com.g.root.net.http.HttpResponse;
import com.g.root.util.DeviceUtil;
import com.g.root.util.Logger;
import com.g.root.util.ResourceUtil;
import com.g.root.web.JSPay;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class PaymentActivity extends Activity {
	private static final String LOG_TAG = "Nimbus Payment in PaymentActivity";
	private WebView webView;
	private ProgressBar progressBar;
	private NetworkTask iapTask = null;
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.log(LOG_TAG, "The webview is going to load url:" + url);
			// SMS links go to the system messaging app and one external payment host opens in an
			// outside viewer; everything else loads in this WebView. Returning true in every case
			// tells the WebView not to load the URL itself, so the else branch must call loadUrl
			// or the page would never change.
			if (url.startsWith("sms:")) {
				Intent i = new Intent(Intent.ACTION_SENDTO);
				i.setData(Uri.parse(url));
				startActivity(i);
			} else if (url.startsWith("https://web-pay.line.me")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				view.getContext().startActivity(i);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
		}

	};
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			progressBar.setProgress(progress);
			super.onProgressChanged(view, progress);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(GumpSDK.getSettings().isScreenLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		boolean inflateView = getIntent().getBooleanExtra("inflateView", true);
		setupWebView(inflateView);
		if (inflateView) {
			String resultPath = parseResultPath(getIntent());
			if (resultPath != null) {
				loadResultPage(resultPath);
			} else {
				loadPaymentPage();
			}
		} else {
			startIap();
		}
	}

	public void startIap() {
		Logger.log(LOG_TAG, "Starting iap...");
		if (iapTask != null
				&& iapTask.getStatus() == AsyncTask.Status.RUNNING) {
			Logger.log(LOG_TAG, "Fetching the pubKey of IAP...");
			return;
		}
		// The raw NetworkTask type makes doInBackground and onPostExecute take Object values,
		// hence the casts to Void[] and HttpResponse.
		iapTask = new NetworkTask(this) {
			@Override
			protected Object doInBackground(Object[] params) {
				return fetchPubKey((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				handlePubKey((HttpResponse) result);
			}

			protected HttpResponse fetchPubKey(Void... voids) {
				ApiRestClient client = ApiRestClient.createDefaultClient();
				Logger.log(LOG_TAG,
						"IAP params:appId=" + GumpSDK.appId + ",channelId="
								+ GumpSDK.channelId);
				return client
						.request(ApiConstants.INIT_GOOGLE_PATH)
						.param(ApiConstants.ParamKeys.appIdKey, GumpSDK.appId)
						.param(ApiConstants.ParamKeys.appKeyParam, GumpSDK.appKey)
						.param(ApiConstants.ParamKeys.channelIdKey,
								GumpSDK.channelId).execute();
			}

			protected void handlePubKey(HttpResponse response) {
				// Calls NetworkTask.onPostExecute so the loading dialog is dismissed before
				// billing setup starts.
				super.onPostExecute(response);
				JSONObject out = (JSONObject) response.getParsedBody();
				if (out != null) {
					Logger.log(LOG_TAG, ApiConstants.INIT_GOOGLE_PATH
							+ "==>" + out.toString());
					int responseCode = out.optInt(ApiConstants.ParamKeys.codeKey);
					// Only this response code starts billing setup. Any other code is only logged
					// and no purchase callback fires, whereas a missing parsed body reports error
					// -1.
					if (responseCode == 100000) {
						String pubKey = out.optJSONObject("data").optString(
								"google");
						Bundle iapParam = getIntent().getBundleExtra(
								ApiConstants.ParamKeys.payInfoKey);
						PurchaseHelper iabHelper = new PurchaseHelper(
								PaymentActivity.this, pubKey, iapParam);
						iabHelper.setPurchaseListener(GumpSDK.purchaseCallback);
						iabHelper.startSetup();
					} else {
						Logger.log(LOG_TAG, "response code:" + responseCode);
					}

				} else {
					if (GumpSDK.purchaseCallback != null) {
						GumpSDK.purchaseCallback.onPurchaseError(
								-1,
								"Can't fetch the google pubkey from Nimbus.");
					}
				}
			}
		};
		iapTask.executeIfNetOk();

	}

	/**
	 * Returns the path of a link on the SDK's result host, such as /12345. Returns null when the
	 * intent has no data or the link is on any other host.
	 */
	private String parseResultPath(Intent intent) {
		Uri data = intent.getData();
		if (data == null) {
			return null;
		}
		if ("sdk.nimbus.example".equals(data.getHost())) {
			return data.getPath();
		}
		return null;

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String resultPath = parseResultPath(intent);
		if (resultPath != null) {
			loadResultPage(resultPath);
		}
	}

	private void loadResultPage(String resultPath) {
		// A path of length one or less, such as a bare slash, is ignored. Otherwise the leading
		// character is dropped, so /12345 loads the result page with oid=12345.
		if (resultPath.length() > 1) {
			webView.addJavascriptInterface(new JSPay(PaymentActivity.this,
					webView, null), "sdk");
			String paymentVersion = GumpSDK.getSettings().getPaymentVersion()
					.toString();
			webView.loadUrl(ApiConstants.getBaseUrl()+ paymentVersion + "/p/result.do?oid="
					+ resultPath.substring(1));
		}
	}

	private void loadPaymentPage() {
		String paymentVersion = GumpSDK.getSettings().getPaymentVersion()
				.toString();
		StringBuilder url = new StringBuilder(ApiConstants.getBaseUrl());
		// The path is the payment version's toString output, then /wide when landscape is on, then
		// /p/index.do; portrait leaves out /wide.
		url.append(paymentVersion
				+ (GumpSDK.getSettings().isScreenLandscape ? "/wide" : "")
				+ "/p/index.do");

		StringBuilder prepayParam = new StringBuilder("?");

		prepayParam.append(ApiConstants.ParamKeys.appIdKey + "=" + GumpSDK.appId);
		prepayParam.append("&" + ApiConstants.ParamKeys.appKeyParam + "=" + GumpSDK.appKey);
		prepayParam.append("&" + ApiConstants.ParamKeys.userIdKey + "=" + GumpSDK.productId);

		// The intent must carry the payInfo Bundle. Keys missing from it give null strings and an
		// amount of 0.
		Bundle payInfo = getIntent().getBundleExtra(
				ApiConstants.ParamKeys.payInfoKey);
		String serverId = payInfo.getString(ApiConstants.ParamKeys.serverIdKey);
		String roleId = payInfo.getString(ApiConstants.ParamKeys.roleIdKey);
		String product = payInfo.getString(ApiConstants.ParamKeys.productKey);
		String extraInfo = payInfo.getString(ApiConstants.ParamKeys.extraInfoKey);
		String sessionKey = payInfo.getString(ApiConstants.ParamKeys.sessionKeyParam);
		float amount = payInfo.getFloat(ApiConstants.ParamKeys.amountKey);

		prepayParam.append("&" + ApiConstants.ParamKeys.channelIdKey + "=");
		prepayParam.append(GumpSDK.channelId);
		prepayParam.append("&" + ApiConstants.ParamKeys.serverIdKey + "=");
		prepayParam.append(serverId);
		prepayParam.append("&" + ApiConstants.ParamKeys.roleIdKey + "=");
		prepayParam.append(roleId);
		prepayParam.append("&" + ApiConstants.ParamKeys.productKey + "=");
		// Only product and extraInfo are URL-encoded, using the single-argument encoder, which
		// relies on the platform default charset. The other values are appended as they are.
		prepayParam.append(URLEncoder.encode(product));
		prepayParam.append("&" + ApiConstants.ParamKeys.extraInfoKey + "=");
		prepayParam.append(URLEncoder.encode(extraInfo));
		prepayParam.append("&sdk_ver=");
		prepayParam.append(GumpSDK.VERSION);
		prepayParam.append("&operator=");
		prepayParam.append(DeviceUtil
				.getOperator(getApplicationContext()));
		// prepayParam stops at amount= with no value. The amount and every later field are
		// appended to url only, so the JSPay bridge receives the query without them.
		prepayParam.append("&" + ApiConstants.ParamKeys.amountKey + "=");
		url.append(prepayParam);
		// StringBuilder.append(float) formats the amount, so 4.99 gives 4.99 and 10 gives 10.0.
		url.append(amount);
		url.append("&isgp=");
		url.append(DeviceUtil
				.isGooglePlay(getApplicationContext()));
		url.append("&sessionKey=");
		url.append(sessionKey);
		url.append("&locale=");
		String country = Locale.getDefault().getCountry();
		url.append(Locale.getDefault().getLanguage() + "_" + country);
		// The bridge is registered before loadUrl so the page's scripts can use the sdk object on
		// their first load.
		webView.addJavascriptInterface(new JSPay(PaymentActivity.this, webView,
				prepayParam.toString()), "sdk");
		// The query holds the app key and session key, so only the page path is logged
		Logger.log(LOG_TAG, "payment url:" + url.substring(0, url.indexOf("?")));
		webView.loadUrl(url.toString());
	}

	private void setupWebView(boolean inflateView) {
		if (inflateView) {
			setContentView(ResourceUtil.getLayoutByName(
					getApplicationContext(), "pay_container"));
			webView = findViewById(ResourceUtil.getIdByName(
					this, "payment_web"));
			progressBar = findViewById(ResourceUtil
					.getIdByName(this, "loading_prog"));
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(webChromeClient);
			// JavaScript must be on for the page to reach the JSPay bridge that the load methods
			// register as sdk. With the cache off, every load goes to the server.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper gets the result first. super runs only when a helper exists and did
		// not handle the result, so with no helper the result goes nowhere.
		if (PurchaseHelper.billingHelper != null
				&& !PurchaseHelper.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the web history first. Only at the start of that history, or in the
		// in-app flow where there is no WebView, does it report a cancel and close the activity.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			if (GumpSDK.purchaseCallback != null) {
				GumpSDK.purchaseCallback.onPurchaseCanceled();
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release the in-app billing helper and its receiver
		if (PurchaseHelper.billingHelper != null) {
			PurchaseHelper.billingHelper.dispose();
			// The static fields are cleared so that a later onActivityResult or onDestroy does not
			// touch the disposed helper or unregister the receiver a second time.
			PurchaseHelper.billingHelper = null;
		}
		if (PurchaseHelper.receiver != null) {
			this.unregisterReceiver(PurchaseHelper.receiver);
			PurchaseHelper.receiver = null;
		}
	}
}
