/*
 * Covers GumpSDK.init. Through Sprites, it expects the status "init OK", the Facebook and VK ids
 * that GameWebService derives from app id 10003, an "active" event for this device, and
 * PushService started. A wrong key gives ERR_FETCH_INIT_PARAMS, and so does an unreachable https
 * proxy. With debug toasts on, the raw init result appears as a toast.
 */
package com.g.root;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.g.root.util.DeviceUtil;
import com.zalvitec.kenan.Sprites;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import conan.detective.gumptech.R;

public class GumpSDKTest extends StandInTestBase {

	@Test
	public void gameInitsTheSdkAndRecordsTheDevice() throws Exception {
		Sprites sprites = Robolectric.buildActivity(Sprites.class).setup().get();
		TextView status = sprites.findViewById(R.id.sdk_status);
		waitFor(() -> status.getText().toString().equals("init OK"));
		assertEquals("fb10003", GumpSDK.FBID);
		// 5103 is 5100 plus 10003 % 100, which is 3, as the server computes vkId.
		assertEquals(5103, GumpSDK.vkId);
		String device = DeviceUtil.getDeviceId(sprites);
		waitFor(() -> server.events.contains("active:" + device));
		assertEquals(PushService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void initFailsWithAWrongKeyOrNoServer() throws Exception {
		AtomicInteger code = new AtomicInteger(-1);
		GumpSDK.init(RuntimeEnvironment.getApplication(), "10003", "wrong", code::set);
		waitFor(() -> code.get() == GumpSDK.CODE.ERR_FETCH_INIT_PARAMS);
		code.set(-1);
		// Sends https through port 1, where the test server is not listening. StandInTestBase sets
		// the real port again before the next test.
		System.setProperty("https.proxyPort", "1");
		GumpSDK.init(RuntimeEnvironment.getApplication(), "10003", "kenan-key", code::set);
		waitFor(() -> code.get() == GumpSDK.CODE.ERR_FETCH_INIT_PARAMS);
	}

	@Test
	public void debugLinesShowAsToastsWhileDebugToastIsOn() throws Exception {
		SDKSettings.enableDebugLogging(true);
		GumpSDK.getSettings().setDebugToast(true);
		GumpSDK.init(RuntimeEnvironment.getApplication(), "10003", "kenan-key", null);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Init sdk result:{\"code\":100000"));
	}
}
