package com.ralrebex.mikecrm.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.view.NormalDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Drives the home screens the way a user does: start, tap rows, answer dialogs. */
class HomeUi {
	static HomeActivity home() {
		HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TestSupport.settle();
		return a;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The rows behind a RefreshListView (its adapter is wrapped with the header and footer). */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> rows(Activity a, int listId) {
		return ((com.ralrebex.mikecrm.model.BaseExpandAdapter<Map<String, String>>)
				((HeaderViewListAdapter) list(a, listId).getAdapter()).getWrappedAdapter()).items;
	}

	/** Index of the first row of that info_type, -1 if none. */
	static int find(List<Map<String, String>> rows, String type) {
		for (int i = 0; i < rows.size(); i++) {
			if (type.equals(rows.get(i).get("info_type"))) {
				return i;
			}
		}
		return -1;
	}

	/** Taps row i of a list; a RefreshListView's rows start after its header, at i + 1. */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestSupport.settle();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static NormalDialogFragment dialog(FragmentActivity a) {
		TestSupport.settle();
		return (NormalDialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Presses OK on the dialog shown with tag "dialog". */
	static void ok(FragmentActivity a) {
		dialog(a).getDialog().findViewById(R.id.ok).performClick();
		TestSupport.settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
