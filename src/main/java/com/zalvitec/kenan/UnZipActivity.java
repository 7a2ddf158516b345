/*
 * Splash screen that unpacks the app's expansion archive from the OBB directory into files/upd,
 * then launches Sprites. A Handler drives the sequence on the main thread. 1.5 seconds after
 * creation it compares the installed versionName with the one saved in the "kenan" preferences. If
 * they match it launches Sprites directly; otherwise it shows the progress views and starts
 * extraction. Extraction runs on a worker thread that posts percentage updates back to the same
 * Handler, records the version only after every entry is written, and then starts Sprites.
 */
package com.zalvitec.kenan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import conan.detective.gumptech.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZipActivity extends Activity {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	public ImageView imgLogo = null;
	public ImageView imgLogin = null;
	public ProgressBar zipBar = null;
	public TextView tipTextView = null;
	public Handler myHander = null;
	/**
	 * Message code for progress; codes 1 and 2 are the version check and the start of extraction.
	 */
	public final int UNZIP_PROGRESS = 101;
	/**
	 * Sum of the compressed sizes of entries already written, compared with the archive's file
	 * length to give a percentage.
	 */
	protected long unzippedSize = 0;
	protected File srcZipFile;
	protected String prefixion;
	protected ZipInputStream zipInput;
	protected ZipEntry currentZipEntry;
	protected long totalSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unzip_layout);
		preferences = this.getSharedPreferences("kenan", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		imgLogo = findViewById(R.id.imgLogo);
		imgLogin = findViewById(R.id.imgLogin);
		imgLogin.setVisibility(ImageView.INVISIBLE);
		zipBar = findViewById(R.id.bar_zip);
		tipTextView = findViewById(R.id.tipTextView);
		zipBar.setProgress(0);
		zipBar.setSecondaryProgress(0);
		zipBar.setVisibility(ProgressBar.INVISIBLE);
		tipTextView.setVisibility(TextView.INVISIBLE);

		// 新建一个handler对象，用于接收解压过程中的一些消息
		myHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UNZIP_PROGRESS: {
					// The worker sends a whole-number percentage stored as a float, and both bars
					// get the same value.
					int zipSate = (int) msg.getData().getFloat("progress");
					zipBar.setProgress(zipSate);
					zipBar.setSecondaryProgress(zipSate);
					break;
				}
				case 1: {

					String version = "";
					try {
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(
								getPackageName(), 0);
						version = packInfo.versionName;
						System.out.println(version);

					} catch (Exception e) {
						e.printStackTrace();
					}
					String preversion = preferences.getString("CurrentVersion",
							"notexist");
					System.out.println(preversion);

					// With nothing stored, "notexist" is compared, so a first launch goes on to
					// extract. If reading the package version failed, version stays empty and
					// extraction runs as well.
					if (preversion.equals(version)) {
						Intent intent = new Intent();
						intent.setClass(UnZipActivity.this, Sprites.class);
						startActivity(intent);
						break;
					} else {
						imgLogin.setVisibility(ImageView.VISIBLE);
						zipBar.setVisibility(ProgressBar.VISIBLE);
						tipTextView.setVisibility(TextView.VISIBLE);
						myHander.sendEmptyMessage(2);
					}
					break;
				}
				case 2:
					// 开始解压文件
					unzipFiles();
					break;
				}
			}
		};
		// Message 1 is delayed by 1500 ms, so only the logo is shown until the version check runs.
		myHander.sendEmptyMessageDelayed(1, 1500);

	}

	// 启动线程进行解压操作
	public void unzipFiles() {

		String zipPath = this.getApplicationContext().getObbDir().getPath()
				+ "/main.10003.conan.detective.gumptech.obb";
		System.out.println("我是大帅哥");
		System.out.println(zipPath);
		// 把文件解压到应用程序的私有文件目录的upd文件夹下
		String zipTarget = this.getFilesDir().getAbsolutePath() + "/upd";
		System.out.println(zipTarget);
		File filezip = new File(zipPath);

		// A missing archive is only logged; no message is sent and Sprites is not started, so the
		// screen stays on the progress views.
		if (!filezip.exists()) {

			System.out.println("文件不存在");

		} else {
			// 开始处理
			try {
				unzipFilesInBackground(filezip, zipTarget);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void unzipFilesInBackground(File srcZipFile, String prefixion)
			throws FileNotFoundException, IOException {
		this.srcZipFile = srcZipFile;
		totalSize = this.srcZipFile.length();
		// The trailing slash is needed because resolveEntryFile joins entry names onto the prefix
		// by plain string concatenation.
		if (!prefixion.endsWith("/")) {
			prefixion = prefixion + "/";
		}
		this.prefixion = prefixion;
		zipInput = new ZipInputStream(new FileInputStream(this.srcZipFile));
		currentZipEntry = null;

		// The worker reads zipInput, prefixion and the size fields that were just set, so they
		// must not be reassigned while it runs.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while ((currentZipEntry = zipInput.getNextEntry()) != null) {
						String fileName = currentZipEntry.getName();
						// resolveEntryFile throws for a name that resolves outside the target
						// directory, such as "../x", and the catch below then ends the whole
						// extraction.
						File tempFile = resolveEntryFile(UnZipActivity.this.prefixion, fileName);

						if (!tempFile.getParentFile().exists()) {
							tempFile.getParentFile().mkdirs();

						}
						if (currentZipEntry.isDirectory()) {

							if (!tempFile.exists()) {

								tempFile.mkdir();
							}
						} else {
							if (!tempFile.exists()) {
								tempFile.createNewFile();

							}
							FileOutputStream tempOutputStream = new FileOutputStream(
									tempFile);

							byte[] buffer = new byte[1024];
							int hasRead = 0;
							try {
								// ZipInputStream.read returns -1 at the end of the current entry,
								// so this loop copies exactly one entry.
								while ((hasRead = zipInput.read(buffer)) > 0) {

									tempOutputStream.write(buffer, 0, hasRead);

								}
								tempOutputStream.flush();
							} finally {
								tempOutputStream.close();
							}
							// Progress is computed before this entry's size is added, so it
							// reflects entries finished earlier. For example, 250 of 1000 bytes
							// gives 25; values under 1 percent are not sent.
							if ((unzippedSize * 100) / totalSize >= 1) {
								Message msg = new Message();
								Bundle data = new Bundle();
								data.putFloat("progress", (unzippedSize * 100)
										/ totalSize);
								msg.setData(data);
								msg.what = UNZIP_PROGRESS;
								myHander.sendMessage(msg);

							}

							unzippedSize += currentZipEntry.getCompressedSize();

						}

					}

					// CurrentVersion is saved only after every entry was written; an IOException
					// skips this step, so the next launch extracts again.
					zipInput.close();
					try {
						PackageManager packageManager = getPackageManager();
						PackageInfo packInfo = packageManager.getPackageInfo(
								UnZipActivity.this.getPackageName(), 0);
						String currentVersion = packInfo.versionName;
						editor.putString("CurrentVersion", currentVersion);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Intent intent = new Intent();
					intent.setClass(UnZipActivity.this, Sprites.class);
					startActivity(intent);

				} catch (IOException e) {
					e.printStackTrace();
					try {
						zipInput.close();
					} catch (IOException closeFailed) {
						closeFailed.printStackTrace();
					}
				}
			}

		}).start();

	}

	/**
	 * Same extraction, but on the calling thread with local stream variables; it sends no progress
	 * and does not store CurrentVersion.
	 */
	public void unzipFiles(File srcZipFile, String prefixion)
			throws FileNotFoundException, IOException {
		if (!prefixion.endsWith("/")) {
			prefixion = prefixion + "/";
		}
		// 创建一个以zip文件流指向srcZipFile的ZipInputStream
		ZipInputStream zipInput = new ZipInputStream(new FileInputStream(
				srcZipFile));
		// currentZipEntry保存解压文件流，初始值为null
		ZipEntry currentZipEntry = null;
		// 依次获取每个文件解压流
		while ((currentZipEntry = zipInput.getNextEntry()) != null) {
			// 获取文件名称
			String fileName = currentZipEntry.getName();
			// 构建指向新文件tempFile的File对象

			File tempFile = resolveEntryFile(prefixion, fileName);
			// 创建父目录
			if (!tempFile.getParentFile().exists())
				tempFile.getParentFile().mkdirs();
			// 判断currtenZipEntry是否是一个文件夹对象
			if (currentZipEntry.isDirectory()) {
				// 创建此新目录
				if (!tempFile.exists())
					tempFile.mkdir();
			} else {
				// 创建此新文件
				if (!tempFile.exists())
					tempFile.createNewFile();
				// 创建文件输出流对象
				FileOutputStream tempOutputStream = new FileOutputStream(
						tempFile);
				// 创建buffer缓冲区
				byte[] buffer = new byte[1024];
				int hasRead = 0;
				// 循环将zip文件中的内容写入到新文件中
				while ((hasRead = zipInput.read(buffer)) > 0)
					tempOutputStream.write(buffer, 0, hasRead);
				// 刷新文件
				tempOutputStream.flush();
				tempOutputStream.close();
			}

		}
		// 释放资源
		zipInput.close();
		// 解压完成后启动Sprites
		Intent intent = new Intent();
		intent.setClass(UnZipActivity.this, Sprites.class);
		startActivity(intent);

	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so a target is accepted only if it equals
	 * the base directory or lies beneath it. The separator check stops a sibling such as "upd2"
	 * from matching "upd".
	 */
	private static File resolveEntryFile(String prefixion, String fileName)
			throws IOException {
		String basePath = new File(prefixion).getCanonicalPath();
		File target = new File(prefixion + fileName);
		String targetPath = target.getCanonicalPath();
		if (!targetPath.equals(basePath)
				&& !targetPath.startsWith(basePath + File.separator)) {
			throw new IOException("Zip entry outside target directory: " + fileName);
		}
		return target;
	}

}
