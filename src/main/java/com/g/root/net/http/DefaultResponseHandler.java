/*
 * Response handler that turns the raw bytes into body text and a parsed JSON value.
 */
package com.g.root.net.http;

import org.json.JSONTokener;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a gzip body and parses it as JSON into the parsed body.
 */
public class DefaultResponseHandler extends RestClient.Handler {
	@Override
	public void onResponse(HttpResponse response) throws Exception {
		byte[] bytes = response.raw;
		if ("gzip".equalsIgnoreCase(response.contentEncoding)) {
			// Only a gzip content encoding is unpacked; any other encoding is decoded as it
			// stands.
			bytes = RestClient.readAll(new GZIPInputStream(new ByteArrayInputStream(bytes)));
		}
		response.body = new String(bytes, "UTF-8");
		// An empty or non-JSON body throws here; execute catches it, and the parsed body stays
		// null.
		response.parsedBody = new JSONTokener(response.body).nextValue();
	}
}
