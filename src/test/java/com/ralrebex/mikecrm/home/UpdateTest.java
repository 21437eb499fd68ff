/*
 * Checks the app update flow. The server's update version decides whether row 3 of the sliding
 * menu shows a badge, read by reflection from `RedTipTextView`'s `showTip`. Tapping that row
 * starts `DownloadService` with the update url. The service reports through notification 2: a
 * start text, a percent while downloading, then either a complete text with an install intent or a
 * failed text. `await` spins the main looper until the expected text appears, because the download
 * finishes asynchronously.
 */
package com.ralrebex.mikecrm.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.model.DownloadService;
import com.ralrebex.mikecrm.view.RedTipTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

/** The update check sets the version row's badge; the row downloads the update with its notifications. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	static {
		// Runs once per class load, before any field initializer, so `AppSettings.baseUrl` below
		// is read after it.
		TestSupport.server();
	}

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The archive path the test server serves as the newer version.
	 */
	String url = AppSettings.baseUrl + "download/mikecrm-1.1.apk";

	@Before
	public void setUp() {
		// Every test logs in first.
		TestSupport.login();
	}

	@Test
	public void newerVersionShowsBadgeAndDownloadsToInstall() throws Exception {
		HomeActivity a = HomeUi.home();
		ListView menu = HomeUi.list(a, R.id.sliding_menu_list);
		assertTrue(badge(menu));
		// Row 3 is the version row, the same row `badge` inspects.
		HomeUi.tap(menu, 3);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(url, start.getStringExtra("url"));

		// the served archive is this app, signed as the installed one
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().get();
		File apk = service.getTargetFile(url);
		// The installed package and the downloaded archive are given the same signatures, so the
		// file passes the signer check and stays on disk.
		Signature[] signatures = {new Signature("0123abcd")};
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = signatures;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		// `onStartCommand` is called by hand on the created service, and the text is asserted
		// right after it starts.
		service.onStartCommand(start, 0, 1);
		assertEquals(HomeUi.str(R.string.click_install_text), text());
		Notification done = await(HomeUi.str(R.string.update_complete_click_install_text));
		// The file on disk must hold exactly the bytes the server stored for that path.
		assertArrayEquals(TestSupport.store().files.get("download/mikecrm-1.1.apk"), Files.readAllBytes(apk.toPath()));
		// The completed notification's intent must view the downloaded file as an Android package
		// archive.
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void upToDateAppHasNoBadgeAndNoDownload() throws Exception {
		String version = TestSupport.store().update.version;
		// At version "1.0" the app counts as up to date. The original value is saved and restored
		// in `finally`, so the shared store is unchanged for other tests even if an assertion
		// fails.
		TestSupport.store().update.version = "1.0";
		try {
			HomeActivity a = HomeUi.home();
			ListView menu = HomeUi.list(a, R.id.sliding_menu_list);
			assertFalse(badge(menu));
			HomeUi.tap(menu, 3);
			assertNull(shadowOf(app).getNextStartedService());
			// restarted by the system after its process was killed: no intent, nothing to download
			Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 1);
			assertNull(notification());
		} finally {
			TestSupport.store().update.version = version;
		}
	}

	@Test
	public void archiveOfAnotherSignerIsDeletedAndReportedFailed() throws Exception {
		// No signatures are registered in this test, unlike the first one, so the downloaded
		// archive fails the signer check; the file is deleted and the failed text shown.
		DownloadService service = started(url);
		await(HomeUi.str(R.string.update_failed_text));
		assertFalse(service.getTargetFile(url).exists());
	}

	@Test
	public void missingFileReportsFailed() throws Exception {
		started(AppSettings.baseUrl + "download/none.apk");
		await(HomeUi.str(R.string.update_failed_text));
	}

	@Test
	public void progressIsThePercentOfTheBytes() throws Exception {
		// The private byte counters are set by reflection and a `what` 1 message is handled: 2500
		// of 10000 bytes gives 2500 * 100 / 10000 = 25, shown as "Downloading: 25%".
		DownloadService service = started(url);
		set(service, "downloadedBytes", 2500);
		set(service, "totalBytes", 10000);
		Message progress = Message.obtain();
		progress.what = 1;
		service.handleMessage(progress);
		assertEquals("Downloading: 25%", text());
	}

	/**
	 * Builds, creates and starts the service with the given url, so the download begins without
	 * going through the menu.
	 */
	DownloadService started(String from) {
		Intent start = new Intent(app, DownloadService.class).putExtra("url", from);
		return Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
	}

	static boolean badge(ListView menu) throws Exception {
		// Builds a fresh view for row 3 so the flag reflects the adapter's current state.
		View row = menu.getAdapter().getView(3, null, menu);
		Field tip = RedTipTextView.class.getDeclaredField("showTip");
		tip.setAccessible(true);
		return tip.getBoolean(row.findViewById(R.id.sliding_menu_item_title));
	}

	static void set(Object o, String field, int value) throws Exception {
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.setInt(o, value);
	}

	Notification notification() {
		// Notification id 2 is the one every download step posts or updates; null if none was
		// posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
	}

	String text() {
		return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** Runs the main looper until notification 2 shows that text (10 s at most). */
	Notification await(String expected) throws InterruptedException {
		// The deadline is 10 s from now. Each pass idles the main looper, then sleeps 20 ms so
		// that the download's other thread can post its next update. On timeout, the
		// `assertEquals` below fails and shows the last text seen.
		long end = System.currentTimeMillis() + 10000;
		while (!expected.equals(text()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(expected, text());
		return notification();
	}
}
