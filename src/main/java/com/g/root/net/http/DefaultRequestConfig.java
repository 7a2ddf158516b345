/*
 * Request handler that caps the connection wait at 15 seconds and the read wait at 30 seconds.
 */
package com.g.root.net.http;

import java.net.HttpURLConnection;

/**
 * Sets the connect and read timeouts.
 */
public class DefaultRequestConfig extends RestClient.Handler {
	@Override
	public void onRequest(RestClient client, HttpURLConnection connection) {
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
	}
}
