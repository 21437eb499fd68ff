// Stand-in for the CRM's server: its in-memory state (account, forms and feedbacks, contacts and
// their history, groups, cities, team feed events), loaded from the seed /stub-seed.json.
package com.ralrebex.mikecrm.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.ralrebex.mikecrm.stub.StubServer.obj;

public class Store {
	public static class Account { public String email, password, name; }
	public static class Update { public String version, desc, file; }
	public static class City { public String id, cn, py, en; }
	public static class Group { public String id, name; }
	/** A phone (t 1 mobile, 2 telephone, 3 fax), an email (t 4), an IM (t 1 QQ, 2 MSN, 3 Weibo, 4 WeChat) or a label (v name, t initials). */
	public static class Entry { public String id, t, v; }
	public static class Contact {
		public String id, name, legend = "", gender = "", company = "", job = "", city = "0", website = "", address = "", note = "", created;
		public List<Entry> phones = new ArrayList<Entry>(), emails = new ArrayList<Entry>(), ims = new ArrayList<Entry>(), tags = new ArrayList<Entry>();
		public List<String> groups = new ArrayList<String>();
		List<Hist> history;
		int extraHistory;
	}
	/** A contact history row; type 1 note, 4 new, 5 update, 6 label, 7 group, 8 feedback, 11 SMS out, 12 call out, 13 call in, 14 SMS in. */
	public static class Hist { public int id; public String contactId, type, time, name, des, feedbackId, logId; public boolean removed; }
	public static class Note { public String name, time, text; }
	public static class Feedback {
		public String id, formId, contactId, info, time;
		public int no;
		public List<String> contactInfo = new ArrayList<String>();
		public boolean mark, pending = true, read, removed;
		transient boolean generated;
		public List<Note> notes = new ArrayList<Note>();
	}
	public static class Form {
		public String id, name, title, token, created;
		public boolean top, track, removed;
		public int visits;
		public List<Feedback> feedbacks = new ArrayList<Feedback>();
		int extraFeedbacks;
	}
	/** A team feed event; kind is the feed's info_type. */
	public static class Event { public long ts; public String kind, contactId, text; public Hist hist; public Feedback fb; public Form form; public int count; }

	public Account account;
	public Update update;
	public List<City> cities = new ArrayList<City>();
	public List<Group> groups = new ArrayList<Group>();
	public List<Contact> contacts = new ArrayList<Contact>();
	public List<Form> forms = new ArrayList<Form>();
	public List<Hist> history = new ArrayList<Hist>();
	public List<Event> events = new ArrayList<Event>();
	/** Push client ids activated (handleAddDevice.php / handleActivateDevice.php). */
	public Set<String> devices = new HashSet<String>();
	/** Served files by path: QR images, the update package. */
	public Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	/** Bodies of handleAddFormFeedback.php (feedback to the developers). */
	public List<JsonObject> submissions = new ArrayList<JsonObject>();
	int extraForms;
	int nextId = 1000, histSeq;
	long lastTs;

	static final String FMT = "yyyy-MM-dd HH:mm:ss";

