package com.ralrebex.mikecrm.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in server over HTTP, without the app: sign-in, session, state-computed answers. */
public class StubServerTest {
	static StubServer server;
	static String cookie;

	@BeforeClass
	public static void start() {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static JsonObject post(String page, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + page).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", "PHPSESSID=" + cookie);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String set = c.getHeaderField("Set-Cookie");
		if (set != null) {
			cookie = set.split(";")[0].split("=")[1];
		}
		return JsonParser.parseString(new String(StubServer.readAll(c.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	static String login(String password) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("MikeCRM1".getBytes(StandardCharsets.US_ASCII), "DES"));
		String inner = "{\"PASSWORD\":\"" + AccountEndpoints.md5(password) + "\",\"REMEMBER\":false}";
		String enc = Base64.getEncoder().encodeToString(c.doFinal(inner.getBytes(StandardCharsets.UTF_8)));
		return "{\"APP\":\"Android\",\"EMAIL\":\"demo@example.com\",\"PASSWORD\":\"" + enc + "\"}";
	}

	static boolean flag(JsonObject o) {
		return o.get("flag").getAsBoolean();
	}

	@Test
	public void signInSessionAndComputedAnswers() throws Exception {
		assertFalse(flag(post("handleGetAllGroup.php", "")));
		assertFalse(flag(post("handleLoginN.php", login("wrong"))));
		assertEquals(null, cookie);
		JsonObject ok = post("handleLoginN.php", login("demo1234"));
		assertEquals("Demo User", ok.getAsJsonObject("data").get("name").getAsString());
		assertTrue(cookie != null);

		assertFalse(flag(post("handleAddContactNote.php", "{\"CTID\":\"103\",\"TEXT\":\" \"}")));
		String id = post("handleAddContactNote.php", "{\"CTID\":\"103\",\"TEXT\":\"Visit next week\"}").get("data").getAsString();
		JsonObject history = post("handleGetContactHistory.php", "{\"ID\":\"103\",\"TYPE\":\"1\",\"MAXID\":\"0\"}").getAsJsonObject("data");
		assertEquals("Visit next week", history.getAsJsonObject("0").get("des").getAsString());
		JsonObject feed = post("handleGetNotification.php", "{\"LASTTIMESTAMP\":\"0\",\"CURRENTTIMESTAMP\":\"0\",\"LCN\":20}");
		assertEquals(id, feed.getAsJsonObject("data").getAsJsonObject("0").get("feed_id").getAsString());
		assertTrue(flag(post("handleRemoveContactNote.php", "{\"CTNID\":\"" + id + "\"}")));
		assertEquals(0, post("handleGetContactHistory.php", "{\"ID\":\"103\",\"TYPE\":\"1\",\"MAXID\":\"0\"}").getAsJsonObject("data").size());

		assertEquals("103", post("handleQuickSearchContact.php", "{\"KEYWORD\":\"wf\"}").getAsJsonObject("data")
				.getAsJsonArray("d").get(0).getAsJsonObject().get("id").getAsString());
		assertEquals(1, post("handleQuickSearchContactCount.php", "{\"KEYWORD\":\"13700\"}").get("n").getAsInt());

		JsonObject page = post("handleGetFeedbacksFilter.php", "{\"FRID\":\"202\",\"BATCHNO\":\"0\",\"LCN\":\"40\"}").getAsJsonObject("data");
		assertEquals(40, page.get("next").getAsInt());
		assertEquals("305", page.getAsJsonObject("feedbacks").getAsJsonObject("0").get("id").getAsString());
		assertTrue(flag(post("handleMarkFormFeedback.php", "{\"FRFBID\":\"305\",\"VALUE\":\"1\"}")));
		assertTrue(server.store().feedback("305").mark);
	}
}
