/*
 * Builds an auto-cancelling notification for a push message, using the app's own icon and the
 * message's title and text.
 */
package com.g.root.util;

import android.app.Notification;
import android.content.Context;

import com.g.root.bean.PushMessage;

public class NotificationBuilder {

	public Notification build(Context context, PushMessage message) {
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(message.title)
				.setContentText(message.text)
				.setAutoCancel(true)
				.build();
	}
}
