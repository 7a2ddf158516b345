/*
 * Drives the app by hand from the command line. It copies the given OBB into the app's OBB folder,
 * starts the launcher activity, and then loops, printing the visible texts and image id names of
 * the top screen whenever they change. The screens deque follows the back stack: each started
 * intent pushes an activity, and finishing activities are popped and destroyed. A tap from the
 * list happens only after a pass that opened and closed nothing, so each tap acts on a settled
 * screen. The loop ends when nothing changes and no taps are left.
 */
package com.zalvitec.kenan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.g.root.StandInTestBase;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start, the host's part: launches the app under Robolectric as Android would, against the stand-in
 * web service, with the OBB given as -Dobb=FILE; then taps the views named in -Dtap=id,id,… in turn and
 * prints each screen that opens. Run: mvn -q test -Dtest=Launch -Dobb=FILE [-Dtap=close,sign_guest]
 */
public class Launch extends StandInTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	private String shown;

	@Test
	public void run() throws Exception {
		ShadowEnvironment.addExternalDir("sdcard");
		// Names the file as Android's expansion-file form main.<versionCode>.<package>.obb, with
		// 10003 in the version place.
		Files.copy(new File(System.getProperty("obb")).toPath(),
				new File(app.getObbDir(), "main.10003.conan.detective.gumptech.obb").toPath());
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Runs 1.5 s of main-looper time so the launch screen's delayed work happens before the
		// loop starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		String tap = System.getProperty("tap", "");
		List<String> taps = new ArrayList<>(tap.isEmpty() ? List.of() : Arrays.asList(tap.split(",")));
		for (boolean changed = true; changed || !taps.isEmpty();) {
			show();
			Intent next = null;
			// Waits up to about 3 s, as 300 checks 10 ms apart, for the app to start another
			// screen.
			for (int i = 0; i < 300 && next == null; i++, Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(app).getNextStartedActivity();
			}
			changed = next != null;
			if (next != null) {
				open(next);
			}
			// Every finishing screen is destroyed. Setting changed makes the loop run again to
			// pick up any screen these closings start.
			for (; screens.peek().get().isFinishing(); changed = true) {
				screens.pop().pause().stop().destroy();
			}
			show();
			if (!changed && !taps.isEmpty()) {
				System.out.println("-- tap " + taps.get(0));
				// A tap name is an id's resource entry name in the app's package, such as
				// sign_guest. Each name is used once, in order.
				screens.peek().get().findViewById(app.getResources().getIdentifier(taps.remove(0), "id",
						app.getPackageName())).performClick();
				changed = true;
			}
		}
	}

	private void show() {
		StringBuilder texts = new StringBuilder("== " + screens.peek().get().getClass().getSimpleName() + ":");
		collect(screens.peek().get().getWindow().getDecorView(), texts);
		// Prints only when the text differs from the last print, so a screen that has not changed
		// is not repeated.
		if (!texts.toString().equals(shown)) {
			System.out.println(shown = texts.toString());
		}
	}

	private void open(Intent intent) throws Exception {
		// An intent without a component, such as a view link for a browser, is printed as its
		// action and data instead of being opened.
		if (intent.getComponent() == null) {
			System.out.println("-- " + intent.getAction() + " " + intent.getDataString());
			return;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		screens.push(Robolectric.buildActivity(type, intent).setup());
	}

	private void collect(View view, StringBuilder texts) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() > 0) {
			texts.append(" <").append(app.getResources().getResourceEntryName(view.getId())).append('>');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
