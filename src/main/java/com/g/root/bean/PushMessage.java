/*
 * Plain holder for one push message, filled field by field by PushMessageStore from the server's
 * JSON.
 */
package com.g.root.bean;

public class PushMessage {
	public int id;
	/** How long to wait before the next poll, in ms */
	public long pollInterval;
	public String title;
	public String text;
}
