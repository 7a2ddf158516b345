/*
 * Static entry point of the SDK, keeping app credentials, callbacks and settings in static fields
 * that the other screens read. init must run first. It stores the credentials and application
 * context, starts PushService and initializes PassportManager. It then reports an activation event
 * on a plain thread and fetches the FB and VK ids in the background, reporting the outcome through
 * InitializeCallback. start chooses between the exchange window and ContainerActivity, and logout
 * clears the stored login type and the provider session. pay and iap hand a payment bundle to
 * PaymentActivity and keep the callback statically.
 */
package com.g.root;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.lib.image.file.download.ImageDownloader;
import com.g.root.net.http.DefaultRequestConfig;
import com.g.root.net.http.HttpResponse;
import com.g.root.callback.InitializeCallback;
import com.g.root.callback.LoginStateListener;
import com.g.root.callback.PurchaseCallback;
import com.g.root.util.DeviceUtil;
import com.g.root.util.Logger;
import com.g.root.passport.PassportManager;
import com.g.root.passport.google.GoogleSessionManager;
import com.g.root.passport.fb.FbSessionManager;

import org.json.JSONObject;

import java.io.File;

public class GumpSDK {

	private static final String TAG = "GumpSDK";

	/**
	 * Result codes for callbacks; init itself only ever reports OK or ERR_FETCH_INIT_PARAMS.
	 */
	public static final class CODE {
		public static final int OK = 0;
		public static final int ERR_LOGIN_FAILED = 100;
		public static final int ERR_LOGIN_CANCELED = 110;
		public static final int ERR_FETCH_INIT_PARAMS = 130;
	}

	public static String appId = null;
	public static String appKey = null;
	/**
	 * Used until init runs; the four-argument init also passes "1000".
	 */
	public static String channelId = "1000";
	private static Context appContext;
	/**
	 * Filled from the init response; they stay null and 0 until it arrives, or if it does not
	 * succeed.
	 */
	public static String FBID;
	public static int vkId=0;
	
	/**
	 * One listener shared with ContainerActivity, which calls onLoginCanceled, and with logout,
	 * which calls onLogout; each setUserStateListener call replaces it.
	 */
	public static LoginStateListener loginStateListener = null;
	public static PurchaseCallback purchaseCallback = null;

	private static final SDKSettings settings = new SDKSettings();

	/**
	 * Initialize the SDK
	 * 
	 * @param context
	 *            The application context
	 * @param appId
	 *            Your app id
	 * @param appKey
	 *            Your app key
	 * @param channelId
	 *            The channel Id
	 */
	public static void init(Context context, String appId, String appKey,
			String channelId, final InitializeCallback callback) {
		Logger.e(TAG,"GumpSDK " + GumpSDK.getVersion() + " initializing...");
		Logger.e(TAG,"appId="+appId);
		GumpSDK.appId = appId;
		GumpSDK.appKey = appKey;
		GumpSDK.channelId = channelId;
		// Only the application context is stored, so the static field is not tied to the calling
		// component's lifetime.
		GumpSDK.appContext = context.getApplicationContext();
		GumpPreference.getInstance(context).setAppId(appId);
		context.startService(new Intent(context,PushService.class));
		PassportManager.getInstance().initialize();
		sendActiveRecord(GumpSDK.appContext);
		// The parameter request runs off the main thread, and onPostExecute runs on the main
		// thread, so the callback does too.
		new AsyncTask<Void, Void, HttpResponse>() {
			@Override
			protected HttpResponse doInBackground(Void... arg0) {
				return ApiRestClient.createDefaultClient().request(ApiConstants.FACEBOOK_PARAM_PATH)
						.param(ApiConstants.ParamKeys.appIdKey, appId)
						.param(ApiConstants.ParamKeys.appKeyParam, appKey)
						.param("isAndroid", 1)
						.execute();
			}
			
			@Override
			protected void onPostExecute(HttpResponse result) {
				JSONObject json=(JSONObject)result.getParsedBody();
				Logger.debug(TAG, "Init sdk result:"+result.getBody());
				// A body that is not parsed as JSON, or whose code is anything other than 100000,
				// reports ERR_FETCH_INIT_PARAMS. Only the 100000 case fills FBID and vkId and
				// reports OK.
				if(json!=null){
					if(json.optInt(ApiConstants.ParamKeys.codeKey)==100000){
						JSONObject data=json.optJSONObject("data");
						FBID=data.optString("fbId");
						vkId=data.optInt("vkId");
						if(callback!=null){
							callback.initComplete(CODE.OK);
						}
					}else{
						if(callback!=null){
							callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
						}
					}
				}else{
					if(callback!=null){
						callback.initComplete(CODE.ERR_FETCH_INIT_PARAMS);
					}
				}
				super.onPostExecute(result);
			}
			
		}.execute();
	}
	
