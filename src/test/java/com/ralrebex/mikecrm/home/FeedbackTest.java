/*
 * Robolectric tests of the screen that sends feedback to the developers. It opens with the
 * account's name and email filled in. Blank required fields are flagged and nothing is sent. A
 * filled form reaches the stub server as a submission, and the screen finishes.
 */
package com.ralrebex.mikecrm.home;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.stub.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback to the developers: required fields, then the form sent and kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	static {
		TestSupport.server();
	}

	Store store = TestSupport.store();
	FeedbackActivity f;

	@Before
	public void setUp() {
		TestSupport.login();
		// A fresh screen for each test, opened after login so it can prefill the account.
		f = Robolectric.setupActivity(FeedbackActivity.class);
	}

	EditText field(int id) {
		return (EditText) f.findViewById(id);
	}

	@Test
	public void blankRequiredFieldsAreRefused() {
		assertEquals(store.account.name, field(R.id.feedback_name).getText().toString());
		assertEquals(store.account.email, field(R.id.feedback_email).getText().toString());
		int sent = store.submissions.size();
		// Whitespace only counts as empty. The content is still blank here, so both markers must
		// show.
		field(R.id.feedback_name).setText(" ");
		f.findViewById(R.id.submit_feedback).performClick();
		TestSupport.settle();
		assertEquals(HomeUi.str(R.string.mandatory_fields_no_empty), HomeUi.toast());
		assertEquals(View.VISIBLE, f.findViewById(R.id.name_required_tv).getVisibility());
		assertEquals(View.VISIBLE, f.findViewById(R.id.content_required_tv).getVisibility());
		// Nothing reaches the server when a required field is blank.
		assertEquals(sent, store.submissions.size());
		assertFalse(f.isFinishing());
	}

	@Test
	public void filledFormIsSentAndStored() {
		field(R.id.feedback_content).setText("Please add a dark theme");
		f.findViewById(R.id.submit_feedback).performClick();
		TestSupport.settle();
		// The newest submission's TEMPLATE: component "0" holds the name, component "3" the
		// content, and contact EMAIL the address.
		JsonObject sent = store.submissions.get(store.submissions.size() - 1).getAsJsonObject("TEMPLATE");
		assertEquals(store.account.name, sent.getAsJsonObject("component").getAsJsonObject("0").get("value").getAsString());
		assertEquals("Please add a dark theme", sent.getAsJsonObject("component").getAsJsonObject("3").get("value").getAsString());
		assertEquals(store.account.email, sent.getAsJsonObject("contact").getAsJsonArray("EMAIL").get(0).getAsString());
		assertEquals(HomeUi.str(R.string.submit_feedback_success_tips), HomeUi.toast());
		assertTrue(f.isFinishing());
	}
}
