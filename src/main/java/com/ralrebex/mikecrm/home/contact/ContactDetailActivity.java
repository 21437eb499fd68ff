/*
 * Shows one contact fetched from the server by the id passed in the intent "mike_contact_id": a
 * header with name, gender and company/job/city, a left list of detail rows, and a right, paged
 * history list. Each edit, add, delete, group or label change is sent as a FormRequest through
 * RequestManager with a ContactDetailCallback carrying one of the request codes, and successful
 * changes are shown by fetching the whole contact again. Detail rows live in leftItems as maps
 * with "type" and "value" keys, and the dialogs, share text and extra-item menu all read that
 * shape. History paging is driven by historyMaxId and nextPageId through onRefresh, onLoadMore and
 * finishRefresh.
 */
package com.ralrebex.mikecrm.home.contact;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.app.AppSettings;
import com.ralrebex.mikecrm.entities.Group;
import com.ralrebex.mikecrm.entities.MikeContactItem;
import com.ralrebex.mikecrm.home.EditLabelAdapter;
import com.ralrebex.mikecrm.home.SpinnerArraryAdapter;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.model.MessageListener;
import com.ralrebex.mikecrm.model.WeChatShareManager;
import com.ralrebex.mikecrm.model.WeakHandler;
import com.ralrebex.mikecrm.model.contact.ContactSync;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.BottomDialogFragment;
import com.ralrebex.mikecrm.view.CancelClickListener;
import com.ralrebex.mikecrm.view.DialogFragmentClickListener;
import com.ralrebex.mikecrm.view.DismissListener;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.GuideView;
import com.ralrebex.mikecrm.view.LoadingListener;
import com.ralrebex.mikecrm.view.NormalDialogFragment;
import com.ralrebex.mikecrm.view.ProgressDialogFragment;
import com.ralrebex.mikecrm.view.RefreshListView;
import com.ralrebex.mikecrm.view.ScrollStateListener;
import com.ralrebex.mikecrm.view.SlidingLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, menu, pull-to-refresh, scroll and message listener for its own views, so
 * every callback below runs on this one instance and shares its fields.
 */
