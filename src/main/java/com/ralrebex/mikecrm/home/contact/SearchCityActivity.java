/*
 * Lets the user find a city by typing and returns the chosen one to the calling activity. Each
 * edit of the search box cancels any lookup still tagged choose_city and posts the trimmed text as
 * TYPING to handleMGGetAA.php. handleCityResult refills the cities list that backs the
 * SimpleAdapter. A row click sends that row's mgAATId and mgAATTextCNPrompt back as city_id and
 * city_name with RESULT_OK.
 */
package com.ralrebex.mikecrm.home.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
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

public class SearchCityActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Tag shared by all lookups, so one cancel call drops every pending one.
     */
    private final String searchTag = "choose_city";

    private EditText searchInput = null;

    private ListView cityList = null;
    ProgressBar progressBar = null;

    private SimpleAdapter cityAdapter = null;
    /**
     * Backs cityAdapter; it is cleared and refilled in place so the adapter keeps seeing the same
     * list.
     */
    private List<Map<String, String>> cities = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_city);

        initViews();
    }

    protected void initViews() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.search_city);
        searchInput.addTextChangedListener(searchWatcher);

        cityList = (ListView) findViewById(R.id.filter_city_list);
        cityList.setOnItemClickListener(this);
        cities = new ArrayList<Map<String, String>>();
        // Each row shows only the mgAATTextCNPrompt value, in text1.
        cityAdapter = new SimpleAdapter(this, cities,
        		android.R.layout.simple_expandable_list_item_1, new String[] {"mgAATTextCNPrompt"},
        		new int[] { android.R.id.text1 }) {
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		View v = super.getView(position, convertView, parent);

        		TextView t = (TextView) v.findViewById(android.R.id.text1);
        		// getView runs for every row shown, so every row gets size 16 text.
        		t.setTextSize(16);

        		return v;
        	}

        };
        cityList.setAdapter(cityAdapter);

        progressBar = (ProgressBar) findViewById(R.id.center_progress);
    }

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the box sends nothing and leaves the previous results on screen.
            if (!TextUtils.isEmpty(s.toString())) {
                String keyword = s.toString().trim();

                Map<String, String> params = new HashMap<String, String>();
                params.put("TYPING", keyword);
                // drop the still pending lookup for the previous input
                RequestManager.getInstance().cancelRequests(searchTag);
                progressBar.setVisibility(View.VISIBLE);
                FormRequest request = new FormRequest("handleMGGetAA.php", JsonUtils.toJson(params),
                    new SearchCityCallback(SearchCityActivity.this), SearchCityActivity.this);
                // Tagging the request lets the next edit cancel it.
                RequestManager.getInstance().addRequest(request, searchTag);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    public void handleCityResult(JSONObject response) throws JSONException {
		// A null reply changes nothing; a false flag empties the list.
		if (response != null && response.getBoolean("flag")) {
            cities.clear();
            // The data value is parsed into one string map per city.
            JsonUtils.fillList(cities, response.get("data"), new TypeToken<Map<String, String>>() {});

            cityAdapter.notifyDataSetChanged();
        } else if (response != null && !response.getBoolean("flag")) {
            cities.clear();
            cityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The clicked item is the same map that holds the displayed name, so the id and name
    	// always belong together.
    	String cityId = ((Map<String, String>) parent.getAdapter().getItem(position)).get("mgAATId");
        String cityName = ((Map<String, String>) parent.getAdapter().getItem(position)).get("mgAATTextCNPrompt");

        Intent intent = new Intent();
        intent.putExtra("city_id", cityId);
        intent.putExtra("city_name", cityName);
        setResult(RESULT_OK, intent);
        finish();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
		}
	}

}
