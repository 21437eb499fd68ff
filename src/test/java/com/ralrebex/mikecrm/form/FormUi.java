package com.ralrebex.mikecrm.form;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ralrebex.mikecrm.TestSupport;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.stub.Store;

import java.lang.reflect.Field;

/** Helpers of the form tests: the main looper, the screens' dialogs, private fields. */
final class FormUi {
	private FormUi() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Store store() {
		return TestSupport.server().store();
	}

	/** The newest dialog fragment the screens show under the tag "dialog". */
	static DialogFragment dialog(FragmentActivity activity) {
		idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	static void tap(FragmentActivity activity, int id) {
		dialog(activity).getDialog().findViewById(id).performClick();
		TestSupport.settle();
	}

	/** Taps row i of the list in the newest dialog, then lets the requests answer. */
	static void tapRow(FragmentActivity activity, int i) {
		ListView list = find(dialog(activity).getDialog().getWindow().getDecorView(), ListView.class);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		TestSupport.settle();
	}

	static <T extends View> T find(View root, Class<T> type) {
		return TestSupport.find(root, type);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** The intent a form row tap makes (FormFragment.onItemClick), for a seed form. */
	static Intent formIntent(Store.Form f) {
		FormNews news = new FormNews();
		news.setId(f.id);
		news.setName(f.name);
		news.setFormTitle(f.title);
		news.setToken(f.token);
		return new Intent().putExtra("form_news", news);
	}
}
