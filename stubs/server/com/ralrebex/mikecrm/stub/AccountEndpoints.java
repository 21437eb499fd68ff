// Stand-in for the CRM's server: sign-in, devices, update check, password pages, and the calls and
// SMS the phone reports against contacts.
package com.ralrebex.mikecrm.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.ralrebex.mikecrm.stub.StubServer.fail;
import static com.ralrebex.mikecrm.stub.StubServer.obj;
import static com.ralrebex.mikecrm.stub.StubServer.ok;

class AccountEndpoints {
	static final String DES_KEY = "MikeCRM1";

	static void register(Map<String, StubServer.Endpoint> m, final Store s) {
		m.put("handleLoginN.php", r -> {
			String email = r.s("EMAIL").trim();
			String md5 = "";
			try {
				Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.US_ASCII), "DES"));
				byte[] plain = c.doFinal(Base64.getDecoder().decode(r.s("PASSWORD").trim()));
				JsonObject inner = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
				md5 = StubServer.str(inner.get("PASSWORD"));
			} catch (Exception e) {
				return fail();
			}
			if (!email.equalsIgnoreCase(s.account.email) || !md5.equalsIgnoreCase(md5(s.account.password))) {
				return fail();
			}
			r.setCookie = StubServer.newSessionId();
			return ok(obj("name", s.account.name));
		});
		StubServer.Endpoint addDevice = r -> {
			if (r.s("CID").isEmpty()) {
				return fail();
			}
			s.devices.add(r.s("CID"));
			return ok(null);
		};
		m.put("handleAddDevice.php", addDevice);
		m.put("handleActivateDevice.php", addDevice);
		m.put("handleRemoveDevice.php", r -> {
			s.devices.remove(r.s("CID"));
			return ok(null);
		});
		m.put("handleCheckAndroidUpdate.php", r -> {
			if (compareVersions(r.s("VERSION"), s.update.version) >= 0) {
				return fail();
			}
			return ok(obj("desc", s.update.desc, "package", r.baseUrl + "download/" + s.update.file));
		});
		m.put("forgetUID.php", r -> page("Find your account",
				"Enter the email address you signed up with; we will send your account name to it."));
		m.put("forgetPassword.php", r -> page("Reset your password",
				"Enter your account email; we will send a link to reset your password."));
		m.put("handleCheckContactExisit.php", r -> {
			Store.Contact c = s.findByPhone(r.s("PHONE"));
			return c == null ? fail() : ok(obj("id", c.id, "name", c.name));
		});
		m.put("handleAddContactCommunication.php", r -> {
			Store.Contact c = s.contact(r.s("CTID"));
			String type = r.s("TYPE");
			if (c == null || !type.matches("1[1-4]")) {
				return fail();
			}
			for (Store.Hist h : s.historyOf(c.id)) {
				if (h.type.equals(type) && r.s("LOGID").equals(h.logId)) {
					return ok(String.valueOf(h.id));
				}
			}
			String content = r.s("CONTENT");
			if (type.equals("12") || type.equals("13")) {
				int sec = content.matches("\\d+") ? Integer.parseInt(content) : 0;
				content = String.format("%d:%02d", sec / 60, sec % 60);
			}
			Store.Hist h = s.addHistory(c.id, type, content, null);
			if (r.s("TIMESTAMP").matches("\\d+")) {
				h.time = Store.format(Long.parseLong(r.s("TIMESTAMP")));
			}
			h.logId = r.s("LOGID");
			return ok(String.valueOf(h.id));
		});
	}

	static StubServer.Page page(String title, String text) {
		return StubServer.Page.html(200, "<html><head><meta charset=\"utf-8\"><title>" + title + "</title>"
				+ "<script>function setEmail(str){document.getElementById('email').value=str;}</script></head>"
				+ "<body><h1>" + title + "</h1><p>" + text + "</p><form method=\"post\">"
				+ "<input id=\"email\" name=\"email\" type=\"email\"/><button type=\"submit\">Send</button></form></body></html>");
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** Compares dotted version names part by part ("1.0" < "1.1" < "1.10"). */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