	static Store load() throws Exception {
		Store s = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("/stub-seed.json"),
				StandardCharsets.UTF_8), Store.class);
		List<Hist> hists = new ArrayList<Hist>();
		List<Event> seedEvents = new ArrayList<Event>();
		for (Contact c : s.contacts) {
			for (List<Entry> l : java.util.Arrays.asList(c.phones, c.emails, c.ims, c.tags)) {
				for (Entry e : l) {
					e.id = s.id();
				}
			}
			hists.add(s.hist(c.id, "4", c.created, "", null));
			seedEvents.add(s.event("new", c.id, null, null, null, c.created));
			List<Hist> seeded = c.history == null ? new ArrayList<Hist>() : c.history;
			for (int i = 0; i < c.extraHistory; i++) {
				Hist h = new Hist();
				h.type = new String[] {"12", "13", "11", "14"}[i % 4];
				h.time = shift(c.created, (i + 1) * 3600);
				h.des = h.type.equals("11") || h.type.equals("14") ? "Message " + (i + 1) : "0:" + (10 + i);
				seeded.add(h);
			}
			for (Hist h : seeded) {
				hists.add(s.hist(c.id, h.type, h.time, h.des, null));
			}
			c.history = null;
		}
		for (int i = 0; i < s.extraForms; i++) {
			Form f = new Form();
			f.id = String.valueOf(900 + i);
			f.name = "Poll " + (i + 1);
			f.title = "Quick poll number " + (i + 1);
			f.token = "poll" + (i + 1);
			f.created = shift("2025-08-01 09:00:00", -i * 86400);
			s.forms.add(f);
		}
		for (Form f : s.forms) {
			for (int i = 0; i < f.extraFeedbacks; i++) {
				Feedback b = new Feedback();
				b.id = String.valueOf(5000 + Integer.parseInt(f.id) * 100 + i);
				b.time = shift(f.created, (i + 1) * 600);
				b.info = "Sign-up " + (i + 1);
				b.read = i % 3 != 0;
				b.contactInfo.add("Guest " + (i + 1));
				b.generated = true;
				f.feedbacks.add(b);
			}
			f.feedbacks.sort(Comparator.comparing((Feedback b) -> b.time));
			for (int i = 0; i < f.feedbacks.size(); i++) {
				Feedback b = f.feedbacks.get(i);
				b.no = i + 1;
				b.formId = f.id;
				if (!b.generated) {
					seedEvents.add(s.event("feedback", b.contactId, null, b, f, b.time));
					for (Note n : b.notes) {
						Event e = s.event("feedbackNote", b.contactId, null, b, f, n.time);
						e.text = n.text;
						seedEvents.add(e);
					}
				}
				if (b.contactId != null && !b.contactId.isEmpty()) {
					hists.add(s.hist(b.contactId, "8", b.time, null, b.id));
				}
			}
			if (f.extraFeedbacks > 0) {
				Event e = s.event("feedback_batch", null, null, null, f, shift(f.created, f.extraFeedbacks * 600));
				e.count = f.extraFeedbacks;
				seedEvents.add(e);
			}
		}
		hists.sort(Comparator.comparing((Hist h) -> h.time));
		for (Hist h : hists) {
			h.id = ++s.histSeq;
			s.history.add(h);
			String kind = kind(h.type);
			if (!h.type.equals("4") && !h.type.equals("8") && kind != null) {
				seedEvents.add(s.event(kind, h.contactId, h, null, null, h.time));
			}
		}
		seedEvents.sort(Comparator.comparing((Event e) -> e.ts));
		for (Event e : seedEvents) {
			e.ts = Math.max(e.ts, s.lastTs + 1);
			s.lastTs = e.ts;
			s.events.add(e);
		}
		s.files.put("download/" + s.update.file, ("Stand-in update package " + s.update.version).getBytes(StandardCharsets.UTF_8));
		return s;
	}

	/** The feed's info_type of a history type (null: none). */
	static String kind(String type) {
		switch (type) {
		case "1": return "note";
		case "4": return "new";
		case "5": case "6": case "7": return "change";
		case "11": case "14": return "sms";
		case "12": return "call";
		case "13": return "answer";
		default: return null;
		}
	}

	String id() {
		return String.valueOf(++nextId);
	}

	private Hist hist(String contactId, String type, String time, String des, String feedbackId) {
		Hist h = new Hist();
		h.contactId = contactId;
		h.type = type;
		h.time = time;
		h.des = des;
		h.feedbackId = feedbackId;
		h.name = feedbackId == null ? account.name : null;
		return h;
	}

	private Event event(String kind, String contactId, Hist h, Feedback b, Form f, String time) {
		Event e = new Event();
		e.kind = kind;
		e.contactId = contactId;
		e.hist = h;
		e.fb = b;
		e.form = f;
		e.ts = parse(time) / 1000;
		return e;
	}

	/** Records a history row now (and its feed event when the type has one). */
	public Hist addHistory(String contactId, String type, String des, String feedbackId) {
		return addHistory(contactId, type, des, feedbackId, true);
	}

	Hist addHistory(String contactId, String type, String des, String feedbackId, boolean feed) {
		Hist h = hist(contactId, type, now(), des, feedbackId);
		h.id = ++histSeq;
		history.add(h);
		if (feed && kind(type) != null) {
			addEvent(kind(type), contactId, h, null, null);
		}
		return h;
	}

	/** Adds a feed event now. */
	public Event addEvent(String kind, String contactId, Hist h, Feedback b, Form f) {
		Event e = event(kind, contactId, h, b, f, now());
		e.ts = Math.max(System.currentTimeMillis() / 1000, lastTs + 1);
		lastTs = e.ts;
		events.add(e);
		return e;
	}

	/** A new feedback on a form, as a visitor's submission would make it (history, feed). */
	public Feedback addFeedback(String formId, String contactId, String info, String... contactInfo) {
		Form f = form(formId);
		Feedback b = new Feedback();
		b.id = id();
		b.formId = formId;
		b.contactId = contactId;
		b.info = info;
		b.time = now();
		b.no = f.feedbacks.isEmpty() ? 1 : f.feedbacks.get(f.feedbacks.size() - 1).no + 1;
		b.contactInfo.addAll(java.util.Arrays.asList(contactInfo));
		f.feedbacks.add(b);
		if (contactId != null && contact(contactId) != null) {
			addHistory(contactId, "8", null, b.id);
		}
		addEvent("feedback", contactId, null, b, f);
		return b;
	}

	/** The push message payload the push service would carry for a new feedback. */
	public String pushPayload(String feedbackId) {
		Feedback b = feedback(feedbackId);
		Form f = form(b.formId);
		return obj("form_id", f.id, "form_name", f.name, "form_title", f.title, "form_token", f.token,
				"feedback_data", feedbackJson(b)).toString();
	}

	/** A feedback in the app's FeedbackNews shape. */
	public JsonObject feedbackJson(Feedback b) {
		JsonObject info = new JsonObject();
		for (int i = 0; i < b.contactInfo.size(); i++) {
			info.addProperty(String.valueOf(i), b.contactInfo.get(i));
		}
		return obj("id", b.id, "contactId", b.contactId == null ? "" : b.contactId,
				"contactInfo", b.contactInfo.isEmpty() ? (Object) false : info, "info", b.info, "isMark", b.mark,
				"isPending", b.pending, "isRead", b.read, "no", String.valueOf(b.no),
				"noteNum", String.valueOf(b.notes.size()), "time", b.time);
	}

	public Contact contact(String id) {
		for (Contact c : contacts) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public Form form(String id) {
		for (Form f : forms) {
			if (f.id.equals(id) && !f.removed) {
				return f;
			}
		}
		return null;
	}

	public Feedback feedback(String id) {
		for (Form f : forms) {
			for (Feedback b : f.feedbacks) {
				if (b.id.equals(id) && !f.removed && !b.removed) {
					return b;
				}
			}
		}
		return null;
	}

	public Hist hist(String id) {
		for (Hist h : history) {
			if (String.valueOf(h.id).equals(id) && !h.removed) {
				return h;
			}
		}
		return null;
	}

	public City city(String id) {
		for (City c : cities) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	public Group group(String id) {
		for (Group g : groups) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** A contact's history, newest first. */
	public List<Hist> historyOf(String contactId) {
		List<Hist> l = new ArrayList<Hist>();
		for (int i = history.size() - 1; i >= 0; i--) {
			if (history.get(i).contactId.equals(contactId) && !history.get(i).removed) {
				l.add(history.get(i));
			}
		}
		return l;
	}

	/** The contact one of whose phone numbers ends like this number (the last 8 digits at least). */
	public Contact findByPhone(String phone) {
		String d = digits(phone);
		for (Contact c : contacts) {
			for (Entry e : c.phones) {
				String p = digits(e.v);
				if (!d.isEmpty() && (p.equals(d) || Math.min(p.length(), d.length()) >= 8 && (p.endsWith(d) || d.endsWith(p)))) {
					return c;
				}
			}
		}
		return null;
	}

	static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	public static String now() {
		return new SimpleDateFormat(FMT, Locale.US).format(new Date());
	}

	static long parse(String time) {
		try {
			return new SimpleDateFormat(FMT, Locale.US).parse(time).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	static String format(long millis) {
		return new SimpleDateFormat(FMT, Locale.US).format(new Date(millis));
	}

	static String shift(String time, long seconds) {
		return format(parse(time) + seconds * 1000);
	}
}
