/*
 * Shared base for the Robolectric tests. Before each test, it points the JVM's http and https
 * proxies at a single GameWebService kept for the whole run, trusts that server's certificate,
 * clears the GumpPreference singleton, and resets the SDK's app id, key and settings. waitFor and
 * next let a test wait for work done on the main looper or on other threads, and open the activity
 * the app last started.
 */
package com.g.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.g.root.passport.fb.FBAccessToken;
import com.g.root.passport.google.GoogleAccountManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.GameWebService;

/**
 * Runs each test against the stand-in web service, with the SDK's saved state cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	/**
	 * The field is static, so one server and its accounts, orders and events serve every test in
	 * the run. Tests must not assume the server is empty.
	 */
	protected static GameWebService server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = GameWebService.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
		// Makes HttpsURLConnection accept the certificate the server generated at start, which no
		// default trust store holds.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
		// Clears the cached GumpPreference singleton by reflection. This depends on the private
		// field being named "instance".
		Field instance = GumpPreference.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GumpSDK.appId = "10003";
		GumpSDK.appKey = "kenan-key";
		SDKSettings.enableDebugLogging(false);
		GumpSDK.getSettings().setDebugToast(false);
		GumpSDK.getSettings().setVKEnable(false);
		GumpSDK.getSettings().setFBEnable(true);
		GumpSDK.getSettings().setLogoShow(false);
		// Reloads the saved Facebook and Google tokens so that the in-memory tokens match this
		// test's storage.
		FBAccessToken.load(RuntimeEnvironment.getApplication(), FBAccessToken.FB);
		FBAccessToken.load(RuntimeEnvironment.getApplication(), GoogleAccountManager.GOOGLE);
	}

	/** Runs the main looper until the value is there (not null, not false) */
	public static <T> T waitFor(Callable<T> value) throws Exception {
		// Polls every 10 ms for up to 10 s and runs the main looper before each check so that
		// posted callbacks happen. A null or Boolean.FALSE keeps waiting, while any other value,
		// such as a View or true, is returned.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
		}
		// fail throws, so the return below is never reached and exists only to satisfy the
		// compiler.
		fail("timed out");
		return null;
	}

	/** Starts the activity that the app started last, as Android would */
	public static <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call to next
		// takes the following started activity.
		Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}
}
