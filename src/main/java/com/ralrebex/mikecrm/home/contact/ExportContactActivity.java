/*
 * Lets the user search server contacts by keyword, pick some of them and copy the picked ones to
 * the device. Typing sends a quick-search request, and onSearchResponse fills searchResults.
 * Tapping a result toggles its check and adds it to or removes it from selectedResults, which the
 * choose list shows. The done area calls startSync, which sends one contact request per selected
 * id. onSyncResponse takes each answer, and once finishedCount reaches totalCount, saveContacts
 * passes the fetched items to ContactSync along with syncHelper. progressDialog and syncedItems
 * are set up in startSync, so the sync steps need it to have run first.
 */
package com.ralrebex.mikecrm.home.contact;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.MikeContactItem;
import com.ralrebex.mikecrm.model.MessageListener;
import com.ralrebex.mikecrm.model.WeakHandler;
import com.ralrebex.mikecrm.model.contact.ContactSync;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.ExpandListView;
import com.ralrebex.mikecrm.view.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 导出联系人页面
 */
public class ExportContactActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		MessageListener {
	/**
	 * Tag the search watcher queues and cancels its requests under.
	 */
	private final String searchTag = "search_contact";
	/**
	 * Passed as the adapters' mode: the search list (0) shows live checkboxes and highlighting,
	 * while the choose list (1) draws every row checked.
	 */
	private final int modeSearch = 0;
	private final int modeSync = 1;

	ListView searchListView = null;
	ExpandListView chooseListView = null;
	private EditText searchEditText = null;
	View toLocalLayout = null;
	private EmptyDataView emptyView = null;
	ProgressBar progressBar = null;

	/** 保存已经同步成功的联系人对象详情。 */
	private List<MikeContactItem> syncedItems = null;

	List<Map<String, String>> searchResults = null;
	List<Map<String, String>> selectedResults = null;

	ExportContactAdapter searchAdapter = null;
	ExportContactAdapter chooseAdapter = null;

	/**
	 * finishedCount counts sync answers whatever their outcome, and totalCount is the number of
	 * requests sent; when the two are equal, the sync run is over.
	 */
	private int finishedCount = 0;
	private int totalCount = 0;

	/**
	 * Built on this activity, which implements MessageListener, and handed to ContactSync in
	 * saveContacts.
	 */
	private WeakHandler syncHelper = null;

	TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The text is trimmed, so input of only whitespace counts as empty and clears the
			// results instead of searching.
			String keyword = s.toString().trim();
			RequestManager.getInstance().cancelRequests(searchTag);
			if (keyword.length() != 0) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("KEYWORD", keyword);
				params.put("NEWVER", true);
				progressBar.setVisibility(View.VISIBLE);
				FormRequest req = new FormRequest("handleQuickSearchContact.php", JsonUtils.toJson(params),
						new ExportContactCallback(ExportContactActivity.this, keyword, 0), ExportContactActivity.this);
				RequestManager.getInstance().addRequest(req, searchTag);
			} else {
				// An empty keyword clears the list locally without any request. The height is then
				// recomputed, because AndroidUtils sizes this list from its children.
				searchResults.clear();
				progressBar.setVisibility(View.GONE);
				AndroidUtils.setListViewHeightByChildren(searchListView);
				searchAdapter.notifyDataSetChanged();
			}
		}
	};

	/** 同步进度显示对话框。 */
	private ProgressDialogFragment progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_contact);
		syncHelper = new WeakHandler(this);
		initViews();
	}

	protected void initViews() {
		initTitleBar();
		findViews();

		searchResults = new ArrayList<Map<String, String>>();
		selectedResults = new ArrayList<Map<String, String>>();
		searchAdapter = new ExportContactAdapter(this, R.layout.export_contact_list_item, searchResults, modeSearch);
		chooseAdapter = new ExportContactAdapter(this, R.layout.export_contact_list_item, selectedResults, modeSync);
		chooseListView.setAdapter(chooseAdapter);
		chooseListView.setOnItemClickListener(new ExportContactRemoveListener(this));
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(this);
	}

	/**
	 * 
	 * @Description: 初始化控件
	 */
	protected void findViews() {
		searchEditText = (EditText) findViewById(R.id.search_contact);
		searchEditText.addTextChangedListener(searchWatcher);
		searchListView = (ListView) findViewById(R.id.contact_search_list);
		chooseListView = (ExpandListView) findViewById(R.id.contact_choose_list);
		toLocalLayout = findViewById(R.id.contact_to_local_layout);
		emptyView = (EmptyDataView) findViewById(R.id.empty_data_view);
		progressBar = (ProgressBar) findViewById(R.id.center_progress);
	}

	/**
	 * 
	 * @Description: 初始化title栏目
	 */
	protected void initTitleBar() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.top_left_btn);
		backBtn.setBackgroundResource(R.drawable.back_btn);
		backBtn.setOnClickListener(this);
		ImageButton moreBtn = (ImageButton) findViewById(R.id.top_right_btn);
		moreBtn.setVisibility(View.GONE);
		TextView titleTxt = (TextView) findViewById(R.id.top_center_title);
		titleTxt.setText(R.string.sync_contact_local);
		TextView saveInfoTxt = (TextView) findViewById(R.id.top_right_btn_des);
		saveInfoTxt.setVisibility(View.VISIBLE);
		saveInfoTxt.setText(R.string.done);
		View rightLayout = findViewById(R.id.top_right_layout);
		rightLayout.setOnClickListener(this);
	}

	/**
	 * 
	 * @param object
	 * @param keyword
	 * @throws JSONException
	 * @Description: 加载现有的联系人信息。
	 */
	public void onSearchResponse(JSONObject object, String keyword) throws JSONException {
		// A response without a "flag" key changes only the empty view and the spinner. Otherwise
		// the old results and all checks are dropped, because checks are stored by position and
		// would point at the wrong rows of the new list.
		emptyView.setVisibility(View.GONE);
		progressBar.setVisibility(View.INVISIBLE);
		if (object != null && object.has("flag")) {
			searchResults.clear();
			searchAdapter.clearChecked();
			if (object.getBoolean("flag")) {
				JSONObject data = object.getJSONObject("data");
				// Each entry under "d" parses as a Map<String, String>.
				JsonUtils.fillList(searchResults, data.get("d"), new TypeToken<Map<String, String>>() {});
				// Stored on the adapter so its rows can color the part that matches the keyword.
				searchAdapter.setKeyword(keyword);
				searchAdapter.notifyDataSetChanged();
			} else if (!object.getBoolean("flag")) {
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setEmptyVisibility(object);
			}
			// Runs for both outcomes, so the list height fits the new row count, zero included.
			AndroidUtils.setListViewHeightByChildren(searchListView);
			searchAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * 
	 * @param object
	 * @throws JSONException
	 * @Description: response主要是判断是否同步成功了，然后将成功同步的联系人显示的可选联系人中移除
	 */
	protected void onSyncResponse(JSONObject object) throws JSONException {
		// On success the answer's data is the full contact. It is recorded, removed from
		// selectedResults by id, and its search row is unchecked, so after a partial failure only
		// contacts not yet synced stay selected.
		if (object != null && object.getBoolean("flag")) {
			MikeContactItem item = JsonUtils.fromJson(object.getString("data"), MikeContactItem.class);
			syncedItems.add(item);
			for (int i = 0; i < selectedResults.size(); i++) {
				if (selectedResults.get(i).get("id").equals(item.getId())) {
					selectedResults.remove(i);
				}
				for (int j = 0; j < searchResults.size(); j++) {
					if (searchResults.get(j).get("id").equals(item.getId())) {
						if (searchAdapter.isChecked(j))
							searchAdapter.toggleChecked(j);
					}
				}
			}
			// Progress reads synced count over totalCount, e.g. "2/5" followed by the sync label.
			progressDialog.setDescription(syncedItems.size() + "/" + totalCount + getString(R.string.sync_contact_local));
		}
		// Also counted for failures, so the run ends once every request has answered. For example,
		// with 5 sent and 3 successful, saveContacts gets 3 items and the toast reports 2 failed.
		finishedCount++;
		if (finishedCount == totalCount) {
			saveContacts();
			if (totalCount != syncedItems.size()) {
				ToastUtils.showToast(String.format(getString(R.string.sync_contact_failed_num), totalCount - syncedItems.size()));
			}
		}
	}

	/**
	 * 同步。With nothing synced there is nothing to save, and the progress dialog closes here.
	 */
	protected void saveContacts() {
		if (syncedItems != null && !syncedItems.isEmpty()) {

			ContactSync.getInstance().syncAllContacts(this, syncedItems, syncHelper);
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_layout:
			startSync();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送网络请求
	 */
	public void startSync() {
		FormRequest req;
		// With nothing selected, no dialog opens and no requests are sent.
		if (selectedResults == null || selectedResults.isEmpty()) {
			return;
		}
		if (syncedItems == null) {
			syncedItems = new ArrayList<MikeContactItem>();
		} else {
			syncedItems.clear();
		}
		progressDialog = ProgressDialogFragment.showDialog(ExportContactActivity.this, R.string.sync_contact_local);
		finishedCount = 0;
		// Fixed before sending, because onSyncResponse removes entries from selectedResults as
		// answers arrive.
		totalCount = selectedResults.size();
		// A single map is reused: each pass overwrites ID and serializes it with toJson before the
		// next pass, so each request body carries its own id.
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < selectedResults.size(); i++) {
			params.put("ID", selectedResults.get(i).get("id"));
			req = new FormRequest("handleGetContact.php", JsonUtils.toJson(params),
					new ExportContactCallback(ExportContactActivity.this, null, 1),
					ExportContactActivity.this);
			// Unlike searches, these requests are queued without searchTag.
			RequestManager.getInstance().addRequest(req);
		}
	}

	/**
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 * @Description: listview的点击事件，这里是添加待导入联系人
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The check is flipped first, and its new state decides whether the row is added to
		// selectedResults or removed from it.
		searchAdapter.toggleChecked(position);
		if (searchAdapter.isChecked(position)) {
			boolean hasChild = false;
			for (int i = 0; i < selectedResults.size(); i++) {
				// Matched by id, so a contact that is already selected is not added twice; new
				// picks go to the top of the choose list.
				if (selectedResults.get(i).get("id").equals(searchResults.get(position).get("id"))) {
					hasChild = true;
				}
			}
			if (!hasChild) {
				selectedResults.add(0, searchResults.get(position));
			}

		} else {
			for (int i = 0; i < selectedResults.size(); i++) {
				if (selectedResults.get(i).get("id").equals(searchResults.get(position).get("id"))) {
					selectedResults.remove(i);
					break;
				}
			}
		}
		// Setting the adapter again redraws the choose list from the changed selectedResults;
		// toLocalLayout shows only while something is selected.
		chooseListView.setAdapter(chooseAdapter);
		if (!selectedResults.isEmpty()) {
			toLocalLayout.setVisibility(View.VISIBLE);
		} else {
			toLocalLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Message 1 carries the saved count in arg1. The dialog opened in startSync is closed, and
		// the screen finishes.
		case 1: {
			int total = msg.arg1;
			progressDialog.dismiss();
			ToastUtils.showToast(String.format(getString(R.string.sync_contact_success_num), total));
			finish();
			break;
		}
		default:
			break;
		}
	}
}
