package com.ralrebex.mikecrm.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.login.NewGuideActivity;
import com.ralrebex.mikecrm.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The call-log and SMS policies are stored as the text PendingUploadManager compares. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static {
		TestSupport.server();
	}

	/** Taps row position of the settings list, then the choice at index in the list dialog. */
	static void choose(SettingActivity s, int position, int index) {
		ListView rows = s.getListView();
		rows.performItemClick(null, position, 0);
		AlertDialog choices = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choices).clickOnItem(index);
		// the list posts its dismiss to the dialog's window, which the test does not draw
		choices.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void policiesAreStoredWherePendingUploadsReadThem() {
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		// rows: the category, call log, SMS, the settings guide
		choose(s, 1, 0);
		choose(s, 2, 2);
		assertEquals(HomeUi.str(R.string.auto_sync), PrefsUtils.getString("call_log_key", null));
		assertEquals(HomeUi.str(R.string.never_sync), PrefsUtils.getString("sms_key", null));
		assertEquals(HomeUi.str(R.string.auto_sync), ((ListPreference) s.findPreference("call_log_key")).getSummary());

		s.getListView().performItemClick(null, 3, 0);
		assertEquals(NewGuideActivity.class.getName(), HomeUi.next(s).getComponent().getClassName());
	}

	@Test
	public void storedPolicyShowsAsSummaryOnReopening() {
		PrefsUtils.putString("sms_key", HomeUi.str(R.string.auto_sync));
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(HomeUi.str(R.string.auto_sync), s.findPreference("sms_key").getSummary());
		assertEquals(HomeUi.str(R.string.alert_every_time), s.findPreference("call_log_key").getSummary());
	}
}
