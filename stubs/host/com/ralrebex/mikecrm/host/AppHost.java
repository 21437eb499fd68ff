// Stand-in for a phone: starts the app in Robolectric against the stand-in server and prints each
// screen it reaches. Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
// (-Dmikecrm.server=URL uses a running server; -Dmikecrm.email/-Dmikecrm.password log in).
package com.ralrebex.mikecrm.host;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppHost {

	@BeforeClass
	public static void startServer() {
		if (System.getProperty("mikecrm.server") == null) {
			TestSupport.server();
		}
		System.out.println("server: " + System.getProperty("mikecrm.server"));
	}

	@Test
	public void run() throws Exception {
		PhoneProviders.register();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String email = System.getProperty("mikecrm.email");
		for (int screen = 0; intent != null && screen < 10; screen++) {
			Activity activity = start(intent);
			// the splash waits 2 s; the app's requests are answered meanwhile
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			TestSupport.settle();
			print(activity);
			View start = activity.findViewById(R.id.start_btn);
			if (start != null) {
				System.out.println("  tapping " + ((TextView) start).getText());
				start.performClick();
			}
			if (email != null && activity.getClass().getSimpleName().equals("LoginActivity")) {
				((EditText) activity.findViewById(R.id.account)).setText(email);
				((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("mikecrm.password", ""));
				activity.findViewById(R.id.login_btn).performClick();
				TestSupport.settle();
				System.out.println("  logging in as " + email + ": " + ShadowToast.getTextOfLatestToast());
				email = null;
			}
			for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
				System.out.println("  service started: " + service.getComponent().getClassName());
				Robolectric.buildService(load(service.getComponent()), service).create().startCommand(0, 1);
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("(no further screen)");
	}

	@SuppressWarnings("unchecked")
	static <T> Class<T> load(ComponentName component) throws ClassNotFoundException {
		return (Class<T>) Class.forName(component.getClassName());
	}

	static Activity start(Intent intent) throws ClassNotFoundException {
		return Robolectric.buildActivity(AppHost.<Activity>load(intent.getComponent()), intent).setup().get();
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		for (String text : texts) {
			System.out.println("  " + text);
		}
	}

	/** Texts of the shown TextViews (buttons and fields included; an empty field gives its hint). */
	static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.add((view instanceof EditText ? "[" + shown + "]" : shown).toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
