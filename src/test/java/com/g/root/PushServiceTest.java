/*
 * Checks that PushService shows each server message once. After one poll, the notification manager
 * holds one notification, the message id is saved in the push-id list, and the device sends a push
 * acknowledgement. A second poll over the same queued message adds nothing.
 */
package com.g.root;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.g.root.util.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushServiceTest extends StandInTestBase {

	@Test
	public void pollPostsEachNewMessageOnce() throws Exception {
		server.push(7, "New case", "A locked room awaits");
		PushService service = Robolectric.buildService(PushService.class).create().get();
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		service.pollTask.run();
		assertEquals(1, shadowOf(manager).size());
		// Message 7 is expected under notification id 8. Its id is stored as ",7", with a comma
		// before each id.
		Notification notification = shadowOf(manager).getNotification(8);
		assertEquals("New case", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(",7", GumpPreference.getInstance(service).getPushIds());
		waitFor(() -> server.events.contains("push_ack:" + DeviceUtil.getDeviceId(service)));

		service.pollTask.run();
		assertEquals(1, shadowOf(manager).size());
	}
}
