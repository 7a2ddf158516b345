/*
 * Keeps a sticky background service that periodically turns stored push messages into system
 * notifications. pollTask runs once on the single-thread scheduler and reschedules itself at the
 * end of each run, so each delay counts from when the previous run finished; onDestroy cancels any
 * pending run. Each notification that is shown records its message id in preferences and sends an
 * acknowledgement ping on its own thread.
 */
package com.g.root;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.g.root.bean.PushMessage;
import com.g.root.data.PushMessageStore;
import com.g.root.net.http.DefaultRequestConfig;
import com.g.root.net.http.HttpResponse;
import com.g.root.util.DeviceUtil;
import com.g.root.util.Logger;
import com.g.root.util.NotificationBuilder;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service{

	private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private NotificationManager notificationManager;
	/**
	 * Starts at 15 minutes (1000*60*15 = 900000 ms). Each run sets it from the messages it loaded,
	 * so the last message in the list decides the next delay.
	 */
	private long pollIntervalMs = 1000*60*15;
	
	@Override
	public void onCreate() {
		super.onCreate();
		scheduler.schedule(pollTask, pollIntervalMs, TimeUnit.MILLISECONDS);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		scheduler.shutdownNow();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, and polling
		// then restarts from onCreate.
		return Service.START_STICKY;
	}

	TimerTask pollTask = new TimerTask() {
		@Override
		public void run() {
			List<PushMessage> msgList = new PushMessageStore(getApplicationContext()).loadMessages();
			if (msgList != null) {
				NotificationBuilder notificationBuilder = new NotificationBuilder();
				Notification notification = null;
				for (PushMessage pushMessage : msgList) {
					pollIntervalMs = pushMessage.pollInterval;
					notification = notificationBuilder.build(getApplicationContext(), pushMessage);
					if (notification != null) {
						try {
							// Notification ids are the message id plus one, so message 7 posts id
							// 8. Posting with the same id replaces an earlier notification.
							notificationManager.notify(pushMessage.id + 1, notification);
							GumpPreference.getInstance(getApplicationContext()).addPushId("" + pushMessage.id);
							sendPushAck();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			scheduler.schedule(pollTask, pollIntervalMs, TimeUnit.MILLISECONDS);
		}
	};

	private void sendPushAck() {
		new Thread() {
			@Override
			public void run() {
				ApiRestClient client = ApiRestClient.createClient(ApiConstants.PB_BASE_URL);
				client.addHandler(new DefaultRequestConfig());
				HttpResponse httpResponse = client.request(ApiConstants.PING_PATH)
				.param("sdk_app_id", GumpSDK.appId)
				.param("event", "push_ack")
				.param("device_id", DeviceUtil.getDeviceId(getApplicationContext()))
				.execute();
				Logger.log("Nimbus PushService", ApiConstants.PING_PATH+","+httpResponse.getBody());
			}
		}.start();
	}
}