	/**
	 * Initialize the SDK
	 * 
	 * @param context
	 *            The application context
	 * @param appId
	 *            Your app id
	 * @param appKey
	 *            Your app key
	 */
	public static void init(Context context, String appId, String appKey, final InitializeCallback callback) {
		init(context, appId, appKey, "1000",  callback);
	} 

	public static Context getApplicationContext() {
		return appContext;
	}

	/**
	 * Nothing waits for this thread and the response is only logged, so init returns at once. It
	 * reads the static appId, which init assigns before calling it.
	 */
	private static void sendActiveRecord(final Context ctx) {
		new Thread() {
			@Override
			public void run() {
				ApiRestClient httpClient = ApiRestClient
						.createClient("http://ad.sdkserver.example");
				httpClient.addHandler(new DefaultRequestConfig());
				String url = ApiConstants.RECORD_ACTIVE_PATH;
				HttpResponse response = httpClient
						.request(url)
						.param("timestamp",
								System.currentTimeMillis())
						.param("sdk_app_id", appId)
						.param("event",
								"active")
						.param("device_id",
								DeviceUtil.getDeviceId(ctx))
						.param("sdk_ver", VERSION).execute();
				Logger.debug("basepay", url + "," + response.getBody());
			}
		}.start();
	}

	public static String getVersion() {
		return VERSION;
	}

	public static SDKSettings getSettings() {
		return settings;
	}

	public static final String VERSION = "4.2.1.1";
	public static final int VERSION_CODE = 41;

	/**
	 * Set user listener to gather user state information
	 * 
	 * @param loginStateListener
	 *            The user state listener
	 */
	public static void setUserStateListener(LoginStateListener loginStateListener) {
		GumpSDK.loginStateListener = loginStateListener;
	}

	/**
	 * Show the exchange window or the login view
	 * @param activity
	 * 			 The calling activity
	 */
	public static void start(final Activity activity) {
		// The first call, or any call more than 24 hours after the exchange window last opened,
		// goes through showExchange. Otherwise ContainerActivity opens directly with the stored
		// login type.
		if (GumpPreference.getInstance(activity).shouldShowExchange()) {
			showExchange(activity);
		} else {
			int loginType = GumpPreference.getInstance(activity)
					.getLoginType();
			startContainer(activity, loginType);
		}
	}

	private static void startContainer(Activity activity, int actionType) {
		Intent intent = new Intent(activity, ContainerActivity.class);
		intent.putExtra("action_type", actionType);
		activity.startActivity(intent);
	}

