/*
 * Two client options, which RestClient stores through setOption and setOptions.
 */
package com.g.root.net.http;

public enum ClientOption {
	DEFAULT, PRIMARY
}
