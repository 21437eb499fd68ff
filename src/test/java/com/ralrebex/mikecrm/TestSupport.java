// Test support around the stand-in for the CRM's server (stubs/server): starts it, waits for the
// app's requests, signs the app in as the seed account.
package com.ralrebex.mikecrm;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.config.UrlConfig;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.model.MessageListener;
import com.ralrebex.mikecrm.model.WeakHandler;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.stub.Store;
import com.ralrebex.mikecrm.stub.StubServer;
import com.ralrebex.mikecrm.util.EncryptUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;

public class TestSupport {
	private static StubServer server;

	/** WeakHandler keeps its listener weakly: this one must live until the answer came. */
	private static MessageListener loginListener;

	/**
	 * The stand-in server, started once (on a free port); the app's server address points at it
	 * (Robolectric may have loaded AppSettings before, so its fields are set too). Call it from
	 * each test class's static initializer.
	 */
	public static synchronized StubServer server() {
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("mikecrm.server", server.baseUrl());
			AppSettings.baseUrl = server.baseUrl();
			UrlConfig.vfUrl = AppSettings.baseUrl + "vf.php?id=";
			UrlConfig.formUrl = AppSettings.baseUrl + "f.php?t=";
		}
		return server;
	}

	/** The server's state (seed account, contacts, forms...). */
	public static Store store() {
		return server().store();
	}

	/**
	 * Runs the main looper until the app's requests are answered and delivered: none left in the
	 * app's Volley queue, none in flight at the server, none for 200 ms, the looper idle (10 s at
	 * most).
	 */
	public static void settle() {
		StubServer s = server != null ? server : StubServer.current();
		long start = System.currentTimeMillis();
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			long now = System.currentTimeMillis();
			boolean quiet = now - start >= 200 && pendingRequests() == 0
					&& (s == null || s.inFlight() == 0 && s.quietMillis() >= 200);
			if (quiet && shadowOf(Looper.getMainLooper()).isIdle() || now - start > 10000) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Requests of the app's queue not yet delivered (Volley drops them after delivery). */
	private static int pendingRequests() {
		RequestQueue queue = RequestManager.getInstance().getRequestQueue();
		if (queue == null) {
			return 0;
		}
		try {
			Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
			field.setAccessible(true);
			Set<?> current = (Set<?>) field.get(queue);
			synchronized (current) {
				return current.size();
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Signs in as the seed account through LoginModel.login, then stores what LoginActivity
	 * stores on success (login state, recent account, account history).
	 */
	public static void login() {
		Store.Account account = server().store().account;
		final String password = EncryptUtil.encrypt(account.password);
		final Message[] reply = new Message[1];
		loginListener = new MessageListener() {
			@Override
			public void onMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		LoginModel.getInstance().login(new WeakHandler(loginListener), account.email, password);
		settle();
		loginListener = null;
		if (reply[0] == null || reply[0].what != 1) {
			throw new AssertionError("login as " + account.email + " failed: " + (reply[0] == null ? "no answer" : "message " + reply[0].what));
		}
		LoginModel.getInstance().saveLoginState(RuntimeEnvironment.getApplication(), account.email, password, (String) reply[0].obj);
		LoginModel.getInstance().saveRecentAccount(account.email, password);
		LoginModel.getInstance().addAccountHistory(account.email);
		settle();
	}

	/** The text of the QR code that an image view shows, once loaded (ZXing reads the view's bitmap). */
	public static String qrText(ImageView view) throws Exception {
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)); // the image loader's batch delay
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}

	/** The first view of the given type in a view tree (depth first). */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
