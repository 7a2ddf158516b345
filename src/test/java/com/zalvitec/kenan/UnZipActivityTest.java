/*
 * Tests UnZipActivity, the launch screen that unpacks the OBB. When the OBB is present, it shows
 * its progress bar, extracts each entry under files/upd, saves CurrentVersion 1.0.3 and starts
 * Sprites. Launched again with the OBB gone, it keeps the bar hidden and still opens Sprites. With
 * no OBB and no earlier unpack, it opens nothing. An entry named with ../ makes unzipFiles throw
 * without writing outside the target.
 */
package com.zalvitec.kenan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ProgressBar;

import com.g.root.StandInTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class UnZipActivityTest extends StandInTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mountStorage() {
		// Adds an external storage dir before each test, because getObbDir points into external
		// storage.
		ShadowEnvironment.addExternalDir("sdcard");
	}

	/**
	 * Writes one entry per name. Names ending in "/" become empty directory entries, and the
	 * others hold "data of " plus their own name, which the test reads back.
	 */
	static void zip(File file, String... entries) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				out.write(entry.endsWith("/") ? new byte[0] : ("data of " + entry).getBytes());
			}
		}
	}

	private UnZipActivity launch() {
		UnZipActivity activity = Robolectric.buildActivity(UnZipActivity.class).setup().get();
		// Runs 1.5 s of main-looper time so the activity's delayed steps can happen before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return activity;
	}

	/** Sprites is not set up here: its SDK init would start screens of its own */
	private void opensSprites() throws Exception {
		assertEquals(Sprites.class.getName(),
				waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
	}

	@Test
	public void launchUnpacksTheObbOnceThenOpensSprites() throws Exception {
		File obb = new File(app.getObbDir(), "main.10003.conan.detective.gumptech.obb");
		zip(obb, "scenes/", "scenes/intro.txt", "music/act1/theme.txt");
		assertEquals(ProgressBar.VISIBLE, launch().zipBar.getVisibility());
		opensSprites();
		assertEquals("data of scenes/intro.txt",
				new String(Files.readAllBytes(new File(app.getFilesDir(), "upd/scenes/intro.txt").toPath())));
		assertTrue(new File(app.getFilesDir(), "upd/music/act1/theme.txt").exists());
		assertEquals("1.0.3", app.getSharedPreferences("kenan", 0).getString("CurrentVersion", null));

		// With the OBB deleted, the second launch can only open Sprites if it does not need to
		// unpack again.
		obb.delete();
		assertEquals(ProgressBar.INVISIBLE, launch().zipBar.getVisibility());
		opensSprites();
	}

	@Test
	public void missingObbOpensNothingAndAnEntryOutsideIsRefused() throws Exception {
		UnZipActivity activity = launch();
		assertNull(shadowOf(app).getNextStartedActivity());
		File evil = new File(app.getCacheDir(), "evil.obb");
		zip(evil, "../evil.txt");
		String target = app.getFilesDir() + "/upd";
		// unzipFiles is called directly on a zip in the cache dir, so the path check runs without
		// the activity's own OBB lookup.
		assertThrows(IOException.class, () -> activity.unzipFiles(evil, target));
		assertFalse(new File(app.getFilesDir(), "evil.txt").exists());
	}
}
