/*
 * Builds a GET URL from the base uri, a path and appended query params, opens it, and runs every
 * added Handler in the order added: all onRequest calls happen before sending and all onResponse
 * calls after the bytes are read. execute catches every exception, logs it, and returns the
 * response as filled so far. request resets the path, so the order is request, then param calls,
 * then execute; calling request again reuses the client.
 */
package com.g.root.net.http;

import com.g.root.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET client of the web service: a base uri, a path and URL-encoded params.
 */
public class RestClient {

	/** One step of {@link #execute()}: before the request is sent, or after the answer came. */
	public static class Handler {
		public void onRequest(RestClient client, HttpURLConnection connection) {
		}

		public void onResponse(HttpResponse response) throws Exception {
		}
	}

	protected boolean initialized;
	private final String baseUri;
	private final StringBuilder path = new StringBuilder();
	private final List<Handler> handlers = new ArrayList<Handler>();
	/**
	 * Package-visible so DefaultRequestHandler can read them; insertion order is kept, and adding
	 * a name again replaces its values.
	 */
	final Map<String, Object[]> headers = new LinkedHashMap<String, Object[]>();
	String[] acceptEncodings;
	ClientOption option;
	ClientOption[] options;

	public RestClient(String baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * Clears any earlier path and params and adds a leading slash when one is missing, e.g.
	 * "user/login" becomes "/user/login".
	 */
	public RestClient request(String path) {
		this.path.setLength(0);
		this.path.append(path.startsWith("/") ? "" : "/").append(path);
		return this;
	}

	/**
	 * The first param gets '?' and later ones '&', as does a path that already contains '?'. Keys
	 * and values are URL-encoded, and a null value is sent as the text "null".
	 */
	public RestClient param(String key, Object value) {
		path.append(path.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(key))
				.append('=').append(URLEncoder.encode(String.valueOf(value)));
		return this;
	}

	public void addHandler(Handler handler) {
		handlers.add(handler);
	}

	public void addHeader(String name, Object[] values) {
		headers.put(name, values);
	}

	public void setAcceptEncodings(String[] encodings) {
		acceptEncodings = encodings;
	}

	public void setOption(ClientOption option) {
		this.option = option;
	}

	public void setOptions(ClientOption[] options) {
		this.options = options;
	}

	/** Sends the request; on failure the response has no body. */
	public HttpResponse execute() {
		HttpResponse response = new HttpResponse();
		try {
			// Without handlers, the connection keeps HttpURLConnection's defaults; no method is
			// set, so it is a GET.
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUri + path).openConnection();
			for (Handler handler : handlers) {
				handler.onRequest(this, connection);
			}
			// getResponseCode sends the request, so every onRequest must already have run.
			response.status = connection.getResponseCode();
			response.contentEncoding = connection.getContentEncoding();
			// Status 400 and above is read from the error stream, which may be null; readAll then
			// returns an empty array.
			response.raw = readAll(response.status < 400 ? connection.getInputStream() : connection.getErrorStream());
			// Runs for error statuses too, so a JSON error body is still parsed.
			for (Handler handler : handlers) {
				handler.onResponse(response);
			}
		} catch (Exception e) {
			Logger.e("RestClient", baseUri + path + " failed: " + e);
		}
		return response;
	}

	/**
	 * Reads until end of stream and does not close the stream.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; in != null && (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
