/*
 * Shows the user's forms in a pull-to-refresh list that pages in steps of pageSize. Before any
 * network reply it shows the first page cached in preferences. refreshIfNeeded and the list's
 * onRefresh and onLoadMore build the request in requestForms, and FormFragmentCallback brings the
 * response back to handleFormResponse, which fills formList, moves the paging offset and decides
 * whether load-more is allowed. Tapping a form opens FormDetailActivity.
 */
package com.ralrebex.mikecrm.home.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.home.BaseFragment;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.JsonUtils;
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

public class FormFragment extends BaseFragment implements AdapterView.OnItemClickListener, ScrollStateListener {
	
	/**
	 * Sent to FormFragmentCallback as the request type of the form-list request.
	 */
	private final int REQUEST_INDEX = 0;
	private EmptyDataView emptyView = null;
	private View rootView = null;
	private RefreshListView listView = null;  //表单内容列表
	private FormAdapter formAdapter = null;
	
	private int batchNo = 0;            //当前列表加载的批次
	public boolean autoLoad = false;    //初始化时是否自动加载
	/**
	 * Offset for the next load-more; 0 means the last response held no further page.
	 */
	private int lastBatchCount = 0;     //下次加载更多的起始位置
	private int pageSize = 20;          //列表每次加载的表单个数
	private int loadMode = 1;           //列表加载方式（1：刷新，2：加载更多）
	private List<FormNews> formList = null;
	/**
	 * Makes the list's adapter and listeners be set only the first time the activity is created.
	 */
	private boolean firstLoad = true;   //判断表单列表是否首次加载
	/**
	 * True until the first refresh starts, so the first refreshIfNeeded call always refreshes.
	 */
	private boolean needRefresh = true; //判断表单列表是否需要刷新数据

	/**
	 * The flag goes into the arguments bundle, so onCreate can read it again when the fragment is
	 * re-created.
	 */
	public static final FormFragment newInstance(boolean autoload) {
		FormFragment fragment = new FormFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("auto_load", autoload);
        fragment.setArguments(bundle);
        return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		autoLoad = getArguments().getBoolean("auto_load", false);
		// The cached first page, if any, fills the list before the first request returns.
		if (formAdapter == null) {
			//初始化表单适配器
			formList = PrefsUtils.getList("form_items", null, new TypeToken<ArrayList<FormNews>>(){});
			if (formList == null) {
				formList = new ArrayList<FormNews>();
			}
			formAdapter = new FormAdapter(getActivity(), R.layout.form_list_item, formList);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept and reused across calls.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.form_list, container, false);
			emptyView = (EmptyDataView) rootView.findViewById(R.id.empty_data_layout);
			listView = (RefreshListView) rootView.findViewById(R.id.form_list);
		}
		// A reused view may still be attached to its old parent, and a view can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (listView != null && firstLoad) {
			listView.setAdapter(formAdapter);
			listView.setOnItemClickListener(this);
			listView.setPullLoadEnable(false); //禁止底部加载更多
			listView.setRefreshListViewListener(this);
			if (autoLoad) {
				//如果需要自动加载，则进行刷新
				refreshIfNeeded();
			}
			firstLoad = false;
		}
	}
	
	@Override
	public void refreshIfNeeded() {
		//滑动到对应卡片时，及时刷新
		if (listView != null && (needRefresh || (formAdapter.getCount() == 0 && !listView.isRefreshing()))) {
			listView.refreshImmediately();
			needRefresh = false;
		}
	}
	
	public void requestForms() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		Map<String, String> orderBy = new HashMap<String, String>();
		// Requests forms sorted by creation time and by the top flag, both in descending order.
		orderBy.put("FRCREATEDON", "DESC");
		orderBy.put("FRISTOP", "DESC");
		
		parameters.put("BATCHNO", "" + batchNo);
		parameters.put("LCN", "" + pageSize); //LCN表示每次加载的个数
		parameters.put("ORDERBYS", orderBy);
		FormRequest formRequest = new FormRequest("handleGetFormSort.php", JsonUtils.toJson(parameters), 
											new FormFragmentCallback(this, REQUEST_INDEX, loadMode), getActivity());
		RequestManager.getInstance().addRequest(formRequest);
	}
	
	public void handleFormResponse(JSONObject response, int mode) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag") && response.get("data") instanceof JSONObject) {
				JSONObject dataObj = (JSONObject) response.get("data");
				if (mode == 1) {
					//若获取成功，清空原有的数据
					ToastUtils.showToast(R.string.refresh_success);
					formList.clear();
					lastBatchCount = 0;
				}
				JsonUtils.fillList(formList, response.get("data"), FormNews.class);
				// One entry more than pageSize marks a further page: the extra last item is
				// dropped and the offset grows by pageSize. With pageSize 20 and 21 entries after
				// a refresh, 20 stay in the list and the next load-more asks for batch 20.
				if (dataObj.length() > pageSize) {
					//如果批量获取的条数大于pageSize，则底部加载更多
					lastBatchCount += pageSize;
					formList.remove(formList.size() - 1);
				} else {
					lastBatchCount = 0;
				}
				// Only a refresh overwrites the cache, so the cache holds the first page.
				if (mode == 1) {
					//若为刷新方式刷新数据，则缓存第一页数据
					PrefsUtils.putList("form_items", formList);
				}
				formAdapter.notifyDataSetChanged();
			} else if (!response.getBoolean("flag")) {
				batchNo = 0;
				lastBatchCount = 0;
				if (mode == 1) {
					formList.clear();
					formAdapter.notifyDataSetChanged();
				}
			}
		}
		if (formList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			// An empty list shows the form tab's no-data icon, chosen with the response, which may
			// be null.
			emptyView.setEmptyIcons(response, R.drawable.form_tab_no_data, 0);
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
		finishLoad(mode);
	}
	
	public void finishLoad(int mode) {
		if (mode == 1) {
			listView.stopRefresh();
		} else {
			listView.stopLoadMore();
		}
		if (lastBatchCount != 0) {
			listView.setPullLoadEnable(true); //启用底部加载更多
		} else {
			listView.setPullLoadEnable(false); //禁止底部加载更多
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 opens nothing; list positions are one ahead of formList indexes.
		if (position != 0) {
			//表示点击表单列表项
			Intent intent = new Intent();
			intent.putExtra("form_news", formList.get(position - 1));
			intent.setClass(getActivity(), FormDetailActivity.class);
			// Started through the hosting activity with request code 0, so the activity receives
			// the result.
			getActivity().startActivityForResult(intent, 0);
		}
	}
	
	public void refreshList() {
		listView.smoothRefresh();
	}

	@Override
	public void onLoadMore() {
		// 加载更多数据
		loadMode = 2;
		// Continues from the offset recorded by the last response.
		batchNo = lastBatchCount;
		requestForms();
	}

	@Override
	public void onRefresh() {
		// 重新请求数据，清空之前请求到的数据
		loadMode = 1;
		batchNo = 0;
		requestForms();
	}

}
