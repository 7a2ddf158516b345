/*
 * Tests both payment paths from a signed-in game. signedInGame creates a guest directly on the
 * server and passes its user id and session key to Sprites.onLoginSuccess, which skips the sign-in
 * screen. The web path checks the URL that PaymentActivity loads, and checks that a result from
 * the page's "sdk" JavaScript bridge reaches the game and closes the screen. A view link carrying
 * an order id opens the result page instead. The Google Play path relies on IabHelper answering
 * unpaid until setPaid, then checks that the server recorded the order as paid.
 */
package com.g.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.g.root.web.JSPay;
import com.zalvitec.kenan.Sprites;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import conan.detective.gumptech.R;

public class PaymentTest extends StandInTestBase {
	private Sprites sprites;

	/** The game, signed in as a new guest */
	private void signedInGame() throws Exception {
		// The server registers a guest for any non-empty deviceId, so "d1" is enough.
		JSONObject guest = (JSONObject) ApiRestClient.createDefaultClient().request(ApiConstants.QUICK_REG_PATH)
				.param("appId", "10003").param("deviceId", "d1").execute().getParsedBody();
		GumpPreference.getInstance(RuntimeEnvironment.getApplication()).setShowExchangeTime(System.currentTimeMillis());
		sprites = Robolectric.buildActivity(Sprites.class).setup().get();
		// The sign-in screen that init opens is set up but left untouched, because onLoginSuccess
		// below signs in directly.
		next(ContainerActivity.class);
		Bundle info = new Bundle();
		info.putString(ContainerActivity.KEY_USER_ID, guest.getJSONObject("data").getString("userId"));
		info.putString(ContainerActivity.KEY_SESSION_KEY, guest.getJSONObject("data").getString("sessionKey"));
		sprites.onLoginSuccess(info);
	}

	private String status() {
		return ((TextView) sprites.findViewById(R.id.sdk_status)).getText().toString();
	}

	@Test
	public void payLoadsThePageAndTheBridgeReportsThePurchase() throws Exception {
		signedInGame();
		sprites.findViewById(R.id.btn_pay).performClick();
		PaymentActivity payment = next(PaymentActivity.class).get();
		WebView web = payment.findViewById(R.id.payment_web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://index.nimbus.example/v3/wide/p/index.do?appId=10003&appKey=kenan-key"));
		// Parameters are form-encoded, so the spaces in "60 clues" and "chapter 1" become "+", and
		// 0.99f is written as 0.99.
		assertTrue(url, url.contains("&product=60+clues&extraInfo=chapter+1&") && url.contains("&amount=0.99&"));

		((JSPay) shadowOf(web).getJavascriptInterface("sdk")).payResult(100000, "W42", "");
		assertEquals("paid: order W42", status());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void resultLinkLoadsTheResultPage() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sdk.nimbus.example/W42"));
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, link).setup().get();
		assertEquals("https://index.nimbus.example/v3/p/result.do?oid=W42",
				shadowOf((WebView) payment.findViewById(R.id.payment_web)).getLastLoadedUrl());
	}

	@Test
	public void googlePlayUnpaidIsCanceledAndPaidIsVerified() throws Exception {
		signedInGame();
		sprites.findViewById(R.id.btn_iap).performClick();
		ActivityController<PaymentActivity> unpaid = next(PaymentActivity.class);
		// setPaid has not been called yet, so IabHelper answers the purchase flow as canceled at
		// once.
		waitFor(() -> status().equals("payment canceled"));
		assertTrue(unpaid.get().isFinishing());
		unpaid.pause().stop().destroy();

		// setPaid covers one purchase flow only. The order id shown afterwards must be one that
		// the server marked paid after its Google Play check.
		IabHelper.setPaid("clues_60");
		sprites.findViewById(R.id.btn_iap).performClick();
		next(PaymentActivity.class);
		waitFor(() -> status().startsWith("paid: order "));
		assertTrue(server.paidOrders.contains(status().substring("paid: order ".length())));
	}
}
