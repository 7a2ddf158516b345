/*
 * Each version prints as a slash followed by its lowercased name, e.g. V3 prints as "/v3".
 */
package com.g.root;

/**
 * The payment page's version; its string is the page's path prefix.
 */
public enum PaymentVersion {
	V2, V3;

	@Override
	public String toString() {
		return "/" + name().toLowerCase();
	}
}
