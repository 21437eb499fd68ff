// Stand-in for the CRM's server: contacts (card, history, edits, labels, groups, notes, search,
// import), cities, and the contact card's QR image. Every change goes into the contact's history
// and the team feed.
package com.ralrebex.mikecrm.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.ralrebex.mikecrm.stub.StubServer.fail;
import static com.ralrebex.mikecrm.stub.StubServer.keyed;
import static com.ralrebex.mikecrm.stub.StubServer.obj;
import static com.ralrebex.mikecrm.stub.StubServer.ok;
import static com.ralrebex.mikecrm.stub.StubServer.str;

class ContactEndpoints {
	/** Display labels by T (the app's string resources mobile_phone... and qq...). */
	static final String[] PHONE = {"", "Mobile", "Telephone", "Fax", "E-mail"}, IM = {"", "QQ", "MSN", "Weibo", "WeChat"};

	static void register(Map<String, StubServer.Endpoint> m, final Store s) {
		m.put("handleAddContact.php", r -> {
			String name = r.s("NAME").trim();
			if (name.isEmpty()) {
				return fail();
			}
			Store.Contact c = new Store.Contact();
			c.id = s.id();
			c.name = name;
			c.legend = r.s("LEGEND");
			c.gender = r.s("GENDER");
			c.city = s.city(r.s("CITY")) == null ? "0" : r.s("CITY");
			c.company = r.s("COMPANY");
			c.job = r.s("JOB");
			c.website = r.s("WEBSITE");
			c.address = r.s("ADDRESS");
			c.note = r.s("NOTE");
			c.created = Store.now();
			for (JsonElement e : array(r.body.get("CONTACTS"))) {
				String t = str(e.getAsJsonObject().get("T")), v = str(e.getAsJsonObject().get("V")).trim();
				if (!v.isEmpty() && t.matches("[1-4]")) {
					(t.equals("4") ? c.emails : c.phones).add(entry(s, t, v));
				}
			}
			for (JsonElement e : array(r.body.get("IMS"))) {
				String t = str(e.getAsJsonObject().get("T")), v = str(e.getAsJsonObject().get("V")).trim();
				if (!v.isEmpty() && t.matches("[1-4]")) {
					c.ims.add(entry(s, t, v));
				}
			}
			for (JsonElement e : array(r.body.get("FLAGS"))) {
				String n = str(e.getAsJsonObject().get("N")).trim();
				if (!n.isEmpty()) {
					c.tags.add(entry(s, str(e.getAsJsonObject().get("L")), n));
				}
			}
			s.contacts.add(c);
			s.addHistory(c.id, "4", "", null);
			return ok(c.id);
		});
		m.put("handleGetContact.php", r -> {
			Store.Contact c = s.contact(r.s("ID"));
			if (c == null) {
				return fail();
			}
			JsonObject groups = new JsonObject();
			for (String g : c.groups) {
				groups.add(g, obj("id", g, "value", s.group(g) == null ? "" : s.group(g).name));
			}
			Store.City city = s.city(c.city);
			return ok(obj("id", c.id, "name", c.name, "gender", c.gender, "company", c.company, "job", c.job,
					"city", city == null ? "" : city.cn, "website", c.website, "address", c.address, "note", c.note,
					"tag", entries(c.tags, null), "group", groups.size() == 0 ? (Object) false : groups,
					"info", entries(c.phones, PHONE), "email", entries(c.emails, PHONE), "im", entries(c.ims, IM)));
		});
		// Newest first, ids up to MAXID ("0": from the newest), LCN 20 + 1 (the 21st id is the next MAXID).
		m.put("handleGetContactHistory.php", r -> {
			Store.Contact c = s.contact(r.s("ID"));
			if (c == null) {
				return fail();
			}
			List<String> types = Arrays.asList(r.s("TYPE").split(","));
			int max = FormEndpoints.num(r.s("MAXID"), 0);
			List<JsonElement> rows = new ArrayList<JsonElement>();
			for (Store.Hist h : s.historyOf(c.id)) {
				if (rows.size() <= 20 && (max == 0 || h.id <= max) && (r.s("TYPE").isEmpty() || types.contains(h.type))) {
					JsonObject o = obj("id", String.valueOf(h.id), "type", h.type, "time", h.time);
					Store.Feedback b = h.feedbackId == null ? null : s.feedback(h.feedbackId);
					if (h.feedbackId == null || b != null) {
						o.addProperty("name", b == null ? h.name : c.name);
						o.addProperty("des", b == null ? h.des : s.form(b.formId).name + " #" + b.no);
					}
					o.addProperty("feedbackId", h.feedbackId == null ? "" : h.feedbackId);
					rows.add(o);
				}
			}
			return ok(keyed(rows));
		});
		m.put("handleAlterContact.php", r -> {
			Store.Contact c = s.contact(r.s("ID"));
			String field = r.s("FIELD");
			JsonElement value = r.body.get("VALUE");
			if (c == null || value == null) {
				return fail();
			}
			if (field.matches("NOTE|ADDRESS|WEBSITE")) {
				String v = str(value).trim();
				if (field.equals("NOTE")) {
					c.note = v;
				} else if (field.equals("ADDRESS")) {
					c.address = v;
				} else {
					c.website = v;
				}
				s.addHistory(c.id, "5", (v.isEmpty() ? "Cleared " : "Changed ") + field.toLowerCase(), null);
				return ok(null);
			}
			if (!value.isJsonObject()) {
				return fail();
			}
			JsonObject v = value.getAsJsonObject();
			String a = str(v.get("A")), t = str(v.get("T")), text = str(v.get("V")).trim(), id = str(v.get("ID"));
			if (field.equals("TAG")) {
				if (a.equals("ADD") && !str(v.get("N")).trim().isEmpty()) {
					Store.Entry e = entry(s, str(v.get("L")), str(v.get("N")).trim());
					c.tags.add(e);
					s.addHistory(c.id, "6", "Added label " + e.v, null);
					return ok(e.id);
				}
				Store.Entry e = find(id, c.tags);
				if (a.equals("DEL") && e != null) {
					c.tags.remove(e);
					s.addHistory(c.id, "6", "Removed label " + e.v, null);
					return ok(null);
				}
				return fail();
			}
			if (!field.matches("INFO|IM")) {
				return fail();
			}
			boolean im = field.equals("IM");
			String[] labels = im ? IM : PHONE;
			Store.Entry e = im ? find(id, c.ims) : find(id, c.phones, c.emails);
			if (a.equals("ADD") && !text.isEmpty() && t.matches("[1-4]")) {
				e = entry(s, t, text);
				(im ? c.ims : t.equals("4") ? c.emails : c.phones).add(e);
				s.addHistory(c.id, "5", "Added " + labels[Integer.parseInt(t)] + " " + text, null);
			} else if (a.equals("ALTER") && e != null && !(text.isEmpty() && t.isEmpty())) {
				if (!text.isEmpty()) {
					e.v = text;
				}
				if (t.matches(im || !e.t.equals("4") ? "[1-" + (im ? 4 : 3) + "]" : "4")) {
					e.t = t;
				}
				s.addHistory(c.id, "5", "Changed " + labels[Integer.parseInt(e.t)] + " to " + e.v, null);
			} else if (a.equals("DEL") && e != null) {
				c.phones.remove(e);
				c.emails.remove(e);
				c.ims.remove(e);
				s.addHistory(c.id, "5", "Removed " + labels[Integer.parseInt(e.t)] + " " + e.v, null);
			} else {
				return fail();
			}
			return ok(e.id);
		});
		m.put("handleAlterContact_Batch.php", r -> {
			Store.Contact c = s.contact(r.s("ID"));
			if (c == null) {
				return fail();
			}
			List<String> changed = new ArrayList<String>();
			for (JsonElement e : array(r.body.get("FIELDVALUES"))) {
				String field = str(e.getAsJsonObject().get("FIELD"));
				JsonElement value = e.getAsJsonObject().get("VALUE");
				String v = str(value).trim();
				if (field.equals("NAME") && value != null && value.isJsonObject()) {
					v = str(value.getAsJsonObject().get("N")).trim();
					if (v.isEmpty()) {
						return fail();
					}
					c.name = v;
					c.legend = str(value.getAsJsonObject().get("L"));
				} else if (field.equals("GENDER") && v.matches("M|F|")) {
					c.gender = v;
				} else if (field.equals("COMPANY")) {
					c.company = v;
				} else if (field.equals("JOB")) {
					c.job = v;
				} else if (field.equals("CITY") && (s.city(v) != null || v.equals("0"))) {
					c.city = v;
				} else {
					return fail();
				}
				changed.add(field.toLowerCase());
			}
			if (changed.isEmpty()) {
				return fail();
			}
			s.addHistory(c.id, "5", "Changed " + String.join(", ", changed), null);
			return ok(null);
		});
		m.put("handleGetAllGroup.php", r -> {
			List<Object> l = new ArrayList<Object>();
			for (Store.Group g : s.groups) {
				l.add(obj("id", g.id, "name", g.name));
			}
			return ok(l);
		});
		m.put("handleAttachToGroup.php", r -> group(s, r, true));
		m.put("handleRemoveFromGroup.php", r -> group(s, r, false));
		m.put("handleAddContactNote.php", r -> {
			Store.Contact c = s.contact(r.s("CTID"));
			if (c == null || r.s("TEXT").trim().isEmpty()) {
				return fail();
			}
			return ok(String.valueOf(s.addHistory(c.id, "1", r.s("TEXT").trim(), null).id));
		});
		m.put("handleRemoveContactNote.php", r -> removeHistory(s, r.s("CTNID"), "1"));
		m.put("handleRemoveContactCommunication.php", r -> removeHistory(s, r.s("CTHID"), "11|12|13|14"));
		m.put("handleGetContactQR.php", r -> {
			Store.Contact c = s.contact(r.s("CTID"));
			if (c == null) {
				return fail();
			}
			StringBuilder card = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\nFN:" + c.name + "\nORG:" + c.company + "\n");
			for (Store.Entry e : c.phones) {
				card.append("TEL:").append(e.v).append("\n");
			}
			for (Store.Entry e : c.emails) {
				card.append("EMAIL:").append(e.v).append("\n");
			}
			JsonObject reply = ok(null);
			reply.addProperty("url", FormEndpoints.qr(s, card + "END:VCARD"));
			return reply;
		});
		m.put("handleQuickSearchContact.php", r -> {
			List<Object> d = new ArrayList<Object>();
			for (Store.Contact c : s.contacts) {
				String content = match(c, r.s("KEYWORD"));
				if (content != null) {
					d.add(obj("id", c.id, "name", c.name, "content", content));
				}
			}
			return d.isEmpty() ? fail() : ok(obj("d", d));
		});
		m.put("handleQuickSearchContactCount.php", r -> {
			int n = 0;
			for (Store.Contact c : s.contacts) {
				n += match(c, r.s("KEYWORD")) != null ? 1 : 0;
			}
			JsonObject reply = ok(null);
			reply.addProperty("n", n);
			return reply;
		});
		// Cities whose Chinese name contains, or whose pinyin / English name starts with, TYPING.
		m.put("handleMGGetAA.php", r -> {
			String k = r.s("TYPING").trim().toLowerCase().replace(" ", "");
			List<Object> l = new ArrayList<Object>();
			for (Store.City c : s.cities) {
				if (!k.isEmpty() && (c.cn.contains(k) || c.py.startsWith(k) || c.en.toLowerCase().startsWith(k))) {
					l.add(obj("mgAATId", c.id, "mgAATTextCNPrompt", c.cn));
				}
			}
			return l.isEmpty() ? fail() : ok(l);
		});
		// Phone contacts ({contactId, name, phones, emails}): merged into the contact owning one of
		// the numbers, else added.
		m.put("handleImportMobileContact.php", r -> {
			int n = 0;
			for (JsonElement e : array(r.body.get("MAPPING"))) {
				JsonObject o = e.getAsJsonObject();
				String name = str(o.get("name")).trim();
				Store.Contact c = null;
				for (JsonElement p : array(o.get("phones"))) {
					c = c == null ? s.findByPhone(str(p)) : c;
				}
				boolean added = c == null;
				if (added && name.isEmpty()) {
					continue;
				}
				if (added) {
					c = new Store.Contact();
					c.id = s.id();
					c.name = name;
					c.legend = name.toLowerCase() + ";" + name.toLowerCase();
					c.created = Store.now();
					s.contacts.add(c);
				}
				for (JsonElement p : array(o.get("phones"))) {
					if (s.findByPhone(str(p)) == null) {
						c.phones.add(entry(s, "1", str(p)));
					}
				}
				for (JsonElement p : array(o.get("emails"))) {
					if (findByValue(str(p), c.emails) == null) {
						c.emails.add(entry(s, "4", str(p)));
					}
				}
				s.addHistory(c.id, added ? "4" : "5", "Imported from a phone", null, false);
				n++;
			}
			if (n == 0) {
				return fail();
			}
			s.addEvent("import", null, null, null, null).count = n;
			return ok(n);
		});
	}

