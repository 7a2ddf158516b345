/*
 * Walks through sign-in. Each test opens Sprites, whose init starts ContainerActivity, then acts
 * on that screen and reads the result from Sprites' status line. The tests cover a guest sign-in
 * followed by a silent second sign-in, email sign-in with a wrong and then a right password, a
 * sign-in screen shaped by the VK, Facebook and logo settings, and a Facebook web sign-in
 * triggered by an expired token and followed by logout. Accounts persist in the one GameWebService
 * that StandInTestBase keeps across tests.
 */
package com.g.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.g.root.passport.fb.FBAccessToken;
import com.zalvitec.kenan.Sprites;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import conan.detective.gumptech.R;

public class PassportTest extends StandInTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private Sprites sprites;

	private ActivityController<ContainerActivity> startGame() throws Exception {
		// Marking the promotion as just shown skips ExchangeWindow, so the next started activity
		// is ContainerActivity. next() asserts exactly that class.
		GumpPreference.getInstance(app).setShowExchangeTime(System.currentTimeMillis());
		sprites = Robolectric.buildActivity(Sprites.class).setup().get();
		return next(ContainerActivity.class);
	}

	private String status() {
		return ((TextView) sprites.findViewById(R.id.sdk_status)).getText().toString();
	}

	@Test
	public void guestSignsInThenAgainWithTheSavedAccount() throws Exception {
		ActivityController<ContainerActivity> container = startGame();
		// A volume key goes to the sign-in screen's onKeyDown. The check is that this key press
		// does not report a cancel to the game.
		container.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(status().equals("sign-in canceled"));
		waitFor(() -> container.get().<View>findViewById(R.id.sign_guest)).performClick();
		// Server user ids are 1000 plus the number of accounts, so the id starts with 1 while
		// there are fewer than 9000 accounts.
		waitFor(() -> status().startsWith("signed in: user 1"));
		String signedIn = status();
		assertTrue(container.get().isFinishing());
		assertEquals(GumpPreference.ACCOUNT_TYPE_QUICK_REG, GumpPreference.getInstance(app).getLoginType());

		// With the quick-registration login type saved, a second sign-in finishes
		// ContainerActivity without any tap and reports the same user.
		sprites.findViewById(R.id.btn_login).performClick();
		ActivityController<ContainerActivity> again = next(ContainerActivity.class);
		waitFor(() -> again.get().isFinishing());
		assertEquals(signedIn, status());
	}

	@Test
	public void emailSignInRefusesAWrongPassword() throws Exception {
		// Creates the email account on the server first, so the sign-in below has an account to
		// find.
		ApiRestClient.createDefaultClient().request(ApiConstants.EMAIL_REG_PATH).param("appId", "10003")
				.param("email", "player@example.com").param("passwd", "secret").execute();
		ActivityController<ContainerActivity> container = startGame();
		waitFor(() -> container.get().<View>findViewById(R.id.sign_email)).performClick();
		// The email dialog is the fragment tagged "loging", and its view holds the email and
		// password fields.
		Fragment dialog = waitFor(() -> container.get().getSupportFragmentManager().findFragmentByTag("loging"));
		((TextView) dialog.getView().findViewById(R.id.email)).setText("player@example.com");
		((TextView) dialog.getView().findViewById(R.id.passwd)).setText("wrong");
		dialog.getView().findViewById(R.id.login_email).performClick();
		// The server's refusal text comes back as a toast, and the screen stays open for another
		// try.
		waitFor(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(container.get().isFinishing());

		((TextView) dialog.getView().findViewById(R.id.passwd)).setText("secret");
		dialog.getView().findViewById(R.id.login_email).performClick();
		waitFor(() -> container.get().isFinishing());
		assertTrue(status().startsWith("signed in: user "));
	}

	@Test
	public void signInScreenFollowsTheSettingsAndVkSignsIn() throws Exception {
		// These settings override the defaults that StandInTestBase applies before every test: VK
		// off, Facebook on and logo hidden.
		GumpSDK.getSettings().setVKEnable(true);
		GumpSDK.getSettings().setFBEnable(false);
		GumpSDK.getSettings().setLogoShow(true);
		ActivityController<ContainerActivity> container = startGame();
		View vk = waitFor(() -> container.get().<View>findViewById(R.id.sign_vk));
		assertEquals(View.GONE, container.get().findViewById(R.id.sign_fb).getVisibility());
		assertEquals(View.VISIBLE, container.get().findViewById(R.id.sign_logo).getVisibility());
		vk.performClick();
		waitFor(() -> status().startsWith("signed in: user "));
		assertEquals(GumpPreference.ACCOUNT_TYPE_VK, GumpPreference.getInstance(app).getLoginType());
	}

	@Test
	public void expiredFacebookTokenSignsInOnTheWebThenLogoutShowsSignIn() throws Exception {
		// The saved token "old" is the expired one named in the test. With the Facebook web login
		// type saved as both current and last, starting the game opens the token refresh fragment
		// and then a browser on the Facebook web sign-in page.
		FBAccessToken.save(app, FBAccessToken.FB, new FBAccessToken("old", 1));
		GumpPreference.getInstance(app).setLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
		GumpPreference.getInstance(app).setLastLoginType(GumpPreference.ACCOUNT_TYPE_FB_WEB);
		ActivityController<ContainerActivity> container = startGame();
		waitFor(() -> container.get().getSupportFragmentManager().findFragmentByTag("fb_token_refresh"));
		Intent browser = waitFor(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().contains("/facebook2/login.do?appId=10003&deviceId="));

		// Loading the page as the browser would makes the server record this device as signed in
		// on the web. Pausing and resuming the screen, as on return from the browser, lets the SDK
		// check the sign-in and get a token that lasts an hour.
		new URL(browser.getDataString()).openStream().close();
		container.pause().resume();
		waitFor(() -> status().startsWith("signed in: user "));
		assertFalse(FBAccessToken.getCurrentAccessToken().isExpired());

		// Logout clears the current Facebook token, so the next login shows the full sign-in
		// screen with the guest button instead of signing in silently.
		sprites.findViewById(R.id.btn_logout).performClick();
		assertEquals("logged out", status());
		assertNull(FBAccessToken.getCurrentAccessToken());
		sprites.findViewById(R.id.btn_login).performClick();
		ActivityController<ContainerActivity> signIn = next(ContainerActivity.class);
		waitFor(() -> signIn.get().findViewById(R.id.sign_guest));
	}
}
