// Stand-in for the CRM's server: forms, their feedbacks and notes, the form and feedback pages, and
// QR images (the text encoded as a QR code by ZXing, served as a PNG).
package com.ralrebex.mikecrm.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.ralrebex.mikecrm.stub.StubServer.fail;
import static com.ralrebex.mikecrm.stub.StubServer.keyed;
import static com.ralrebex.mikecrm.stub.StubServer.obj;
import static com.ralrebex.mikecrm.stub.StubServer.ok;

class FormEndpoints {
	static void register(Map<String, StubServer.Endpoint> m, final Store s) {
		// Pinned first, then newest; BATCHNO is the offset, and up to LCN + 1 rows come back (one
		// more than LCN tells the app there is another page).
		m.put("handleGetFormSort.php", r -> {
			List<Store.Form> forms = new ArrayList<Store.Form>();
			for (Store.Form f : s.forms) {
				if (!f.removed) {
					forms.add(f);
				}
			}
			forms.sort((a, b) -> a.top != b.top ? (a.top ? -1 : 1) : b.created.compareTo(a.created));
			int from = num(r.s("BATCHNO"), 0), lcn = num(r.s("LCN"), 20);
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (int i = from; i < forms.size() && i <= from + lcn; i++) {
				Store.Form f = forms.get(i);
				int read = 0;
				for (Store.Feedback b : f.feedbacks) {
					read += b.read && !b.removed ? 1 : 0;
				}
				int total = live(f).size();
				rows.add(obj("id", f.id, "name", f.name, "formTitle", f.title, "token", f.token,
						"isTop", f.top ? "1" : "0", "appTrack", String.valueOf(f.track), "visitCount", String.valueOf(f.visits),
						"fbTotal", String.valueOf(total), "numRead", String.valueOf(read),
						"fbNum", String.valueOf(total), "attachmentNum", "0"));
			}
			return rows.isEmpty() ? fail() : ok(keyed(rows));
		});
		m.put("handleAlterForm.php", r -> {
			Store.Form f = s.form(r.s("FRID"));
			String v = r.s("VALUE").trim();
			if (f == null || r.s("FIELD").equals("NAME") && v.isEmpty()) {
				return fail();
			} else if (r.s("FIELD").equals("NAME")) {
				f.name = v;
			} else if (r.s("FIELD").equals("ISTOP")) {
				f.top = v.equals("1");
			} else {
				return fail();
			}
			return ok(null);
		});
		m.put("handleAddMobilePushListFeedbackNotice.php", r -> track(s, r, true));
		m.put("handleRemoveMobilePushListFeedbackNotice.php", r -> track(s, r, false));
		m.put("handleRemoveForm.php", r -> {
			Store.Form f = s.form(r.s("FRID"));
			if (f == null) {
				return fail();
			}
			f.removed = true;
			return ok(null);
		});
		// Newest first, created up to LASTCREATEDON; BATCHNO is the offset, "next" the following
		// offset or 0 at the end.
		m.put("handleGetFeedbacksFilter.php", r -> {
			Store.Form f = s.form(r.s("FRID"));
			if (f == null) {
				return fail();
			}
			List<Store.Feedback> all = new ArrayList<Store.Feedback>();
			for (Store.Feedback b : live(f)) {
				if (r.s("LASTCREATEDON").isEmpty() || b.time.compareTo(r.s("LASTCREATEDON")) <= 0) {
					all.add(0, b);
				}
			}
			int from = num(r.s("BATCHNO"), 0), lcn = num(r.s("LCN"), 40);
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (int i = from; i < all.size() && i < from + lcn; i++) {
				rows.add(s.feedbackJson(all.get(i)));
			}
			return ok(obj("next", from + lcn < all.size() ? from + lcn : 0, "feedbacks", keyed(rows)));
		});
		m.put("handleGetFormFeedback.php", r -> {
			Store.Feedback b = s.feedback(r.s("FRFBID"));
			if (b == null) {
				return fail();
			}
			Store.Form f = s.form(b.formId);
			List<JsonElement> notes = new ArrayList<JsonElement>();
			for (Store.Note n : b.notes) {
				notes.add(obj("name", n.name, "time", n.time, "text", n.text));
			}
			JsonObject o = s.feedbackJson(b);
			o.addProperty("formName", f.name);
			o.addProperty("formId", f.id);
			o.add("note", keyed(notes));
			return ok(obj("0", o));
		});
		m.put("handleMarkFormFeedback.php", r -> {
			Store.Feedback b = s.feedback(r.s("FRFBID"));
			if (b == null) {
				return fail();
			}
			b.mark = r.s("VALUE").equals("1");
			return ok(null);
		});
		// FRFBIDS: ids joined by ","; EXCLUSION "true" means every feedback of the form but those.
		m.put("handleAlterFormFeedbacksIsPending.php", r -> {
			Store.Form f = s.form(r.s("FRID"));
			if (f == null) {
				return fail();
			}
			List<String> ids = Arrays.asList(r.s("FRFBIDS").split(","));
			int n = 0;
			for (Store.Feedback b : live(f)) {
				if (ids.contains(b.id) != r.s("EXCLUSION").equals("true")) {
					b.pending = r.s("VALUE").equals("1");
					n++;
				}
			}
			return n == 0 ? fail() : ok(null);
		});
		m.put("handleRemoveFormFeedback.php", r -> {
			Store.Feedback b = s.feedback(r.s("FRFBID"));
			if (b == null) {
				return fail();
			}
			b.removed = true;
			return ok(null);
		});
		m.put("handleNoteFormFeedback.php", r -> {
			Store.Feedback b = s.feedback(r.s("FRFBID"));
			if (b == null || r.s("VALUE").trim().isEmpty()) {
				return fail();
			}
			Store.Note n = new Store.Note();
			n.name = s.account.name;
			n.time = Store.now();
			n.text = r.s("VALUE").trim();
			b.notes.add(n);
			s.addEvent("feedbackNote", b.contactId, null, b, s.form(b.formId)).text = n.text;
			return ok(null);
		});
		m.put("handleGetFormQR.php", r -> r.s("URL").isEmpty() ? fail() : ok(qr(s, r.s("URL"))));
		// The form as a visitor sees it; each view counts as a visit.
		m.put("f.php", r -> {
			String t = r.query.containsKey("t") ? r.query.get("t") : "";
			for (Store.Form f : s.forms) {
				if (!f.removed && f.token.equals(t)) {
					f.visits++;
					return StubServer.Page.html(200, "<html><head><meta charset=\"utf-8\"><title>" + esc(f.name)
							+ "</title></head><body><h1>" + esc(f.title) + "</h1><form><p>Name <input name=\"name\"/></p>"
							+ "<p>Phone <input name=\"phone\"/></p><p>Message <textarea name=\"text\"></textarea></p>"
							+ "<button>Submit</button></form></body></html>");
				}
			}
			return StubServer.Page.html(404, "<html><body>This form does not exist.</body></html>");
		});
		// One feedback as its owner reads it (session required); reading marks it read.
		m.put("vf.php", r -> {
			Store.Feedback b = s.feedback(r.query.containsKey("id") ? r.query.get("id") : "");
			if (!r.loggedIn) {
				return StubServer.Page.html(403, "<html><body>Please sign in.</body></html>");
			} else if (b == null) {
				return StubServer.Page.html(404, "<html><body>This feedback does not exist.</body></html>");
			}
			b.read = true;
			StringBuilder notes = new StringBuilder();
			for (Store.Note n : b.notes) {
				notes.append("<li>").append(esc(n.name)).append(" ").append(n.time).append(": ").append(esc(n.text)).append("</li>");
			}
			return StubServer.Page.html(200, "<html><head><meta charset=\"utf-8\"><title>" + esc(s.form(b.formId).name)
					+ " #" + b.no + "</title></head><body><h1>#" + b.no + " " + b.time + "</h1><p>"
					+ esc(String.join(", ", b.contactInfo)) + "</p><p>" + esc(b.info) + "</p><ul>" + notes + "</ul></body></html>");
		});
	}

	static JsonObject track(Store s, StubServer.Req r, boolean on) {
		Store.Form f = s.form(r.s("FRID"));
		if (f == null) {
			return fail();
		}
		f.track = on;
		return ok(null);
	}

	static List<Store.Feedback> live(Store.Form f) {
		List<Store.Feedback> l = new ArrayList<Store.Feedback>();
		for (Store.Feedback b : f.feedbacks) {
			if (!b.removed) {
				l.add(b);
			}
		}
		return l;
	}

	static int num(String s, int def) {
		return s.matches("\\d+") ? Integer.parseInt(s) : def;
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Encodes the text as a QR code (ZXing), serves its PNG under a name from the text's SHA-256, returns its path. */
	static String qr(Store s, String text) throws Exception {
		byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			hex.append(String.format("%02x", h[i]));
		}
		String path = "qr/" + hex + ".png";
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 216, 216,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				img.setRGB(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		s.files.put(path, out.toByteArray());
		return path;
	}
}