	private static void showExchange(final Activity act) {
		// doInBackground returns the local image path and the download URL. It returns null when
		// the code is not 100000, when either URL is empty or when anything throws. A null result
		// falls back to the login container.
		new NetworkTask<String[]>(act){
			@Override
			protected String[] doInBackground(Void... argv) {
				HttpResponse httpResponse = ApiRestClient
						.createClient("http://ad.sdkserver.example")
						.request(ApiConstants.APP_EXCHANGE_PATH)
						.param("appId", appId)
						.execute();
				try {
					Logger.debug("Gump Exchange", httpResponse.getBody() + "");
					JSONObject resData = (JSONObject) httpResponse.getParsedBody();
					if (resData != null
							&& resData
							.optInt("code") == 100000) {
						String downUrl = resData
								.optJSONObject("data")
								.optJSONObject("app")
								.optString("downloadUrl");
		
						String picUrl = resData.optJSONObject("data")
								.optJSONObject("app").optString("picUrl");
						if (!TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(downUrl)) {
							// The image is downloaded here, off the main thread, because
							// ExchangeWindow only decodes a local file path.
							File bitmap = ImageDownloader.downloadToFile(act,
									picUrl);
							return new String[]{bitmap.getAbsolutePath(),downUrl};
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String[] downInfo) {
				if(downInfo!=null){
					// Stored so that ExchangeWindow.onDestroy can call start again on this
					// activity once the window closes.
					ExchangeWindow.sourceActivity= act;
					Intent intent=new Intent(act,ExchangeWindow.class);
					intent.putExtra("bitmap", downInfo[0]);
					intent.putExtra("downUrl", downInfo[1]);
					act.startActivity(intent);					
				}else {
					int loginType = GumpPreference.getInstance(act)
							.getLoginType();
					startContainer(act, loginType);
				}
				super.onPostExecute(downInfo);
			}		
		}.executeIfNetOk();
	
	}

	public static void logout(Activity context) {
		// Resetting to -1 makes the next start open ContainerActivity with no action, which shows
		// SignInFragment.
		GumpPreference.getInstance(context).setLoginType(-1);
		// The last login type, which stays unchanged, picks which provider session to end; other
		// account types only clear the stored type.
		if(GumpPreference.getInstance(context).getLastLoginType()==GumpPreference.ACCOUNT_TYPE_FB_WEB){
			FbSessionManager.logout(context);
		}else if(GumpPreference.getInstance(context).getLastLoginType()==GumpPreference.ACCOUNT_TYPE_GOOGLE){
			GoogleSessionManager.logout(context);
		}
		if (GumpSDK.loginStateListener != null) {
			GumpSDK.loginStateListener.onLogout();
		}
	}

	/**
	 * Set only by the four-argument pay; the three-argument pay and iap leave any earlier value in
	 * place.
	 */
	public static String productId = null;

	/**
	 * Show payment view
	 * 
	 * @param context
	 *            The application context
	 * @param payInfo
	 *            Payment information
	 * @param productId
	 *            The product Id
	 * @param purchaseCallback
	 *            The user listener used for callback
	 */
	public static void pay(Activity context, Bundle payInfo, String productId,
			PurchaseCallback purchaseCallback) {
		GumpSDK.productId = productId;
		pay(context, payInfo, purchaseCallback);
	}

	/**
	 * Show payment view
	 * 
	 * @param context
	 *            The application context
	 * @param payInfo
	 *            Payment information
	 * @param purchaseCallback
	 *            The user listener used for callback
	 */
	public static void pay(Activity context, Bundle payInfo,
			PurchaseCallback purchaseCallback) {
		// This replaces any earlier callback, so only the most recent pay or iap call gets the
		// result.
		GumpSDK.purchaseCallback = purchaseCallback;

		GumpPreference.getInstance(context).getLoginType();
		// PaymentActivity gets inflateView true here and false from iap, with payInfo under the
		// same key.
		Intent intent = new Intent(context, PaymentActivity.class);
		/* inflateView : whether need to inflate an view for payment or not */
		intent.putExtra("inflateView", true);
		intent.putExtra(ApiConstants.ParamKeys.payInfoKey, payInfo);
		context.startActivity(intent);
	}

	/**
	 * Start IAP View
	 * 
	 * @param context
	 *            The application context
	 * @param payInfo
	 *            The payment information
	 * @param purchaseCallback
	 *            The user listener used for callback
	 */
	public static void iap(Activity context, Bundle payInfo,
			PurchaseCallback purchaseCallback) {
		GumpSDK.purchaseCallback = purchaseCallback;

		Intent intent = new Intent(context, PaymentActivity.class);
		/* inflateView : whether need to inflate an view for payment or not */
		intent.putExtra("inflateView", false);
		intent.putExtra(ApiConstants.ParamKeys.payInfoKey, payInfo);
		context.startActivity(intent);
	}

}
