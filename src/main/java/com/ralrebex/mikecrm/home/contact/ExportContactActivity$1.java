package com.ralrebex.mikecrm.home.contact;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Search box watcher. Only afterTextChanged does any work.
 */
class ExportContactActivity$1 implements TextWatcher {
	final ExportContactActivity activity;

	ExportContactActivity$1(ExportContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so input made only of spaces counts as empty.
		String keyword = s.toString().trim();
		// Any earlier search under this tag is cancelled before a new one is sent.
		RequestManager.getInstance().cancelRequests("search_contact");
		// Empty input sends no request and just clears the shown results.
		if (keyword.length() != 0) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("KEYWORD", keyword);
			params.put("NEWVER", true);
			activity.progressBar.setVisibility(View.VISIBLE);
			FormRequest req = new FormRequest("handleQuickSearchContact.php", JsonUtils.toJson(params), new ExportContactCallback(activity, keyword, 0),
					activity);
			RequestManager.getInstance().addRequest(req, "search_contact");
		} else {
			activity.searchResults.clear();
			activity.progressBar.setVisibility(View.GONE);
			AndroidUtils.setListViewHeightByChildren(activity.searchListView);
			activity.searchAdapter.notifyDataSetChanged();
		}
	}
}