	/** What a search row shows on the right when the contact matches the keyword, else null. */
	static String match(Store.Contact c, String keyword) {
		String k = keyword.trim().toLowerCase();
		if (k.isEmpty()) {
			return null;
		}
		String[] legend = c.legend.toLowerCase().split(";", -1);
		if (c.name.toLowerCase().contains(k) || legend[0].replace(" ", "").contains(k.replace(" ", ""))
				|| legend.length > 1 && legend[1].contains(k)) {
			return !c.phones.isEmpty() ? c.phones.get(0).v : !c.emails.isEmpty() ? c.emails.get(0).v : c.company;
		}
		String kd = Store.digits(k);
		if (k.matches("[0-9+() -]+") && !kd.isEmpty()) {
			for (Store.Entry e : c.phones) {
				if (Store.digits(e.v).contains(kd)) {
					return e.v;
				}
			}
		}
		for (Store.Entry e : c.emails) {
			if (e.v.toLowerCase().contains(k)) {
				return e.v;
			}
		}
		return null;
	}

	static JsonObject group(Store s, StubServer.Req r, boolean join) {
		Store.Group g = s.group(r.s("GRID"));
		if (g == null) {
			return fail();
		}
		List<String> ids = Arrays.asList(r.s("CTIDS").split(","));
		int n = 0;
		for (Store.Contact c : s.contacts) {
			if (ids.contains(c.id) != r.s("EXCLUSION").equals("true") && c.groups.contains(g.id) != join) {
				if (join) {
					c.groups.add(g.id);
				} else {
					c.groups.remove(g.id);
				}
				s.addHistory(c.id, "7", (join ? "Joined group " : "Left group ") + g.name, null);
				n++;
			}
		}
		return n == 0 ? fail() : ok(null);
	}

