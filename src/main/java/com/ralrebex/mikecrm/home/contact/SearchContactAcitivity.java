/*
 * Searches the user's contacts as they type and opens the detail screen for a tapped result. Each
 * non-blank edit cancels requests tagged search_contact and sends two:
 * handleQuickSearchContact.php for the matching rows and handleQuickSearchContactCount.php for the
 * total. Each request gets a SearchContactCallback carrying the keyword and listType or countType.
 * handleSearchResult refills the results list behind SearchContactAdapter, and handleCountResult
 * sets totalCount. Both write the tips line from totalCount, so the text is right whichever reply
 * comes last.
 */
package com.ralrebex.mikecrm.home.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactAcitivity extends FragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Passed to SearchContactCallback so it can tell a list reply from a count reply.
	 */
	private final int listType = 0;
	private final int countType = 1;

	/**
	 * Shared by both requests, so one cancel drops the pair still pending for the old input.
	 */
	private final String searchTag = "search_contact";

	private EditText searchInput = null;
	private TextView exampleText = null;

	View emptyLayout = null;
	private ImageView emptyImage = null;
	private TextView emptyText = null;

	private ListView resultList = null;
	ProgressBar progressBar = null;
	ProgressBar exampleProgress = null;

	/**
	 * Reset to 0 for each new keyword; 0 also stands for a count that has not arrived yet.
	 */
	int totalCount = 0;

	private SearchContactAdapter adapter = null;
	private List<Map<String, String>> results = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_contact);

		initViews();
	}

	public void initViews() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		exampleText = (TextView) findViewById(R.id.search_contact_eg);

		searchInput = (EditText) findViewById(R.id.search_contact);
		searchInput.addTextChangedListener(searchWatcher);

		emptyLayout = findViewById(R.id.empty_layout);
		// Before any search the empty layout shows the search prompt image and text.
		emptyLayout.setVisibility(View.VISIBLE);
		emptyImage = (ImageView) findViewById(R.id.empty_view);
		emptyImage.setImageResource(R.drawable.search_contact);
		emptyText = (TextView) findViewById(R.id.empty_description);
		emptyText.setText(R.string.search_contact);

		resultList = (ListView) findViewById(R.id.filter_contact_list);

		progressBar = (ProgressBar) findViewById(R.id.center_progress);
		exampleProgress = (ProgressBar) findViewById(R.id.search_contact_eg_progress);

		results = new ArrayList<Map<String,String>>();
		adapter = new SearchContactAdapter(this, R.layout.search_contact_list_item, results);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(this);
	}

	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(s.toString())) {
				String keyword = s.toString().trim();
				// Input made only of spaces trims to nothing and sends no request.
				if (keyword.length() != 0) {
					RequestManager.getInstance().cancelRequests(searchTag);
					progressBar.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.INVISIBLE);

					// one request for the matching contacts, a second one for their total count
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("KEYWORD", keyword);
					// NEWVER goes only with the list request; params is cleared before the count
					// request is built.
					params.put("NEWVER", true);
					FormRequest request = new FormRequest("handleQuickSearchContact.php", JsonUtils.toJson(params),
							new SearchContactCallback(SearchContactAcitivity.this, keyword, listType),
							SearchContactAcitivity.this);
					RequestManager.getInstance().addRequest(request, searchTag);

					// Reset before the count request so the old keyword's total is not shown with
					// new results.
					totalCount = 0;
					params.clear();
					params.put("KEYWORD", keyword);
					request = new FormRequest("handleQuickSearchContactCount.php", JsonUtils.toJson(params),
							new SearchContactCallback(SearchContactAcitivity.this, keyword, countType),
							SearchContactAcitivity.this);
					RequestManager.getInstance().addRequest(request, searchTag);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	};

	public void handleSearchResult(JSONObject response, String keyword) throws JSONException {
		if (response != null && response.getBoolean("flag")) {
			results.clear();
			JSONObject data = response.getJSONObject("data");
			JsonUtils.fillList(results, data.get("d"), new TypeToken<Map<String, String>>() {});

			adapter.setKeyword(keyword);
			adapter.notifyDataSetChanged();

			exampleText.setText(String.format(getString(R.string.search_contact_tips), totalCount));
			emptyLayout.setVisibility(View.INVISIBLE);

			// A zero count means the count reply may still be pending, so its progress indicator
			// is shown.
			if (totalCount == 0) {
				exampleProgress.setVisibility(View.VISIBLE);
			}
		} else if (response != null && !response.getBoolean("flag")) {
			results.clear();
			adapter.notifyDataSetChanged();

			exampleText.setText(R.string.no_contact_tips);

			emptyLayout.setVisibility(View.VISIBLE);
			emptyImage.setImageResource(R.drawable.no_contact);
			emptyText.setText(R.string.no_contact);
		}
	}

	public void handleCountResult(JSONObject response) throws JSONException {
		if (response != null && response.getBoolean("flag")) {
			// The total comes from the reply's n field.
			totalCount = response.getInt("n");

			exampleText.setText(String.format(getString(R.string.search_contact_tips), totalCount));
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so every click here closes the screen.
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// results is the adapter's own list, so the clicked position indexes the right row.
		String contactId = results.get(position).get("id");

		Intent intent = new Intent(this, ContactDetailActivity.class);
		intent.putExtra("mike_contact_id", contactId);
		startActivity(intent);
	}

}
