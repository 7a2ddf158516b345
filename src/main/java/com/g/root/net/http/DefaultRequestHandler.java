/*
 * Request handler run before sending. Each of the client's headers becomes one request property
 * whose values are joined with commas, e.g. {"a","b"} becomes "a,b". Accept-Encoding is set only
 * when encodings were given.
 */
package com.g.root.net.http;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Puts the client's headers and accepted encodings onto the connection.
 */
public class DefaultRequestHandler extends RestClient.Handler {
	@Override
	public void onRequest(RestClient client, HttpURLConnection connection) {
		for (Map.Entry<String, Object[]> header : client.headers.entrySet()) {
			connection.setRequestProperty(header.getKey(), TextUtils.join(",", header.getValue()));
		}
		if (client.acceptEncodings != null) {
			connection.setRequestProperty("Accept-Encoding", TextUtils.join(",", client.acceptEncodings));
		}
	}
}
