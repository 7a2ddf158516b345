/*
 * Builds preconfigured REST clients for the web service and caches an encoded device description.
 * createDefaultClient picks the host from the debug setting and passes it to createClient.
 * createClient attaches the default request and response handlers, the client options, gzip
 * encoding and an SDK version header before returning the client.
 */
package com.g.root;

import android.content.Context;
import android.util.Base64;

import com.g.root.net.http.ClientOption;
import com.g.root.net.http.DefaultRequestHandler;
import com.g.root.net.http.DefaultResponseHandler;
import com.g.root.net.http.RestClient;
import com.g.root.util.DeviceUtil;
import com.g.root.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web service connector
 */
public class ApiRestClient extends RestClient{
	/**
	 * This field is shared by all callers. createDefaultClient switches it to the development host
	 * when debug is on, and nothing in this class switches it back.
	 */
	public static String baseUrl = ApiConstants.INDEX_BASE_URL;
	private static String cachedDeviceInfo = "";

	protected ApiRestClient(String baseUri) {
		super(baseUri);
	}

	/**
	 * Create REST client with default base url
	 */
	public static ApiRestClient createDefaultClient() {
		if (GumpSDK.getSettings().isDebug()) {
			baseUrl = ApiConstants.DEV_BASE_URL;
		}
		Logger.log("DefaultRestclient", "baseUri:" + baseUrl);
		return createClient(baseUrl);
	}

	/**
	 * Create REST client using given baseUri
	 * 
	 * @param baseUri Base URI
	 */
	public static ApiRestClient createClient(String baseUri) {
		ApiRestClient client = new ApiRestClient(baseUri);
        client.initialized = true;
		client.addHandler(new DefaultRequestHandler());
		client.addHandler(new DefaultResponseHandler());
		client.setOption(ClientOption.DEFAULT);
		client.setOptions(new ClientOption[] { ClientOption.PRIMARY });
		client.setAcceptEncodings(new String[] { "gzip" });
		client.addHeader("X-SDK-VER", new Object[] { GumpSDK.VERSION });
		return client;
	}

	public static String getDeviceInfo(Context context) {
		// The cache counts as unset when it is null or has zero length. A JSONException therefore
		// leaves it unset, and the next call retries the build.
		if (cachedDeviceInfo == null || cachedDeviceInfo.length() <= 0) {
			JSONObject deviceJsonObject = new JSONObject();
			try {
				deviceJsonObject.put("androidId",
						DeviceUtil.getAndroidId(context));
				deviceJsonObject.put("deviceId",
						DeviceUtil.getDeviceId(context));
				// NO_WRAP keeps the Base64 output on a single line with no newline characters.
				cachedDeviceInfo = Base64.encodeToString(
						deviceJsonObject.toString().getBytes(),
						Base64.NO_WRAP);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cachedDeviceInfo;
	}

}
