// Stand-in for the CRM's server: the team feed, the recently contacted list and the feedback sent
// to the developers, all computed from the stored events, history, forms and contacts.
package com.ralrebex.mikecrm.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.ralrebex.mikecrm.stub.StubServer.fail;
import static com.ralrebex.mikecrm.stub.StubServer.keyed;
import static com.ralrebex.mikecrm.stub.StubServer.obj;
import static com.ralrebex.mikecrm.stub.StubServer.ok;

class HomeEndpoints {
	static void register(Map<String, StubServer.Endpoint> m, final Store s) {
		// Refresh (CURRENTTIMESTAMP "0"): the newest LCN rows. Load more: the LCN rows older than
		// CURRENTTIMESTAMP. Timestamps are the events' seconds.
		m.put("handleGetNotification.php", r -> {
			int lcn = r.s("LCN").matches("\\d+") ? Integer.parseInt(r.s("LCN")) : 20;
			long before = r.s("CURRENTTIMESTAMP").matches("\\d+") ? Long.parseLong(r.s("CURRENTTIMESTAMP")) : 0;
			List<JsonElement> rows = new ArrayList<JsonElement>();
			long first = 0, last = 0;
			for (int i = s.events.size() - 1; i >= 0 && rows.size() < lcn; i--) {
				Store.Event e = s.events.get(i);
				JsonObject row = before > 0 && e.ts >= before ? null : row(s, e);
				if (row != null) {
					rows.add(row);
					first = first == 0 ? e.ts : first;
					last = e.ts;
				}
			}
			if (rows.isEmpty()) {
				return fail();
			}
			JsonObject reply = ok(keyed(rows));
			reply.addProperty("firsttimestamp", String.valueOf(first));
			reply.addProperty("lasttimestamp", String.valueOf(last));
			return reply;
		});
		// One row per contact: its latest note, feedback, SMS or call, newest first.
		m.put("handleGetRecentContacts.php", r -> {
			List<JsonElement> rows = new ArrayList<JsonElement>();
			Set<String> seen = new HashSet<String>();
			List<Store.Hist> all = new ArrayList<Store.Hist>(s.history);
			all.sort((a, b) -> b.time.compareTo(a.time));
			for (Store.Hist h : all) {
				Store.Contact c = s.contact(h.contactId);
				String kind = h.type.equals("8") ? "feedback" : Store.kind(h.type);
				Store.Feedback b = h.feedbackId == null ? null : s.feedback(h.feedbackId);
				if (rows.size() >= 20 || h.removed || c == null || seen.contains(c.id) || !"note sms call answer feedback".contains(kind == null ? "-" : kind)
						|| kind.equals("feedback") && b == null) {
					continue;
				}
				seen.add(c.id);
				Store.Form f = b == null ? null : s.form(b.formId);
				rows.add(obj("info_type", kind, "info_subtype", h.type.equals("14") ? "rev" : "", "title", c.name,
						"sub_title", c.company, "display_time", h.time.substring(5, 16), "time", h.time,
						"user_name", h.name == null ? "" : h.name, "content_title", f == null ? h.des : f.name,
						"content_description", b == null ? "" : b.info, "contact_id", c.id,
						"feedback_id", b == null ? "" : b.id, "form_id", f == null ? "" : f.id,
						"is_mark", String.valueOf(b != null && b.mark), "is_pending", String.valueOf(b != null && b.pending),
						"is_read", String.valueOf(b != null && b.read), "brief_number", b == null ? "" : String.valueOf(b.no)));
			}
			return rows.isEmpty() ? fail() : ok(keyed(rows));
		});
		// Feedback to the developers (or a visitor's submission when FORMTOKEN names a stored form).
		m.put("handleAddFormFeedback.php", r -> {
			if (!r.body.has("TEMPLATE") || !r.body.get("TEMPLATE").isJsonObject()) {
				return fail();
			}
			s.submissions.add(r.body);
			for (Store.Form f : s.forms) {
				if (!f.removed && f.token.equals(r.s("FORMTOKEN"))) {
					JsonObject contact = r.body.getAsJsonObject("TEMPLATE").getAsJsonObject("contact");
					List<String> values = new ArrayList<String>();
					JsonElement parts = r.body.getAsJsonObject("TEMPLATE").get("component");
					for (Map.Entry<String, JsonElement> e : parts != null && parts.isJsonObject() ? parts.getAsJsonObject().entrySet()
							: new JsonObject().entrySet()) {
						values.add(StubServer.str(e.getValue().getAsJsonObject().get("value")));
					}
					s.addFeedback(f.id, null, String.join("; ", values), contact == null ? "" : StubServer.str(contact.get("NAME")));
				}
			}
			return ok(null);
		});
	}

	/** A feed row from an event and the current state; null when what it tells of is gone. */
	static JsonObject row(Store s, Store.Event e) {
		Store.Contact c = e.contactId == null ? null : s.contact(e.contactId);
		Store.Feedback b = e.fb == null ? null : s.feedback(e.fb.id);
		Store.Form f = e.form == null ? null : s.form(e.form.id);
		if (e.hist != null && e.hist.removed || e.fb != null && b == null || e.form != null && f == null) {
			return null;
		}
		String title = c == null ? "" : c.name, contentTitle = "", contentDesc = "", brief = c == null ? "" : c.name;
		switch (e.kind) {
		case "feedback":
			title = b.contactInfo.isEmpty() ? "New feedback" : String.join(", ", b.contactInfo);
			contentTitle = f.name;
			contentDesc = b.info;
			break;
		case "feedbackNote":
			title = "Feedback note";
			contentTitle = e.text;
			brief = f.name;
			break;
		case "feedback_batch":
			title = e.count + " new feedbacks";
			contentTitle = f.name;
			contentDesc = f.title;
			break;
		case "new":
			contentTitle = (c.company + " " + c.job).trim();
			brief = s.account.name;
			break;
		case "import":
			title = "Imported " + e.count + " contacts";
			break;
		case "change":
			contentTitle = e.hist.des;
			brief = s.account.name;
			break;
		default:
			title = e.hist.des;
		}
		return obj("info_type", e.kind, "title", title, "subTitle", c == null ? "" : c.company,
				"time", Store.format(e.ts * 1000), "user_name", s.account.name, "content_title", contentTitle,
				"content_description", contentDesc, "brief_description", brief,
				"brief_number", b == null ? "" : String.valueOf(b.no), "is_mark", String.valueOf(b != null && b.mark),
				"is_pending", String.valueOf(b != null && b.pending), "is_read", String.valueOf(b != null && b.read),
				"is_deletable", String.valueOf(e.hist != null && (e.kind.equals("note") || e.kind.matches("sms|call|answer"))),
				"is_batch", "false", "feedback_id", b == null ? "" : b.id, "form_id", f == null ? "" : f.id,
				"form_name", f == null ? "" : f.name, "form_token", f == null ? "" : f.token,
				"contact_id", c == null ? "" : c.id, "feed_id", e.hist == null ? "" : String.valueOf(e.hist.id));
	}
}