	static JsonObject removeHistory(Store s, String id, String types) {
		Store.Hist h = s.hist(id);
		if (h == null || !h.type.matches(types)) {
			return fail();
		}
		h.removed = true;
		return ok(null);
	}

	/** Entries as the app's Map of Maps ({id, value} or {id, type, value}), false when none. */
	static Object entries(List<Store.Entry> l, String[] labels) {
		JsonObject o = new JsonObject();
		for (Store.Entry e : l) {
			JsonObject x = obj("id", e.id, "value", e.v);
			if (labels != null) {
				x.addProperty("type", labels[Integer.parseInt(e.t)]);
			}
			o.add(e.id, x);
		}
		return l.isEmpty() ? (Object) false : o;
	}

	static Store.Entry entry(Store s, String t, String v) {
		Store.Entry e = new Store.Entry();
		e.id = s.id();
		e.t = t;
		e.v = v;
		return e;
	}

	@SafeVarargs
	static Store.Entry find(String id, List<Store.Entry>... lists) {
		for (List<Store.Entry> l : lists) {
			for (Store.Entry e : l) {
				if (e.id.equals(id)) {
					return e;
				}
			}
		}
		return null;
	}

	static Store.Entry findByValue(String value, List<Store.Entry> l) {
		for (Store.Entry e : l) {
			if (e.v.equalsIgnoreCase(value)) {
				return e;
			}
		}
		return null;
	}

	static JsonArray array(JsonElement e) {
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}
}
