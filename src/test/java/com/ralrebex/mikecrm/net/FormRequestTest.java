/*
 * Tests FormRequest: a page name is resolved against AppSettings.baseUrl, requests are POST by
 * default with the JSON string as body, and a full URL with an explicit method is kept as given.
 * Through RequestManager, a reply gives onSuccess followed by onFinish, while a failed request
 * gives onFinish alone. recorder logs each callback into calls so the order can be compared as a
 * string.
 */
package com.ralrebex.mikecrm.net;

import static org.junit.Assert.assertEquals;

import com.android.volley.Request;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.model.LoginModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Page names, body, session cookie and the callback order of a FormRequest. */
@RunWith(RobolectricTestRunner.class)
public class FormRequestTest {

	static {
		TestSupport.server();
	}

	final List<String> calls = new ArrayList<String>();

	ResponseCallback recorder() {
		return new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				calls.add("success " + response.optBoolean("flag"));
			}

			@Override
			public void onFinish() {
				calls.add("finish");
			}
		};
	}

	@Test
	public void resolvesPageNamesAndSendsTheJson() throws Exception {
		assertEquals(TestSupport.server().baseUrl(), AppSettings.baseUrl);
		FormRequest request = new FormRequest("handleX.php", "{\"A\":1}", recorder(), null);
		assertEquals(AppSettings.baseUrl + "handleX.php", request.getUrl());
		assertEquals(Request.Method.POST, request.getMethod());
		assertEquals("{\"A\":1}", new String(request.getBody(), "UTF-8"));
		// A null JSON string gives an empty body rather than null.
		assertEquals(0, new FormRequest("handleX.php", null, recorder(), false, null).getBody().length);
		assertEquals("http://other/x.php", new FormRequest(Request.Method.GET, "http://other/x.php", null, recorder(), true, null).getUrl());
	}

	@Test
	public void withoutCookieTheServerSaysNoAndAFailureOnlyFinishes() {
		// Without a session cookie the server still answers, so onSuccess runs with flag false
		// before onFinish.
		LoginModel.getInstance().clearSession();
		RequestManager.getInstance().addRequest(new FormRequest("handleGetFormSort.php", "{}", recorder(), null));
		TestSupport.settle();
		assertEquals("[success false, finish]", calls.toString());

		calls.clear();
		// Nothing answers on port 1, so the request fails and only onFinish is called.
		RequestManager.getInstance().addRequest(new FormRequest("http://localhost:1/x.php", "{}", recorder(), null));
		TestSupport.settle();
		assertEquals("[finish]", calls.toString());
	}
}
