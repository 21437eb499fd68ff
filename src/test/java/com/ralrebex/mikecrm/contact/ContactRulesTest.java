/*
 * Checks contact-screen rules under Robolectric by building real app components and reading back
 * the views they produce. The import test seeds the phone contacts provider, waits through
 * Ui.until for the list adapter, and reads the names in display order. The highlight test feeds
 * one row at a time through two result adapters and reads the first ForegroundColorSpan of each
 * text. The cache test stores one large bitmap, and the grid test shows BottomDialogFragment for
 * several item counts and counts its row views.
 */
package com.ralrebex.mikecrm.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.home.contact.ExportContactAdapter;
import com.ralrebex.mikecrm.home.contact.ImportContactActivity;
import com.ralrebex.mikecrm.home.contact.SearchCityActivity;
import com.ralrebex.mikecrm.home.contact.SearchContactAdapter;
import com.ralrebex.mikecrm.host.PhoneContactsProvider;
import com.ralrebex.mikecrm.host.PhoneProviders;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;
import com.ralrebex.mikecrm.model.BitmapLruCache;
import com.ralrebex.mikecrm.view.BottomDialogFragment;
import com.ralrebex.mikecrm.view.CancelClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rules under the contact screens: the import list's order, the match highlight, the bottom grid. */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

	static {
		// Runs once when the class loads, ahead of every test method in it.
		TestSupport.server();
	}

	/** "#" names (digits, signs) come after the letters and keep the phone's own order among them. */
	@Test
	public void importListSortsLettersThenHashKeepingOrder() throws Exception {
		// Registration comes before the resolver is used, so the addContact calls below go to the
		// registered providers.
		PhoneProviders.register();
		android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		// The expected order puts the Chinese name ahead of Bob and Carl, and then "#x" before
		// "123", which is their insertion order, not a character sort.
		for (String name : new String[] { "#x", "123", "Bob", "阿明", "Carl" }) {
			PhoneContactsProvider.addContact(cr, name, "1380000");
		}
		ImportContactActivity activity = Robolectric.buildActivity(ImportContactActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.contact_list);
		// The adapter is set only after background loading; Ui.until keeps settling requests and
		// idling the looper until it appears, and fails after five seconds.
		Ui.until(() -> list.getAdapter() != null);

		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((com.ralrebex.mikecrm.entities.ContactItem) list.getAdapter().getItem(i)).getName());
		}
		assertEquals("[阿明, Bob, Carl, #x, 123]", names.toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.side_bar).getVisibility());
	}

	/**
	 * Returns the start and end of the first ForegroundColorSpan on the view's text, or null when
	 * the text is not Spanned or carries no such span; a highlight split over two spans would
	 * report only its first part.
	 */
	private static int[] span(TextView view) {
		if (!(view.getText() instanceof Spanned)) {
			return null;
		}
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		return spans.length == 0 ? null : new int[] { text.getSpanStart(spans[0]), text.getSpanEnd(spans[0]) };
	}

	/** The highlighted part of the name (or the content) for a keyword, as "start-end" or "name:none". */
	private static String highlight(BaseExpandAdapter<Map<String, String>> adapter, String name, String content) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("name", name);
		row.put("content", content);
		// Empties the adapter's own list first so that position 0 is this one row; the caller must
		// set the keyword beforehand.
		adapter.items.clear();
		adapter.items.add(row);
		// A null convertView makes the adapter inflate a fresh row, and a bare FrameLayout serves
		// as its parent.
		View view = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		int[] nameSpan = span((TextView) view.findViewById(R.id.contact_left_des));
		int[] contentSpan = span((TextView) view.findViewById(R.id.contact_right_des));
		// The name span takes precedence over the content span. For "0011", the name has no span,
		// and the content span is 5-9 of "13800001111", which gives "content 0011".
		return nameSpan != null ? "name " + name.substring(nameSpan[0], nameSpan[1])
				: contentSpan != null ? "content " + content.substring(contentSpan[0], contentSpan[1]) : "none";
	}

	/** Both result lists light the characters whose pinyin, initials or text the keyword matches. */
	@Test
	public void highlightCoversTheMatchedCharacters() {
		SearchContactAdapter search = new SearchContactAdapter(RuntimeEnvironment.getApplication(),
				R.layout.search_contact_list_item, new ArrayList<Map<String, String>>());
		ExportContactAdapter export = new ExportContactAdapter(RuntimeEnvironment.getApplication(),
				R.layout.export_contact_list_item, new ArrayList<Map<String, String>>(), 0);
		// Each row runs through both adapters. "sanfeng" must light characters 1-3 of the name,
		// and "mzhang" on "Tom张三" must cross from the Latin m into the first Chinese character.
		String[][] cases = {
				// keyword, name, content, expected
				{ "三", "张三丰", "13800001111", "name 三" },
				{ "sanfeng", "张三丰", "13800001111", "name 三丰" },
				{ "zhangs", "张三丰", "13800001111", "name 张三" },
				{ "mzhang", "Tom张三", "", "name m张" },
				{ "zsf", "张三丰", "13800001111", "name 张三丰" },
				{ "0011", "张三丰", "13800001111", "content 0011" },
				{ "xyz", "张三丰", "13800001111", "none" } };
		for (String[] c : cases) {
			search.setKeyword(c[0]);
			export.setKeyword(c[0]);
			// The keyword is the assertion message, so a failure names its case.
			assertEquals(c[0], c[3], highlight(search, c[1], c[2]));
			assertEquals(c[0], c[3], highlight(export, c[1], c[2]));
		}
	}

	/** The image cache (QR codes) counts a bitmap in KB, as its budget: a 15 MB one stays. */
	@Test
	public void imageCacheKeepsAnImageWithinItsBudget() {
		// At 4 bytes per pixel, 2000 x 2000 ARGB_8888 is 16,000,000 bytes, or 15,625 KB. Getting
		// the same instance back shows the put did not evict it.
		BitmapLruCache cache = new BitmapLruCache();
		Bitmap big = Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888);
		cache.putBitmap("qr", big);
		assertSame(big, cache.getBitmap("qr"));
	}

	/** The bottom grid fills rows of four for any count, and a tap names its item. */
	@Test
	public void bottomGridPadsTheLastRow() {
		SearchCityActivity activity = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
		// Counts around the four-column boundary: 1-3 make one padded row, 5 and 6 spill into a
		// second row, 8 fills two rows exactly, and 13 needs four rows with three empty cells.
		for (int n : new int[] { 1, 2, 3, 5, 6, 8, 13 }) {
			List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < n; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("extra_type", "item " + i);
				item.put("extra_big_icon", R.drawable.tag_big_icon);
				items.add(item);
			}
			// A one-element array lets the anonymous listener write the tapped index back.
			final int[] tapped = { -1 };
			BottomDialogFragment dialog = BottomDialogFragment.newInstance((String) null);
			dialog.populateTable(activity, items);
			dialog.setClickListener(new CancelClickListener() {
				@Override
				public void onClick(android.content.DialogInterface d, int which) {
					tapped[0] = which;
				}
			});
			dialog.show(activity.getSupportFragmentManager(), "dialog");
			// Idling the main looper commits the fragment transaction and builds the dialog's
			// views before they are searched.
			shadowOf(Looper.getMainLooper()).idle();

			View table = Ui.find(dialog.getDialog().findViewById(R.id.custom_view), android.widget.TableLayout.class);
			// Only LinearLayout children of the table count as rows.
			int rows = 0;
			for (int i = 0; i < ((android.view.ViewGroup) table).getChildCount(); i++) {
				if (((android.view.ViewGroup) table).getChildAt(i) instanceof android.widget.LinearLayout) {
					rows++;
				}
			}
			// (n + 3) / 4 is n/4 rounded up: n = 5 gives 8 / 4 = 2, and n = 13 gives 16 / 4 = 4.
			assertEquals(n + " items", (n + 3) / 4, rows);
			// Cells use their item index as view id. Id n - 1 is the last real item, and id n is
			// the first padding cell when the last row is short; that cell stays INVISIBLE.
			View last = table.findViewById(n - 1);
			assertEquals(View.VISIBLE, last.getVisibility());
			if (n % 4 != 0) {
				assertEquals(View.INVISIBLE, table.findViewById(n).getVisibility());
			}
			last.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The listener's which is the cell index, so tapping the last cell reports n - 1.
			assertEquals(n - 1, tapped[0]);
		}
	}
}
