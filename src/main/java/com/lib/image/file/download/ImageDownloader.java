/*
 * Downloads an image URL into the app's cache directory with a plain GET.
 */
package com.lib.image.file.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

	/** GETs the picture into a file in the cache dir and returns that file. */
	public static File downloadToFile(Context context, String url) throws IOException {
		// The name comes from the URL's hashCode, so the same URL always maps to the same file and
		// a new download overwrites it; a negative hash gives names like img_-123.
		File file = new File(context.getCacheDir(), "img_" + url.hashCode());
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// An error status makes getInputStream throw IOException, so no file is opened.
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			// Copies until read returns -1; both streams close even when a write fails, the output
			// stream first.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
		return file;
	}
}
