/*
 * Shows a paged feed of news items in a pull-to-refresh list, keeps the first page in preferences,
 * and opens a detail screen chosen by each item's type. onCreate loads the cached rows and builds
 * the adapter. onActivityCreated then wires the list, its listeners and a handler that the adapter
 * receives with the page size. onRefresh and onLoadMore set loadType before requestFeeds posts a
 * request whose task hands the JSON to handleResponse, which updates the timestamps and the shared
 * feeds list and then calls finishLoading. handleMessage, on what 1, starts another load when the
 * rows do not fill the screen.
 */
package com.ralrebex.mikecrm.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.FeedbackNews;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.home.form.FormDetailActivity;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.LogUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.RefreshListView;
import com.ralrebex.mikecrm.view.ScrollStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态主界面
 */
public class FeedsFragment extends BaseFragment implements AdapterView.OnItemClickListener, ScrollStateListener {

	/**
	 * Passed to the callback task with every request; it stays 0.
	 */
	private final int requestType = 0;
	private View listLayout = null;
	private EmptyDataView emptyView = null;
	private RefreshListView listView = null;
	private FeedsAdapter adapter = null;
	/**
	 * Same list object the adapter draws, so it is filled and cleared in place, never replaced.
	 */
	private List<Map<String, String>> feeds = null;
	/**
	 * Paging cursors: a refresh sends firstTimestamp as LASTTIMESTAMP, and a load-more sends
	 * lastTimestamp as CURRENTTIMESTAMP, with the other value "0".
	 */
	private String firstTimestamp = "0";
	private String lastTimestamp = "0";
	private int pageSize = 20;
	/**
	 * 1 means refresh and 2 means load more; onRefresh and onLoadMore set it before each request.
	 */
	private int loadType = 1;
	/**
	 * Row index opened in the feedback detail screen, which onActivityResult later updates.
	 */
	private int clickedPosition = -1;
	private boolean autoLoad = false;
	/**
	 * Makes the list wiring happen once, even if onActivityCreated runs again for the kept view.
	 */
	private boolean firstLoad = true;
	/**
	 * Starts true so the first refreshIfNeeded always pulls; after that it pulls only for an empty
	 * list that is not already refreshing.
	 */
	private boolean needsRefresh = true;
	/**
	 * Entry count of the last successful response; a value equal to pageSize means another page
	 * may exist.
	 */
	private int dataCount = 0;
	private FeedsHandler handler = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.debug("FeedsFragment:onAttach");
	}

	public static final FeedsFragment newInstance(boolean needLoad) {
		FeedsFragment feedsFragment = new FeedsFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("auto_load", needLoad);
		feedsFragment.setArguments(bundle);
		return feedsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.debug("FeedsFragment:onCreate");
		// Needs the bundle set by newInstance; without arguments, getArguments returns null here.
		autoLoad = getArguments().getBoolean("auto_load", false);
		if (adapter == null) {
			feeds = PrefsUtils.getList("feed_news_items", null, new TypeToken<ArrayList<Map>>() {
			});
			if (feeds == null)
				feeds = new ArrayList<Map<String, String>>();
			else if (!feeds.isEmpty()) {
				// Takes lastTimestamp from the last cached row's time so load-more continues after
				// the cached rows; firstTimestamp stays "0".
				lastTimestamp = feeds.get(feeds.size() - 1).get("time");
			}
			adapter = new FeedsAdapter(getActivity(), R.layout.feeds_list_item, feeds);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.debug("FeedsFragment:onCreateView");
		// The inflated layout is kept and reused across view recreation.
		if (listLayout == null) {
			listLayout = inflater.inflate(R.layout.feeds_list, container, false);
			listView = (RefreshListView) listLayout.findViewById(R.id.feeds_list);
			emptyView = (EmptyDataView) listLayout.findViewById(R.id.empty_data_layout);
		}

		// A view can have only one parent, so it is detached from the old container before being
		// returned again.
		ViewGroup parent = (ViewGroup) listLayout.getParent();
		if (parent != null)
			parent.removeView(listLayout);
		return listLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtils.debug("FeedsFragment:onActivityCreated");
		if (null != listView) {
			if (firstLoad) {
				listView.setAdapter(adapter);
				handler = new FeedsHandler(this);
				adapter.setHandler(handler, pageSize);
				// Load-more stays off until finishLoading sees a full page.
				listView.setPullLoadEnable(false);
				listView.setOnItemClickListener(this);
				listView.setRefreshListViewListener(this);
				if (autoLoad) {
					refreshIfNeeded();
				}
				firstLoad = false;
			}
		}
	}

	@Override
	public void refreshIfNeeded() {
		if (null != listView
				&& (needsRefresh || (adapter.getCount() == 0 && !listView
						.isRefreshing()))) {
			listView.refreshImmediately();
			needsRefresh = false;
		}
	}

	public void requestFeeds() {
		Map params = new HashMap();
		if (loadType == 1) {
			params.put("LASTTIMESTAMP", firstTimestamp);
			params.put("CURRENTTIMESTAMP", "0");
		} else {
			params.put("LASTTIMESTAMP", "0");
			params.put("CURRENTTIMESTAMP", lastTimestamp);
		}

		// Page size sent as LCN, 20 by default.
		params.put("LCN", pageSize);

		FormRequest request = new FormRequest(
				"handleGetNotification.php",
				JsonUtils.toJson(params),
				new FeedsFragmentTask(this, requestType, loadType),
				getActivity());
		RequestManager.getInstance().addRequest(request);
	}

	public void handleResponse(JSONObject response, int loadType) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag")) {
				// Counts the names in the data object.
				dataCount = response.getJSONObject("data").length();
				if (loadType == 1) {
					// A refresh replaces the rows; a load-more appends to them.
					feeds.clear();
					firstTimestamp = response.getString("firsttimestamp");
					lastTimestamp = response.getString("lasttimestamp");
				} else {
					lastTimestamp = response.getString("lasttimestamp");
				}

				JsonUtils.fillList(
						feeds,
						response.get("data"),
						new TypeToken<Map<String, String>>() {
						});

				if (loadType == 1) {
					// Only refreshed data is cached, so the next start shows the newest page.
					PrefsUtils.putList("feed_news_items", feeds);
					ToastUtils.showToast(R.string.refresh_success);
				}

				adapter.notifyDataSetChanged();
			} else {
				// A failed load-more zeroes dataCount, which turns off load-more in finishLoading;
				// a failed refresh keeps the old count and shows a toast.
				if (loadType == 2) {
					dataCount = 0;
				} else {
					if (loadType == 1) {
						ToastUtils.showToast(R.string.no_more_data);
					}
				}
			}
		}

		// Runs even for a null response, and the empty view receives that response along with its
		// icons.
		if (feeds.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setEmptyIcons(response,
					R.drawable.team_tab_no_data, 0);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}

		finishLoading(loadType);
	}

	public void finishLoading(int loadType) {
		if (loadType == 1) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		// With pageSize 20, a response of 20 entries enables pull-to-load, and one of 13 disables
		// it.
		if (dataCount != pageSize) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 联系人类动态（new、sms、call、answer、change、非批量 note）点进去是联系人详情
		// feedback、feedbackNote 点击跳转到反馈详情页
		// feedback_batch 点击跳转到表单详情页
		if (position != 0) {
			// Position 0 is skipped and rows are offset by one, so position 3 reads feeds[2].
			int index = position - 1;
			String infoType = feeds.get(index).get("info_type");
			if (infoType.equals("new")
					|| infoType.equals("sms")
					|| infoType.equals("call")
					|| infoType.equals("answer")
					|| infoType.equals("change")
					|| (infoType.equals("note") && feeds.get(index)
							.get("is_batch").equals("false"))) {
				Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
				intent.putExtra("mike_contact_id", feeds.get(index).get("contact_id"));
				getActivity().startActivity(intent);
			} else if (infoType.equals("feedback")
					|| infoType.equals("feedbackNote")) {
				clickedPosition = index;

				FeedbackNews feedbackNews = new FeedbackNews();
				feedbackNews.setId(feeds.get(index).get("feedback_id"));
				// Boolean.valueOf returns true only for "true", ignoring case, and false for
				// anything else, including null.
				feedbackNews.setMark(Boolean.valueOf(feeds.get(index).get("is_mark")));
				feedbackNews.setNo(feeds.get(index).get("brief_number"));
				feedbackNews.setPending(Boolean.valueOf(feeds.get(index).get("is_pending")));
				feedbackNews.setRead(Boolean.valueOf(feeds.get(index).get("is_read")));
				feedbackNews.setTime(feeds.get(index).get("time"));
				List<FeedbackNews> data = new ArrayList<FeedbackNews>();
				data.add(feedbackNews);
				Intent intent = new Intent(getActivity(),FeedbackDetailActivity.class);
				intent.putParcelableArrayListExtra("feedback_data",(ArrayList<? extends Parcelable>) data);
				if (infoType.equals("feedback")) {
					intent.putExtra("form_name",	feeds.get(index).get("content_title"));
				} else {
					intent.putExtra("form_name",	feeds.get(index).get("brief_description"));
				}
				intent.putExtra("feedback_position",
						0);
				intent.putExtra("form_id",feeds.get(index).get("form_id"));
				intent.putExtra("feedback_id",feeds.get(index).get("feedback_id"));
				intent.putExtra("get_feedback", true);
				// Request code 2 is the one onActivityResult matches.
				startActivityForResult(intent, 2);
			} else if (infoType.equals("feedback_batch")) {
				Intent intent = new Intent(getActivity(),FormDetailActivity.class);
				FormNews formNews = new FormNews();
				formNews.setId(feeds.get(index).get("form_id"));
				formNews.setName(feeds.get(index).get("form_name"));
				formNews.setToken(feeds.get(index).get("form_token"));
				formNews.setFormTitle(feeds.get(index).get("content_title"));
				intent.putExtra("form_news", formNews);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			boolean isMark = data.getBooleanExtra("is_mark", false);
			// Writes the returned mark back as "true" or "false" on the clicked row so the adapter
			// redraws it.
			feeds.get(clickedPosition).put("is_mark", String.valueOf(isMark));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		loadType = 2;
		// With no rows, pull-to-refresh is turned off while this load runs.
		if (adapter.getCount() == 0) {
			listView.setPullRefreshEnable(false);
		}
		requestFeeds();
	}

	@Override
	public void onRefresh() {
		loadType = 1;
		requestFeeds();
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// If all rows together are shorter than the screen and load-more is enabled, the next
			// page is fetched so the list can fill the view.
			if (calcListHeight() < AndroidUtils.getScreenHeight()) {
				if (listView.getPullLoadState()) {
					listView.startLoadMore();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending messages so none reach this fragment after it is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Sums the measured height of every adapter row plus one divider between each pair; for
	 * example, three 100px rows with a 2px divider give 304.
	 */
	public int calcListHeight() {
		int totalHeight = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, listView);
				// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
				// height.
				item.measure(0, 0);
				totalHeight += item.getMeasuredHeight();
			}
			totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
			LogUtils.debug("listView height: " + totalHeight);
			LogUtils.debug("systemScreen Height:" + AndroidUtils.getScreenHeight());
		}
		return totalHeight;
	}
}
