/*
 * Filled by RestClient.execute and its handlers. A field stays null when its step fails, and
 * status stays 0 when no answer came.
 */
package com.g.root.net.http;

/**
 * What the web service answered: the status, the body and the body parsed as JSON.
 */
public class HttpResponse {
	int status;
	String contentEncoding;
	byte[] raw;
	String body;
	Object parsedBody;

	public String getBody() {
		return body;
	}

	public Object getParsedBody() {
		return parsedBody;
	}
}
