/*
 * Checks the promotion window that opens when the game starts. Setting up Sprites leads to
 * ExchangeWindow, whose image must hold the bitmap fetched from GameWebService. Tapping the image
 * opens the download page for app 10003 and this device in a view intent, and finishes the window.
 * The sign-in screen then follows, and the saved preference no longer asks for the promotion.
 */
package com.g.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.g.root.util.DeviceUtil;
import com.zalvitec.kenan.Sprites;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import conan.detective.gumptech.R;

public class ExchangeWindowTest extends StandInTestBase {

	@Test
	public void startShowsThePromotionOnceThenSignIn() throws Exception {
		Robolectric.buildActivity(Sprites.class).setup();
		ActivityController<ExchangeWindow> window = next(ExchangeWindow.class);
		ImageView picture = window.get().findViewById(R.id.web);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
		// 320 is the width of the PNG that GameWebService draws for the promotion.
		assertEquals(320, picture.getDrawable().getIntrinsicWidth());

		picture.performClick();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://ad.sdkserver.example/down.do?appId=10003&deviceId="
				+ DeviceUtil.getDeviceId(window.get()), download.getDataString());
		assertTrue(window.get().isFinishing());
		window.pause().stop().destroy();
		next(ContainerActivity.class);
		assertTrue(!GumpPreference.getInstance(window.get()).shouldShowExchange());
	}
}