public class ContactDetailActivity extends FragmentActivity implements
		PopupMenu.OnMenuItemClickListener, OnClickListener,  
		OnItemClickListener, MessageListener, LoadingListener, ScrollStateListener {
	// Types
	private final int codeContact = 0, codeGroups = 1,
			codeAlter = 2, codeHistory = 3, codeAddNote = 4, codeQr = 5;

	/**
	 * Shared with the save listener of the most recent showInfoEditDialog, which rebinds both this
	 * and editTypeSpinner each time it opens, so the listener reads the widgets of the dialog
	 * opened last.
	 */
	EditText editValue = null;
	Spinner editTypeSpinner = null;

	private TextView titleText = null;
	private ImageButton addNoteButton = null;
	private SlidingLayout slidingLayout = null;

	private ListView leftListView = null;
	private RefreshListView rightListView = null;
	/**
	 * rightEmptyView covers the history list when rightItems is empty; mainEmptyView covers the
	 * page while no contact has been loaded.
	 */
	private EmptyDataView rightEmptyView = null, mainEmptyView = null;
	ProgressBar progressBar = null;
	private PopupMenu sharePopupMenu = null;
	private View briefView = null;
	private ImageView sexIcon = null;
	private TextView companyJobCityText = null;
	private EditText cityEdit = null;
	/**
	 * Index into rightItems of the feedback entry last opened, used by onActivityResult to drop
	 * that entry when the detail screen reports a deletion.
	 */
	private int selectedFeedbackPos = 0;

	// History
	private int historyRequestType = 1;
	/**
	 * "0" means the first page for historyMaxId and no further page for nextPageId; finishRefresh
	 * enables pull-to-load only while nextPageId differs from "0".
	 */
	private String historyMaxId = "0", nextPageId = "0";

	/**
	 * Page length the history response is compared with: one entry beyond it marks that another
	 * page exists.
	 */
	private int pageSize = 20;
	/**
	 * cityId is set only after a city is picked in SearchCityActivity, and saveBrief sends a city
	 * change only when it is non-null.
	 */
	private String contactId = null, cityId = null;

	/**
	 * Each row is a map with "type" (tag, group, info, email, im, website, address or note) and
	 * "value", either a joined string, a raw field value or the server's inner map holding
	 * "value", "type" and "id".
	 */
	private List<Map<String, Object>> leftItems = null;
	private ContactDetailLeftAdapter leftAdapter = null;
	private List<Map<String, String>> rightItems = null;
	private ContactDetailRightAdapter rightAdapter = null;
	MikeContactItem contactItem = null;
	List<Group> groups = null;

	/**
	 * extraItemNames and extraItems are kept in step by index so a tap position in the bottom
	 * dialog, read from extraItemNames, matches the tile shown from extraItems.
	 */
	List<String> extraItemNames = null;
	/**
	 * Icons for the extra-item tiles, read by index in buildExtraItems in the same order as the
	 * names array; recycled in onDestroy.
	 */
	private TypedArray extraIcons = null;
	List<HashMap<String, Object>> extraItems = null;

	private WeakHandler handler = null;
	private ProgressDialogFragment syncProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must exist before loadData runs, since requestContact and the history refresh
		// both touch them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		handler = new WeakHandler(this);

		// If the extra is missing, contactId stays null and requestContact and requestHistory send
		// nothing.
		contactId = getIntent().getStringExtra("mike_contact_id");

		initViews();
		loadData();
		loadExtraIcons();

		// The guide is shown at most once per install: the flag is set right after the first
		// showing.
		if (!PrefsUtils.getBoolean("guide_contact_detail", false)) {
			GuideView guide = GuideView.newInstance(R.drawable.new_guide_4);
			guide.show(getSupportFragmentManager(), "dialog");
			PrefsUtils.putBoolean("guide_contact_detail", true);
		}
	}

	protected void initViews() {
		leftItems = new ArrayList<Map<String, Object>>();
		rightItems = new ArrayList<Map<String, String>>();

		progressBar = (ProgressBar) findViewById(R.id.center_progress);
		
		rightEmptyView = (EmptyDataView) findViewById(R.id.right_empty_data_layout);
		mainEmptyView = (EmptyDataView) findViewById(R.id.main_empty_data_layout);
		slidingLayout = (SlidingLayout) findViewById(R.id.sliding_layout);

		addNoteButton = (ImageButton) findViewById(R.id.add_contact_note);
		addNoteButton.setOnClickListener(this);

		// The history list sits under the sliding layout's left binding with its shadow view, and
		// the detail list under its right binding.
		rightListView = (RefreshListView) findViewById(R.id.right_list);
		slidingLayout.bindLeft(rightListView,
				findViewById(R.id.vertical_right_shadow));
		rightAdapter = new ContactDetailRightAdapter(this,
				R.layout.contact_detail_right_list_item, rightItems);
		rightListView.setAdapter(rightAdapter);
		rightListView.setRefreshListViewListener(this);
		// Load-more starts disabled and is turned on by finishRefresh only after a response shows
		// a further page exists.
		rightListView.setPullLoadEnable(false);
		rightListView.setOnItemClickListener(this);
		rightListView.setCustomScrollListenter(this);

		leftListView = (ListView) findViewById(R.id.left_content);
		slidingLayout.bindRight(leftListView, findViewById(R.id.left_top_view));
		leftAdapter = new ContactDetailLeftAdapter(this,
				R.layout.contact_detail_left_list_item, leftItems);
		leftListView.setAdapter(leftAdapter);
		leftListView.setOnItemClickListener(this);

		titleText = (TextView) findViewById(R.id.top_center_title);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.top_left_btn);
		leftBtn.setBackgroundResource(R.drawable.back_btn);
		leftBtn.setOnClickListener(this);

		ImageButton rightBtn = (ImageButton) findViewById(R.id.top_right_btn);
		rightBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.contact_overflow_btn);

		briefView = findViewById(R.id.top_brief);
		briefView.setOnClickListener(this);
		sexIcon = (ImageView)findViewById(R.id.contact_sex_icon);
		companyJobCityText = (TextView)findViewById(R.id.contact_company_job_city);
	}

	/**
	 * Fetches the contact and triggers an immediate refresh of the history list, so both panes
	 * start loading together.
	 */
	public void loadData() {
		requestContact();
		rightListView.refreshImmediately();
	}

	public void loadExtraIcons() {
		extraIcons = getResources().obtainTypedArray(
				R.array.add_contact_extra_big_icon_1);
	}

	public void requestContact() {
		if (contactId != null) {
			// The progress bar also works as a busy flag: onItemClick ignores taps while it is
			// visible.
			progressBar.setVisibility(View.VISIBLE);

			Map<String, String> params = new HashMap<String, String>();
			params.put("ID", contactId);

			FormRequest request = new FormRequest("handleGetContact.php",
					JsonUtils.toJson(params), new ContactDetailCallback(this,
							codeContact, -1), this);
			RequestManager.getInstance().addRequest(request);
		}
	}

	/**
	 * Sends a fixed list of history types; MAXID is "0" for a fresh load or the id of the entry
	 * beyond the last page for the next page. historyRequestType is passed to the callback so
	 * handleHistoryResponse knows whether to replace or append.
	 */
	public void requestHistory() {
		if (contactId != null) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("ID", contactId);
			params.put("TYPE", "1,4,5,6,7,8,11,12,13,14");
			params.put("MAXID", historyMaxId);

			FormRequest request = new FormRequest("handleGetContactHistory.php",
					JsonUtils.toJson(params), new ContactDetailCallback(this,
							codeHistory, historyRequestType), this);
			RequestManager.getInstance().addRequest(request);
		}
	}

	/**
	 * Rebuilds leftItems from the response, then shows either the contact or the empty view. On a
	 * missing or failed response, leftItems and contactItem keep their previous values.
	 */
	public void handleContactResponse(JSONObject response) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag")) {

				leftItems.clear();
				this.contactItem = JsonUtils.fromJson(response.getString("data"),
						MikeContactItem.class);

				// The order of this array is the display order of the rows: tags, groups, phone
				// info, email, IM, website, address, note.
				String[] fields = { "tag", "group", "info", "email", "im",
						"website", "address", "note" };
				for (int i = 0; i < fields.length; i++) {
					String capitalized = fields[i].substring(0, 1).toUpperCase(Locale.ROOT)
							+ fields[i].substring(1);
					Object valueObj;
					try {
						// Calls the getter named from the field by reflection, e.g. "tag" becomes
						// getTag. A field is skipped when its getter returns null, Boolean false,
						// a blank string, or when the call throws.
						valueObj = contactItem.getClass()
								.getMethod("get" + capitalized)
								.invoke(contactItem);

						if (valueObj == null) {
							continue;
						}
						if (valueObj instanceof Boolean) {
							if (valueObj.equals(false)) {
								continue;
							}
						} else if (valueObj instanceof String) {
							if (((String) valueObj).trim().equals("")) {
								continue;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						continue;
					}

					addContactItem(fields[i], valueObj);
				}
			}
		}
		
		// A failed first load leaves contactItem null, so the empty view is shown with the
		// response to choose its state.
		if (contactItem == null) {
			mainEmptyView.setVisibility(View.VISIBLE);
			mainEmptyView.setEmptyVisibility(response);
		} else 
			mainEmptyView.setVisibility(View.INVISIBLE);

		bindContactHeader();
	}

	/**
	 * Turns one non-empty contact field into rows. Tag and group become one row each, joined by
	 * commas; info, email and IM add a row per entry; website, address and note add one row with
	 * the raw value; other types add nothing.
	 */
	public void addContactItem(String type, Object value) {
		if (type.equals("tag") || type.equals("group")) {
			String strings = "";
			for (Map.Entry<String, Map<String, String>> item : ((Map<String, Map<String, String>>) value)
					.entrySet()) {
				// Example: two tags whose inner maps hold values "A" and "B" build "A,B," and the
				// trailing comma is cut off below to give "A,B".
				strings += item.getValue().get("value") + ",";
			}
			if (!TextUtils.isEmpty(strings)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", type);
				map.put("value", strings.substring(0, strings.length() - 1));

				leftItems.add(map);
			}
		} else if (type.equals("email") || type.equals("im") || type.equals("info")) {
			// Each entry's inner map is kept whole as the row value, so later code can read its
			// "value", "type" and "id".
			for (Map.Entry<String, Map<String, String>> item : ((Map<String, Map<String, String>>) value)
					.entrySet()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", type);
				map.put("value", item.getValue());

				leftItems.add(map);
			}
		} else if (type.equals("website") || type.equals("address")
				|| type.equals("note")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("value", value);

			leftItems.add(map);
		}

	}

	/**
	 * Fills the title, gender icon and the company/job/city line from contactItem; does nothing
	 * while it is null.
	 */
	public void bindContactHeader() {
		if (contactItem != null) {
			briefView.setVisibility(View.VISIBLE);
			slidingLayout.setVisibility(View.VISIBLE);
			titleText.setText(contactItem.getName());

			if (!TextUtils.isEmpty(contactItem.getGender())) {
				// "M" selects the male icon; any other non-empty gender selects the female icon.
				int sexResId = contactItem.getGender().equals("M") ? R.drawable.contact_male_icon :
					R.drawable.contact_female_icon; 
				sexIcon.setBackgroundResource(sexResId);
				sexIcon.setVisibility(View.VISIBLE);
			} else {
				sexIcon.setVisibility(View.GONE);
			}
			
			// With none of company, job or city set, the line becomes a prompt to edit the info.
			if (TextUtils.isEmpty(contactItem.getCompany()) && 
					TextUtils.isEmpty(contactItem.getJob()) && 
					TextUtils.isEmpty(contactItem.getCity())) {
				companyJobCityText.setText(R.string.edit_info);
			} else {
				String companyJobCity = "";
				// setDash stays true until a company is written, so the job gets a "-" prefix only
				// after a company.
				boolean setDash = true;
				// the city is shown without brackets only when it is the first part
				boolean cityWithoutBrackets = false;
				
				if (!TextUtils.isEmpty(contactItem.getCompany())) {
					companyJobCity = contactItem.getCompany();
					setDash = false;
				}
				if (!TextUtils.isEmpty(contactItem.getJob())) {
					if (setDash) {
						companyJobCity += contactItem.getJob();
					} else {
						companyJobCity += "-" + contactItem.getJob();
					}
					
				} else
					cityWithoutBrackets = setDash;
				
				if (!TextUtils.isEmpty(contactItem.getCity())) {
					if (cityWithoutBrackets) {
						companyJobCity += contactItem.getCity();
					} else {
						// Brackets are full-width parentheses; openMap turns the same characters
						// into ASCII ones before building a geo query.
						companyJobCity += "（" + contactItem.getCity() + "）";
					}
				}
				
				companyJobCityText.setText(companyJobCity);
			}
			
			leftAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Applies one history page. type 1 (refresh) replaces rightItems and type 2 (load more)
	 * appends; the empty view and the list's refresh state are updated even when the response is
	 * null or unsuccessful.
	 */
	public void handleHistoryResponse(JSONObject response, int type)
			throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag")) {
				if (type == 1) {
					rightItems.clear();
				}
				
				// The data is read twice: once as a map only to count entries, and once by
				// fillList to append the rows to rightItems.
				Map<String, String> map = JsonUtils.fromJson(response.getString("data"),
						Map.class);
				
				JsonUtils.fillList(rightItems, response.get("data"),
						new TypeToken<Map<String, String>>() {
						});

	    		// One entry beyond pageSize marks a next page. Example: 21 entries give nextPageId
	    		// equal to the 21st entry's id, and that entry is removed so 20 show; 20 or fewer
	    		// give "0".
	    		if (map.size() > pageSize) {
					nextPageId = rightItems.get(rightItems.size() - 1)
							.get("id");
					rightItems.remove(rightItems.size() - 1);
				} else {
					nextPageId = "0";
				}

				rightAdapter.notifyDataSetChanged();
			}
			// The add-note button is revealed once any history response arrives, successful or
			// not.
			addNoteButton.setVisibility(View.VISIBLE);
		}

		if (rightItems.isEmpty()) {
			rightEmptyView.setVisibility(View.VISIBLE);
			rightEmptyView.setEmptyVisibility(response);
		} else
			rightEmptyView.setVisibility(View.INVISIBLE);

		finishRefresh(type);
	}

	/**
	 * Ends the pull gesture that started the request, then allows load-more only while a next page
	 * id is known.
	 */
	public void finishRefresh(int type) {
		if (type == 1) {
			rightListView.stopRefresh();
		} else {
			rightListView.stopLoadMore();
		}

		if (!nextPageId.equals("0")) {
			rightListView.setPullLoadEnable(true);
		} else {
			rightListView.setPullLoadEnable(false);
		}
	}

	/**
	 * Caches the full group list in groups and then opens the selection dialog; later group edits
	 * reuse the cache without another request.
	 */
	public void handleGroupsResponse(JSONObject response) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag")) {
				if (groups == null) {
					groups = new ArrayList<Group>();
				}

				JsonUtils.fillList(groups, response.get("data"), Group.class);
				showGroupSelectDialog();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while a contact, group, note or QR request shows the progress bar.
		if (progressBar.getVisibility() == View.VISIBLE) {
			return;
		}

		if (parent.getAdapter() instanceof ContactDetailLeftAdapter) { // 资料Item

			// The last row of the detail list is not in leftItems: it opens the extra-item picker.
			if (position == parent.getAdapter().getCount() - 1) { // 补充资料
				buildExtraItems();
			} else {
				String type = (String) leftItems.get(position).get("type");
				if (type.equals("tag")) {
					// Passes the tag entries as a list of their inner maps so the label dialog
					// starts with the current labels.
					showLabelDialog(new ArrayList<Map<String, String>>(
							((Map<String, Map<String, String>>) contactItem
									.getTag()).values()));
				} else if (type.equals("group")) {
					showGroupDialog();
				} else if (type.equals("info") || type.equals("email")
						|| type.equals("website") || type.equals("address")
						|| type.equals("im") || type.equals("note")) {
					// Builds the action list for the tapped row; the position of each label in
					// list is the which value that handleActionChoice later decodes.
					String[] list = null;
					String value = null;
					String valueType = null;
					String valueId = null;
					Object valueObj = leftItems.get(position).get("value");

					if (type.equals("info")) {
						value = ((Map<String, String>) valueObj).get("value");
						valueType = ((Map<String, String>) valueObj).get("type");
						valueId = ((Map<String, String>) valueObj).get("id");
						// Only the mobile phone type gets the extra send-SMS action, which makes
						// its list four long.
						if (valueType.equals(getString(R.string.mobile_phone))) { // 如果是手机号
							list = new String[] { getString(R.string.edit),
									getString(R.string.make_call),
									getString(R.string.send_sms),
									getString(R.string.copy_info) };
						} else {
							list = new String[] { getString(R.string.edit),
									getString(R.string.make_call),
									getString(R.string.copy_info) };
						}
					} else if (type.equals("email")) {
						list = new String[] { getString(R.string.edit),
								getString(R.string.send_email),
								getString(R.string.copy_info) };
						
						value = ((Map<String, String>) valueObj).get("value");
						valueType = ((Map<String, String>) valueObj).get("type");
						valueId = ((Map<String, String>) valueObj).get("id");
					} else if (type.equals("website")) {
						value = (String) valueObj;
						list = new String[] { getString(R.string.edit),
								getString(R.string.open_website),
								getString(R.string.copy_info) };
					} else if (type.equals("address")) {
						value = (String) valueObj;
						list = new String[] { getString(R.string.edit),
								getString(R.string.open_map),
								getString(R.string.copy_info) };
					} else if (type.equals("note")) {
						value = (String) valueObj;
						list = new String[] { getString(R.string.edit),
								getString(R.string.copy_info) };
					} else if (type.equals("im")) {
						value = ((Map<String, String>) valueObj).get("value");
						valueType = ((Map<String, String>) valueObj).get("type");
						valueId = ((Map<String, String>) valueObj).get("id");
						list = new String[] { getString(R.string.edit),
								getString(R.string.copy_info) };
					}

					showActionDialog(list, value, valueType, valueId, type);
				}
			}
		}
		else if (((HeaderViewListAdapter)parent.getAdapter()).getWrappedAdapter() 
				instanceof ContactDetailRightAdapter) {
			if (position != 0) {
				// Only history entries of type "8" open a detail screen; request code 1 routes its
				// result to the deletion branch of onActivityResult.
				if (rightItems.get(position - 1).get("type").equals("8")) {
					selectedFeedbackPos = position - 1;
					Intent startFeedbackDetailIntent = new Intent(this,
							FeedbackDetailActivity.class);

					startFeedbackDetailIntent.putExtra("feedback_id",
							rightItems.get(position - 1).get("feedbackId"));
					startFeedbackDetailIntent.putExtra("get_feedback", true);
					
					startActivityForResult(startFeedbackDetailIntent, 1);
				}
			}
		}
	}

	// 补充资料
	public void buildExtraItems() {
		// Rebuilds the picker each time from the resource arrays, then removes the single-value
		// types the contact already has, so group, label, website, address and remark can be added
		// only while absent.
		extraItemNames = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.add_contact_extra_item_1)));

		if (extraItems == null) {
			extraItems = new ArrayList<HashMap<String, Object>>();
		} else {
			extraItems.clear();
		}

		for (int i = 0; i < extraItemNames.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("extra_type", extraItemNames.get(i));
			map.put("extra_big_icon", extraIcons.getResourceId(i, -1));
			extraItems.add(map);
		}

		int index = -1;
		// The index is looked up before the name is removed, so extraItems loses the tile at the
		// same position and both lists stay aligned. Info, email and IM rows never remove
		// anything, so those types can be added repeatedly.
		for (int i = 0; i < leftItems.size(); i++) {
			if (leftItems.get(i).get("type").equals("group")) {
				index = extraItemNames.indexOf(getString(R.string.group));
				extraItemNames.remove(getString(R.string.group));
			} else if (leftItems.get(i).get("type").equals("tag")) {
				index = extraItemNames.indexOf(getString(R.string.label));
				extraItemNames.remove(getString(R.string.label));
			} else if (leftItems.get(i).get("type").equals("website")) {
				index = extraItemNames.indexOf(getString(R.string.website));
				extraItemNames.remove(getString(R.string.website));
			} else if (leftItems.get(i).get("type").equals("address")) {
				index = extraItemNames.indexOf(getString(R.string.address));
				extraItemNames.remove(getString(R.string.address));
			} else if (leftItems.get(i).get("type").equals("note")) {
				index = extraItemNames.indexOf(getString(R.string.remark));
				extraItemNames.remove(getString(R.string.remark));
			} else
				index = -1;

			// indexOf gives -1 when the name is not in the array, and then no tile is removed.
			if (index != -1) {
				extraItems.remove(index);
			}
		}

		showBottomDialog();
	}

	/**
	 * Shows the tiles from extraItems and maps a tap position back to its name through
	 * extraItemNames.
	 */
	public void showBottomDialog() {
		BottomDialogFragment dialog = BottomDialogFragment
				.newInstance(null);
		dialog.populateTable(this, extraItems);
		dialog.setClickListener(new CancelClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Single-value types open their own editor; email opens the plain text editor; any
				// other name is treated as a phone or IM type and passed as valueType to
				// showInfoEditDialog.
				String addType = extraItemNames.get(which);
				if (addType.equals(getString(R.string.group))
						|| addType.equals(getString(R.string.label))
						|| addType.equals(getString(R.string.website))
						|| addType.equals(getString(R.string.address))
						|| addType.equals(getString(R.string.remark))) {

					if (addType.equals(getString(R.string.group))) {
						showGroupDialog();
					} else if (addType.equals(getString(R.string.label))) {
						showLabelDialog(null);
					} else if (addType.equals(getString(R.string.remark))
							|| addType.equals(getString(R.string.website))
							|| addType.equals(getString(R.string.address))) {
						showTextEditDialog(null, null, addType);
					}

					// Removes the chosen single-value tile from extraItems; buildExtraItems
					// rebuilds both lists the next time the picker opens.
					extraItems.remove(which);
				} else if (addType.equals(getString(R.string.email))) {
					showTextEditDialog(null, null, addType);
				} else {
					showInfoEditDialog(null, addType, null);
				}
			}
		});
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Shows the action list titled with the value and an icon taken from the entry's own type when
	 * it has one, else from the row type.
	 */
	public void showActionDialog(String[] actions, final String value, 
			final String valueType, final String valueId, final String type) {
		NormalDialogFragment dialog = NormalDialogFragment
				.newInstance(null);
		dialog.showItemList(this, actions, new DialogFragmentClickListener() {
			@Override
			public void onClick(NormalDialogFragment fragment, int which) {
				handleActionChoice(which, value, valueType, valueId, type);
			}
		});

		int logo = (Integer) (TextUtils.isEmpty(valueType) ? getTypeIconInfo(type) 
				: getTypeIconInfo(valueType)).get("res_icon");
		dialog.setTitleInfo(value, 0, logo);
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Decodes which by the action lists built in onItemClick. Example for a mobile phone: 0 edit,
	 * 1 call, 2 SMS, 3 copy; for a landline, email, website or address, index 2 is copy; for note
	 * and IM, index 1 is copy.
	 */
	public void handleActionChoice(int which, final String value,
			final String valueType, final String valueId, final String type) {
		if (which == 0) { // 编辑
			if (type.equals("info") || type.equals("im")) {
				showInfoEditDialog(value, valueType, valueId);
			} else {
				showTextEditDialog(value, valueId, type);
			}
		} else if (which == 1) { // 拨打, 打开网页, 打开地图, 复制
			if (type.equals("info")) {
				startActivity(new Intent(Intent.ACTION_DIAL, 
						Uri.parse("tel:" + value)));
			} else if (type.equals("email")) {
				sendEmail("mailto:" + value);
			} else if (type.equals("website")) {
				openWebsite(value.contains("://") ? value : ("http://" + value));
			} else if (type.equals("address")) {
				openMap(value);
			} else if (type.equals("note") || type.equals("im")) {
				copyToClipboard(value);
			}
		} else if (which == 2) { // 发短信, 复制
			// valueType is only read for info rows, which always carry one; the short-circuit
			// keeps the null valueType of website, address and note rows from being used.
			if (type.equals("info") && valueType.equals(getString(R.string.mobile_phone))) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + value)));
			} else {
				copyToClipboard(value);
			}
		} else if (which == 3) { // 复制
			copyToClipboard(value);
		}
	}

	/**
	 * Edits or adds one phone or IM entry. A null or empty value means add, and the spinner then
	 * offers the list matching valueType, which comes from the bottom dialog's choice when adding.
	 */
	public void showInfoEditDialog(final String value, final String valueType, final String valueId) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.edit_dialog_2, null);

		editTypeSpinner = (Spinner) contentView.findViewById(R.id.edit_type);

		editValue = (EditText) contentView.findViewById(R.id.edit_value);

		String type = "info";
		final String[] imTypes = getResources().getStringArray(R.array.im_type);
		final String[] phoneTypes = getResources().getStringArray(
				R.array.phone_type);

		final int selectTypeIndex;
		// A valueType found among the IM names switches to the IM list and text input; anything
		// else uses the phone list and phone input, with index -1 when not found.
		if (Arrays.asList(imTypes).contains(valueType)) {
			type = "im";
			selectTypeIndex = Arrays.asList(imTypes).indexOf(valueType);
			editValue.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			selectTypeIndex = Arrays.asList(phoneTypes).indexOf(valueType);
			editValue.setInputType(InputType.TYPE_CLASS_PHONE);
		}

		// The icon info is fixed from the original valueType, so the FIELD sent is INFO or IM for
		// the type the dialog opened with, even if the spinner changes.
		final Map<String, Object> typeInfo = getTypeIconInfo(valueType);

		NormalDialogFragment dialog = NormalDialogFragment
				.newInstance(getString(R.string.edit_info));
		if (TextUtils.isEmpty(value)) {
			editValue.setHint(getString(R.string.add_info));
		} else {
			editValue.setText(value);
			// Only an existing entry gets the delete action in the title.
			dialog.setRightText(getString(R.string.delete));
		}
		
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, 
				type.equals("info") ? phoneTypes : imTypes);
		editTypeSpinner.setAdapter(typeAdapter);
		editTypeSpinner.setSelection(selectTypeIndex, true);

		dialog.setContentView(contentView);
		dialog.setTitleRightListener(new DialogFragmentClickListener() {
			@Override
			public void onClick(NormalDialogFragment dialog, int which) {
				confirmDeleteItem(value, valueId, valueType);
			}
		});
		dialog.setButtons(getString(R.string.save),
				new DialogFragmentClickListener() {
					@Override
					public void onClick(NormalDialogFragment dialog, int which) {
						// A blank input sends nothing.
						if (!editValue.getText().toString().trim().equals("")) {
							Map<String, String> fieldValue = new HashMap<String, String>();
							Map<String, Object> params = new HashMap<String, Object>();
							boolean changed = false;

							params.put("ID", contactItem.getId());
							params.put("FIELD", typeInfo.get("res_field") + "");
							
							if (TextUtils.isEmpty(value)) { // 新增
								fieldValue.put("A", "ADD");
								// Type codes are the 1-based spinner position, e.g. the third
								// entry in the list sends "3".
								fieldValue.put("T", (editTypeSpinner.getSelectedItemPosition() + 1) + "");
								fieldValue.put("V", editValue.getText().toString().trim());
								changed = true;
		
							} else { // 修改
								// An alter sends only what changed: "V" when the trimmed text
								// differs, "T" when the spinner left its starting index; with
								// neither, no request is made.
								fieldValue.put("A", "ALTER");
								fieldValue.put("ID", valueId);
								
								if (!value.equals(editValue.getText().toString().trim())) { // 值改变
									fieldValue.put("V", editValue.getText().toString().trim());
									changed = true;
								}
								
								if (selectTypeIndex != editTypeSpinner
										.getSelectedItemPosition()) { // 类型改变
									fieldValue.put("T", (editTypeSpinner.getSelectedItemPosition() + 1) + "");
									changed = true;
								}
							}

							if (changed) {
								params.put("VALUE", fieldValue);
								FormRequest request = new FormRequest("handleAlterContact.php",
										JsonUtils.toJson(params), new ContactDetailCallback(
												ContactDetailActivity.this,
												codeAlter, -1),
										ContactDetailActivity.this);
								RequestManager.getInstance().addRequest(request);
							}
						}
					}
				}, getString(R.string.cancel), null);

		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Edits or adds a single text field. type is either an internal key such as "note" or "email",
	 * or a localized name from the bottom dialog, and getTypeIconInfo accepts both forms.
	 */
	public void showTextEditDialog(final String value, final String valueId,
			final String type) {
		final Map<String, Object> typeInfo = getTypeIconInfo(type);

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.edit_dialog_1, null);
		final EditText editValue = (EditText) contentView
				.findViewById(R.id.edit_value);

		NormalDialogFragment dialog = NormalDialogFragment
				.newInstance(getString(R.string.edit_info));
		if (TextUtils.isEmpty(value)) {
			editValue.setHint(getString(R.string.add) + type);
		} else {
			editValue.setText(value);
			dialog.setRightText(getString(R.string.delete));
		}

		// Notes get a taller, multi-line, top-aligned box; every other field is single-line.
		if (type.equals("note") || type.equals(getString(R.string.remark))) {
			editValue.setSingleLine(false);
			editValue.setHeight(AndroidUtils.dpToPx(60));
			editValue.setGravity(Gravity.TOP);
		} else {
			editValue.setSingleLine(true);
		}

		dialog.setContentView(contentView);
		dialog.setTitleRightListener(new DialogFragmentClickListener() {
			@Override
			public void onClick(NormalDialogFragment dialog, int which) {
				confirmDeleteItem(value, valueId, type);
			}
		});
		dialog.setButtons(getString(R.string.save),
				new DialogFragmentClickListener() {
					@Override
					public void onClick(NormalDialogFragment dialog, int which) {
						// Saves only when the trimmed text is non-empty and differs from the
						// starting value.
						if (!editValue.getText().toString().trim().equals("")
								&& (value == null || !value
										.equals(editValue.getText().toString()
												.trim()))) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("ID", contactItem.getId());
							params.put("FIELD", typeInfo.get("res_field") + "");
							
							// Email is stored as an entry with an action: adding uses the fixed
							// type code "4", editing sends the entry id with the new value and
							// keeps its type.
							if (type.equals("email") || type.equals(getString(R.string.email))) {
								Map<String, String> fieldValue = new HashMap<String, String>();
								if (value == null) { // 新增
									fieldValue.put("A", "ADD");
									fieldValue.put("T", "4");
									fieldValue.put("V", editValue.getText()
											.toString().trim());
								} else { // 修改, 值改变, 类型不变
									fieldValue.put("A", "ALTER");
									fieldValue.put("ID", valueId);
									fieldValue.put("V", editValue.getText()
											.toString().trim());
								}
								
								params.put("VALUE", fieldValue);
							} else
								params.put("VALUE", editValue.getText().toString().trim());

							FormRequest request = new FormRequest("handleAlterContact.php",
									JsonUtils.toJson(params), new ContactDetailCallback(
											ContactDetailActivity.this,
											codeAlter, -1),
									ContactDetailActivity.this);
							RequestManager.getInstance().addRequest(request);
						}
					}
				}, getString(R.string.cancel), null);

		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Shows the label editor for this contact; labels may be null when adding from the extra-item
	 * picker. The adapter performs the edits, and the contact is refetched on dismiss only if the
	 * adapter reports a change.
	 */
	public void showLabelDialog(List<Map<String, String>> labels) {
		ListView listView = new ListView(this);
		final NormalDialogFragment dialog = NormalDialogFragment
				.newInstance(getString(R.string.edit_info));

		listView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.horizontal_separator_line_color)));
		listView.setDividerHeight(1);

		final EditLabelAdapter adapter = new EditLabelAdapter(this,
				R.layout.edit_label_dialog_item, 2);
		if (labels != null) {
			adapter.addItems(labels);
		}
		adapter.setRecordId(contactItem.getId());
		adapter.setDialogFragment(dialog);

		listView.setAdapter(adapter);
		// Scrolls to the last row so the end of the list is in view when the dialog opens.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setSelection(adapter.getCount() - 1);

		// With more than five rows, the dialog is capped at two thirds of the screen height so the
		// list scrolls inside it.
		if (adapter.getCount() > 5) {
			dialog.setDialogHeight(AndroidUtils.getScreenHeight() / 3 * 2);
		}

		dialog.setContentView(listView);
		dialog.setDialogWidthMargin(AndroidUtils.pxToDp((int) getResources().getDimension(
				R.dimen.custom_dialog_min_margin)));
		dialog.setDismissListener(new DismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (adapter.isChanged()) {
					requestContact();
				}
			}

		});
		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * The group list is fetched once; later calls open the dialog straight from the cache in
	 * groups.
	 */
	public void showGroupDialog() {
		if (groups == null) {
			progressBar.setVisibility(View.VISIBLE);
			FormRequest request = new FormRequest(Request.Method.POST, "handleGetAllGroup.php",
					null, new ContactDetailCallback(this, codeGroups, -1),
					true, this);
			RequestManager.getInstance().addRequest(request);
		} else {
			showGroupSelectDialog();
		}
	}

	/**
	 * Marks the contact's current groups by matching their ids against the cached list. A tap
	 * sends a single attach or remove request; the contact itself is refetched through
	 * handleModifyResponse.
	 */
	public void showGroupSelectDialog() {
		final List<Integer> selected = new ArrayList<Integer>();

		// The group value may be a Boolean rather than a map, as the false check in
		// handleContactResponse allows, so only a map is walked.
		if (contactItem.getGroup() instanceof Map) {
			for (Map.Entry<String, Map<String, String>> item : ((Map<String, Map<String, String>>) contactItem.getGroup()).entrySet()) {
				String id = item.getValue().get("id");
				for (int i = 0; i < groups.size(); i++) {
					if (groups.get(i).getId().equals(id)) {
						selected.add(i);
						break;
					}
				}
			}
		}

		final NormalDialogFragment dialog = NormalDialogFragment.newInstance(getString(R.string.edit_info));
		dialog.setDialogWidthMargin(AndroidUtils.pxToDp((int) getResources().getDimension(
				R.dimen.custom_dialog_min_margin)));
		dialog.showMultiChoiceList(this, selected,
				new ArrayAdapter<Group>(this,
						android.R.layout.simple_list_item_multiple_choice,
						android.R.id.text1, groups) {
					// Styles each row and shows the group's name in place of the adapter's default
					// text.
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super
								.getView(position, convertView, parent);
						view.setBackgroundResource(R.drawable.list_item_selector);
						TextView text = (TextView) view
								.findViewById(android.R.id.text1);
						text.setTextColor(getContext().getResources().getColor(
								R.color.text_light_black_color));
						text.setTextSize(16f);
						
						text.setText(groups.get(position).getName());
						return view;
					}
				}, new DialogFragmentClickListener() {
					@Override
					public void onClick(NormalDialogFragment dialog, int which) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("GRID", groups.get(which).getId());
						params.put("CTIDS", contactItem.getId());
						// EXCLUSION "false" is sent with every attach and remove, together with
						// the one group id and this contact's id.
						params.put("EXCLUSION", "false");
						
						FormRequest request;
						// A tap toggles membership: a selected group is removed and any other is
						// attached. The dialog stays open, so selected follows each tap.
						if (selected.remove((Integer) which)) {
							request = new FormRequest("handleRemoveFromGroup.php",
									JsonUtils.toJson(params),
									new ContactDetailCallback(
											ContactDetailActivity.this,
											codeAlter, -1),
									ContactDetailActivity.this);
						} else {
							selected.add(which);
							request = new FormRequest("handleAttachToGroup.php",
									JsonUtils.toJson(params),
									new ContactDetailCallback(
											ContactDetailActivity.this,
											codeAlter, -1),
									ContactDetailActivity.this);
						}
						RequestManager.getInstance().addRequest(request);
					}
				});

		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Every successful change reloads the whole contact, so the header and rows always show the
	 * server's state rather than a local patch.
	 */
	public void handleModifyResponse(JSONObject response) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag")) {
				ToastUtils.showToast(getString(R.string.modify_info_tips));
				requestContact();
			}
		}
	}

	/**
	 * Asks before deleting one entry; type may be a row type or a phone or IM type name, both
	 * mapped by getTypeIconInfo to the icon and FIELD.
	 */
	public void confirmDeleteItem(final String value, final String valueId, 
			final String type) {
		final Map<String, Object> typeInfo = getTypeIconInfo(type);

		NormalDialogFragment dialog = NormalDialogFragment
				.newInstance(null);
		dialog.showDeleteDialog(this, value, (Integer) typeInfo
				.get("res_icon"), R.string.confirm_delete_phone_tips);
		dialog.setButtons(getString(R.string.save),
				new DialogFragmentClickListener() {
					@Override
					public void onClick(NormalDialogFragment dialog, int which) {
						String field = (String) typeInfo.get("res_field");
						Map<String, Object> params = new HashMap<String, Object>();
						Map<String, String> fieldValue = new HashMap<String, String>();

						params.put("ID", contactItem.getId());
						params.put("FIELD", field);
						
						// Single-value fields are cleared by sending an empty VALUE; list fields
						// (INFO, IM) send a DEL action with the entry id.
						if (field.equals("NOTE") || field.equals("ADDRESS") 
								|| field.equals("WEBSITE")) {
							params.put("VALUE", "");
						} else {
							fieldValue.put("A", "DEL");
							fieldValue.put("ID", valueId);
							
							params.put("VALUE", fieldValue);
						}

						FormRequest request = new FormRequest("handleAlterContact.php",
								JsonUtils.toJson(params), new ContactDetailCallback(
										ContactDetailActivity.this, codeAlter,
										-1), ContactDetailActivity.this);
						RequestManager.getInstance().addRequest(request);
					}
				}, getString(R.string.cancel), null);

		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Shows a toast instead of failing when starting the mail intent throws, such as when no app
	 * handles it.
	 */
	public void sendEmail(String emailInfo) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse(emailInfo));
			startActivity(intent);
		} catch (Exception e) {
			ToastUtils.showLongToast(getString(R.string.no_mail_tips));
		}
	}

	public void openWebsite(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Full-width parentheses become ASCII ones before the text is encoded as a geo query, e.g.
	 * "Main St" becomes "geo:0,0?q=Main%20St".
	 */
	public void openMap(String address) {
		address = address.replace("（", "(").replace("）", ")");
		String url = "geo:0,0?q=" + Uri.encode(address);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			ToastUtils.showToast(getString(R.string.no_map_tips));
		}
	}
	
	/**
	 * Maps a row type or a localized type name to its icon and server FIELD name; an unmatched
	 * type yields an empty map. Email is sent as field INFO.
	 */
	public Map<String, Object> getTypeIconInfo(String type) {
		Map<String, Object> info = new HashMap<String, Object>();
		if (type.equals(getString(R.string.mobile_phone))) {
			info.put("res_icon", R.drawable.mobilephone_icon);
			info.put("res_field", "INFO");
		} else if (type.equals(getString(R.string.telephone))) {
			info.put("res_icon", R.drawable.telephone_icon);
			info.put("res_field", "INFO");
		} else if (type.equals(getString(R.string.fax))) {
			info.put("res_icon", R.drawable.fax_icon);
			info.put("res_field", "INFO");
		} else if (type.equals(getString(R.string.qq))) {
			info.put("res_icon", R.drawable.qq_icon);
			info.put("res_field", "IM");
		} else if (type.equals(getString(R.string.weibo))) {
			info.put("res_icon", R.drawable.weibo_icon);
			info.put("res_field", "IM");
		} else if (type.equals(getString(R.string.weixin))) {
			info.put("res_icon", R.drawable.weixin_icon);
			info.put("res_field", "IM");
		} else if (type.equals(getString(R.string.msn))) {
			info.put("res_icon", R.drawable.msn_icon);
			info.put("res_field", "IM");
		} else if (type.equals("note") || type.equals(getString(R.string.remark))) {
			info.put("res_icon", R.drawable.comment_icon);
			info.put("res_field", "NOTE");
		} else if (type.equals("address") || type.equals(getString(R.string.address))) {
			info.put("res_icon", R.drawable.location_icon);
			info.put("res_field", "ADDRESS");
		} else if (type.equals("website") || type.equals(getString(R.string.website))) {
			info.put("res_icon", R.drawable.website_icon);
			info.put("res_field", "WEBSITE");
		} else if (type.equals("email") || type.equals("E-mail") 
				|| type.equals(getString(R.string.email))) {
			info.put("res_icon", R.drawable.email_icon);
			info.put("res_field", "INFO");
		}
		
		return info;
	}

	// 简介编辑
	public void showEditBriefDialog() {
		NormalDialogFragment dialog = NormalDialogFragment
				.newInstance(getString(R.string.edit_info));
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.edit_contact_brief_dialog, null);
		
		final EditText nameEdit = (EditText)contentView.findViewById(R.id.contact_name);
		nameEdit.setText(contactItem.getName() != null ? 
				contactItem.getName() : "");
		final Spinner genderSpinner = (Spinner)contentView.findViewById(R.id.contact_sex);
		setupGenderSpinner(genderSpinner, contactItem.getGender());
		final EditText companyEdit = (EditText)contentView.findViewById(R.id.contact_company);
		companyEdit.setText(contactItem.getCompany() != null ?
				contactItem.getCompany() : "");
		final EditText jobEdit = (EditText)contentView.findViewById(R.id.contact_job);
		jobEdit.setText(contactItem.getJob() != null ? 
				contactItem.getJob() : "");
		cityEdit = (EditText)contentView.findViewById(R.id.contact_city);
		cityEdit.setText(contactItem.getCity() != null ? 
				contactItem.getCity() : "");
		// Releasing a touch on the city field opens the city search with request code 0; returning
		// false lets the field handle the touch too.
		cityEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_UP:
					startActivityForResult(new Intent(ContactDetailActivity.this, 
							SearchCityActivity.class), 0); 
				default:
				}
				return false;
			}
		});
		
		dialog.setDialogWidthMargin(AndroidUtils.pxToDp((int) getResources().getDimension(
				R.dimen.custom_dialog_min_margin)));
		dialog.setContentView(contentView);
		dialog.setButtons(getString(R.string.save),
				new DialogFragmentClickListener() {
					@Override
					public void onClick(NormalDialogFragment dialog, int which) {
						// Keeps the dialog open when the name is blank; saveBrief still runs and
						// shows the empty-name toast if the name was changed.
						if (nameEdit.getText().toString().trim().equals("")) {
							dialog.setDismissOnClick(false);
						} else
							dialog.setDismissOnClick(true);
						
						saveBrief(nameEdit, genderSpinner, companyEdit, jobEdit);
					}
				}, getString(R.string.cancel), null);

		dialog.show(getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Collects only fields that differ from contactItem, then sends them in one FIELDVALUES list;
	 * with no changes, nothing is sent. Example: changing only the job sends a single {FIELD: JOB,
	 * VALUE: ...} entry.
	 */
	public void saveBrief(EditText nameEdit, 
			Spinner genderSpinner, EditText companyEdit, EditText jobEdit) {
		Map<String, Object> params = new HashMap<String, Object>();
		List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
		String name = nameEdit.getText().toString().trim(), company = companyEdit.getText()
				.toString().trim(), job = jobEdit.getText().toString().trim();
		String city = cityEdit.getText().toString().trim();
		
		// A name counts as changed when set for the first time or when it differs from the stored
		// one; clearing it aborts the whole save with a toast.
		if (((contactItem.getName() == null && !name.equals("")) || 
				(contactItem.getName() != null && !name.equals(contactItem.getName())))) { // name field
			
			if (name.equals("")) {
				ToastUtils.showToast(R.string.name_not_empty);
				return;
			}
			
			Map<String, Object> nameItem = new HashMap<String, Object>();
			Map<String, String> nameValue = new HashMap<String, String>();
			nameValue.put("N", nameEdit.getText().toString().trim());
			// "L" holds the lower-case pinyin of the name and its initials, joined by ";".
			nameValue.put("L", DateUtils.getPinyinLower(nameEdit.getText().toString().trim()) 
					+ ";" + DateUtils.getPinyinInitialsLower(nameEdit.getText().toString().trim()));
			nameItem.put("FIELD", "NAME");
			nameItem.put("VALUE", nameValue);
			
			fields.add(nameItem);
		}
		
		// With no stored gender, the field is sent only when the spinner has left the R.string.sex
		// hint; with a stored gender, it is sent only when a different male or female choice is
		// made.
		if ((contactItem.getGender() == null && !genderSpinner.getSelectedItem().equals(getString(R.string.sex)))
				|| contactItem.getGender() != null) { // gender field
			Map<String, Object> sexItem = new HashMap<String, Object>();
			String gender = null;
			if (genderSpinner.getSelectedItem().equals(getString(R.string.male))) {
				gender = "M";
			} else if (genderSpinner.getSelectedItem().equals(getString(R.string.female))) {
				gender = "F";
			}
			if (contactItem.getGender() == null) {
				sexItem.put("FIELD", "GENDER");
				sexItem.put("VALUE", gender);
				
				fields.add(sexItem);
			} else {
				if (gender != null && !contactItem.getGender().equals(gender)) {
					sexItem.put("FIELD", "GENDER");
					sexItem.put("VALUE", gender);
					
					fields.add(sexItem);
				}
			}
		}
		
		if ((contactItem.getCompany() == null && !company.equals("")) || 
				(contactItem.getCompany() != null && !company.equals(contactItem.getCompany()))) { // company field
			
			Map<String, Object> companyItem = new HashMap<String, Object>();
			companyItem.put("FIELD", "COMPANY");
			companyItem.put("VALUE", company);
			
			fields.add(companyItem);
		}
		
		if ((contactItem.getJob() == null && !job.equals("")) || 
				(contactItem.getJob() != null && !job.equals(contactItem.getJob()))) { // job field
			
			Map<String, Object> jobItem = new HashMap<String, Object>();
			jobItem.put("FIELD", "JOB");
			jobItem.put("VALUE", job);
			
			fields.add(jobItem);
		}
		
		// A city change is sent only when cityId is set, i.e. a city was picked in the search
		// screen; text typed directly is not sent. The value sent is the id, not the name.
		if (((contactItem.getCity() == null && !city.equals("")) || 
				(contactItem.getCity() != null && !city.equals(contactItem.getCity())))
				&& cityId != null) { // city field
			
			Map<String, Object> cityItem = new HashMap<String, Object>();
			cityItem.put("FIELD", "CITY");
			cityItem.put("VALUE", cityId);
			
			fields.add(cityItem);
		}
		
		if (!fields.isEmpty()) {
			params.put("ID", contactItem.getId());
			params.put("FIELDVALUES", fields);
			
			FormRequest request = new FormRequest("handleAlterContact_Batch.php",
					JsonUtils.toJson(params), new ContactDetailCallback(this, 
							codeAlter, -1), this);
			RequestManager.getInstance().addRequest(request);
		}
	}
	
	/**
	 * With a stored gender, offers male and female only and selects index 0 for "M", 1 otherwise.
	 * Without one, uses the sex_type list, whose hint saveBrief checks against R.string.sex.
	 */
	public void setupGenderSpinner(Spinner genderSpinner, String gender) {
		if (!TextUtils.isEmpty(gender)) {
			String[] sexs = new String[] {getString(R.string.male), 
					getString(R.string.female)};
			ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this, 
					android.R.layout.simple_spinner_item, sexs);
			sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			genderSpinner.setAdapter(sexAdapter);
			
			genderSpinner.setSelection(!gender.equals("M") ? 1 : 0);
		} else {
			String[] typeNames = getResources().getStringArray(R.array.sex_type);
			SpinnerArraryAdapter sexAdapter = new SpinnerArraryAdapter(this, 
					android.R.layout.simple_spinner_dropdown_item, Arrays.asList(typeNames));
			genderSpinner.setAdapter(sexAdapter);
			genderSpinner.setSelection(sexAdapter.getCount()); // set hint
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the city search and 1 the feedback detail; canceled results change
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				String cityName = data.getStringExtra("city_name");
				if (cityName != null) {
					cityEdit.setText(cityName);
					cityId = data.getStringExtra("city_id");
				}
			} else if (requestCode == 1) {
				boolean isDelete = data.getBooleanExtra("is_delete", false);
				if (isDelete) {
					if (!rightItems.isEmpty()) {
						// Drops the feedback entry recorded in onItemClick without refetching the
						// history.
						rightItems.remove(selectedFeedbackPos);
						rightAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_brief: // 简介编辑
			showEditBriefDialog();
			
			break;
		case R.id.add_contact_note: // 添加笔记
			showAddNoteDialog();
			
			break;
		case R.id.contact_city: // 地区编辑
			Intent searchCityIntent = new Intent(this, SearchCityActivity.class);
			startActivityForResult(searchCityIntent, 0);
			
			break;
		case R.id.top_left_btn:
			finish();
			break;
		// The menu needs a loaded contact, since each item reads contactItem.
		case R.id.top_right_btn: // more
			if (contactItem != null) {
				showSharePopMenu(v);
			}

			break;
		}
	}

	public void showSharePopMenu(View v) {
		// The menu is built once, anchored to the first view passed, and reused on later taps.
		if (sharePopupMenu == null) {
			sharePopupMenu = new PopupMenu(this, v);
			sharePopupMenu.getMenuInflater().inflate(R.menu.contact_share_menu,
					sharePopupMenu.getMenu());
			sharePopupMenu.setOnMenuItemClickListener(this);
			sharePopupMenu.getMenu().findItem(R.id.copy)
					.setTitle(R.string.copy_contact_info);
		}
		
		sharePopupMenu.show();
	}

	/**
	 * Runs the chosen share action; returns false in every case.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (contactItem != null) {
			switch (item.getItemId()) {
			case R.id.weixin_friends:
				WeChatShareManager.getInstance().shareText(buildShareText(), false);
				break;
			case R.id.qr_code:
				requestQrCode();
				break;
			case R.id.copy:
				copyToClipboard(buildShareText());
				break;
			case R.id.sync_contact_local:
				if (this.contactItem != null) {
					// The sync reports back through handler to onMessage, which dismisses the
					// progress dialog.
					ContactSync.getInstance().syncContact(this, this.contactItem, handler);
					syncProgressDialog = ProgressDialogFragment
							.showDialog(this, R.string.loading_sync_contact);
				}
				break;
			}
		}
		return false;
	}

	/**
	 * The dialog stays open with a toast while the trimmed text is empty; otherwise it closes and
	 * the note is sent.
	 */
	public void showAddNoteDialog() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.edit_dialog_1, null);
		final EditText editView = (EditText) contentView.findViewById(R.id.edit_value);

		NormalDialogFragment dialog = NormalDialogFragment
				.newInstance(getString(R.string.add_note));
		editView.setHint(R.string.add_note);
		editView.setSingleLine(false);
		editView.setHeight(AndroidUtils.dpToPx(60));
		editView.setGravity(Gravity.TOP);
		dialog.setContentView(contentView);
		dialog.setButtons(getString(R.string.ok),
				new DialogFragmentClickListener() {
					@Override
					public void onClick(NormalDialogFragment dialog, int which) {
						String content = editView.getText().toString().trim();
						
						if (content.length() == 0) {
							dialog.setDismissOnClick(false);
							ToastUtils.showToast(R.string.no_content_tips);
						} else {
							dialog.setDismissOnClick(true);
							addNote(content);
						}
					}
				}, getString(R.string.cancel), null);

		dialog.show(getSupportFragmentManager(), "dialog");
	}

	/**
	 * Uses contactId from the intent rather than contactItem, so it works before the contact has
	 * loaded.
	 */
	public void addNote(String content) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("CTID", contactId);
		params.put("TEXT", content);

		progressBar.setVisibility(View.VISIBLE);
		FormRequest request = new FormRequest("handleAddContactNote.php",
				JsonUtils.toJson(params), new ContactDetailCallback(this,
						codeAddNote, -1), this);
		RequestManager.getInstance().addRequest(request);
	}

	public void handleAddNoteResponse(JSONObject response) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag")) {
				ToastUtils.showToast(R.string.add_note_success_tips);
				// After a note is added, the history list is refreshed so the new note appears.
				slidingLayout.syncMargins();
				rightListView.smoothRefresh();
			}
		}
	}

	@Override
	public void onLoadMore() { // pull up to load
		historyRequestType = 2;
		historyMaxId = nextPageId;
		requestHistory();
	}

	@Override
	public void onRefresh() { // pull down to refresh
		historyRequestType = 1;
		historyMaxId = "0";
		requestHistory();
	}

	@Override
	public void onScrolling() {
		// Hides the add-note button while the history list scrolls and brings it back when
		// scrolling stops.
		addNoteButton.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.add_contact_note_btn_out));
	}

	@Override
	public void onScrollIdle() {
		addNoteButton.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.add_contact_note_btn_in));
	}

	public void requestQrCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("CTID", contactItem.getId());

		progressBar.setVisibility(View.VISIBLE);
		FormRequest request = new FormRequest("handleGetContactQR.php",
				JsonUtils.toJson(params), new ContactDetailCallback(this,
						codeQr, -1), this);
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * Shows the QR image, loaded from baseUrl plus the returned path, in a 200dp square dialog.
	 */
	public void handleQrResponse(JSONObject response) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag")) {
				String url = AppSettings.baseUrl + response.getString("url");
				NormalDialogFragment dialog = NormalDialogFragment
						.newInstance(null);

				ImageView codeImage = new ImageView(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						AndroidUtils.dpToPx(200), AndroidUtils.dpToPx(200));
				params.gravity = Gravity.CENTER;
				RequestManager.getInstance().loadImage(codeImage, url,
						AndroidUtils.dpToPx(200), AndroidUtils.dpToPx(200));

				dialog.setTitleVisibility(View.GONE);
				// Side margins of (screen width in dp - 200) / 2 make the dialog as wide as the
				// image, e.g. 80dp each side on a 360dp screen.
				dialog.setDialogWidthMargin((float) (((AndroidUtils.pxToDp(AndroidUtils
						.getScreenWidth())) - 200) / 2));
				dialog.setContentView(codeImage, params);

				dialog.show(getSupportFragmentManager(), "dialog");
			}
		}
	}

	public void copyToClipboard(String data) {
		// An empty value copies nothing and shows no toast.
		if (!TextUtils.isEmpty(data)) {
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(data);
			ToastUtils.showToast(R.string.copy_tips);
		}
	}

	/**
	 * Builds a plain-text card: name and job on the first line, company on the next if set, then
	 * one "label: value" line per email, phone and IM row in leftItems order. Example: "Ann
	 * Dev\nAcme\n" followed by the entries.
	 */
	public String buildShareText() {
		StringBuilder builder = new StringBuilder();
		builder.append(contactItem.getName());
		if (!TextUtils.isEmpty(contactItem.getJob())) {
			builder.append(" " + contactItem.getJob());
		}
		builder.append("\n");
		
		if (!TextUtils.isEmpty(contactItem.getCompany())) {
			builder.append(contactItem.getCompany());
			builder.append("\n");
		}

		for (int i = 0; i < leftItems.size(); i++) {
			if (leftItems.get(i).get("type").equals("email")) { // Email
				builder.append(getString(R.string.email) + ": ");
				builder.append(((Map<String, String>) leftItems.get(i).get("value")).get("value"));
				builder.append("\n");
			} else if (leftItems.get(i).get("type").equals("info")
					|| leftItems.get(i).get("type").equals("im")) {
				// Phone and IM lines use the entry's own type name as label; email lines use the
				// generic email label.
				String valueType = ((Map<String, String>) leftItems.get(i).get("value")).get("type");
				
				builder.append(valueType + ": ");
				builder.append(((Map<String, String>) leftItems.get(i).get("value")).get("value"));
				builder.append("\n");
			}
		}
		return builder.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the icon array obtained in loadExtraIcons.
		if (extraIcons != null) {
			extraIcons.recycle();
		}
	}

	@Override
	public void onMessage(Message msg) {
		// Only message 1 is handled; for other codes the sync progress dialog stays open.
		switch (msg.what) {
		case 1: // 同步成功
			ToastUtils.showToast(R.string.sync_contact_success_tips);
			if (syncProgressDialog != null) {
				syncProgressDialog.dismiss();
			}
			break;
		}
	}
}
