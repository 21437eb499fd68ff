/*
 * Shows the recent-contacts list. onCreate first fills it from the list saved in preferences, so
 * rows can appear before any request. A refresh, started by onRefresh or by refreshIfNeeded, posts
 * handleGetRecentContacts.php through RequestManager. handleResponse takes a reply and a phase: on
 * phase 1 it replaces the list and saves it, and on other phases it appends. It then shows or
 * hides the empty view and stops the list's spinner. rootView, the list and the adapter are kept
 * across view recreation, and needsSetup wires the list only once.
 */
package com.ralrebex.mikecrm.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.LogUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.EmptyDataView;
import com.ralrebex.mikecrm.view.RefreshListView;
import com.ralrebex.mikecrm.view.ScrollStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentlyContactFragment extends BaseFragment 
        implements AdapterView.OnItemClickListener, ScrollStateListener {

	private final int requestType = 0;
	private EmptyDataView emptyView = null;
	private View rootView = null;
	private RefreshListView listView = null;
	private RecentlyContactAdapter contactAdapter = null;
	/**
	 * 1 for refresh, 2 for load more; onRefresh and onLoadMore set it.
	 */
	private int loadType = 1;
	private List<Map<String, String>> contacts = null;
	private boolean autoLoad = false;
	/**
	 * Keeps onActivityCreated from wiring the list again when the fragment reuses its rootView.
	 */
	private boolean needsSetup = true;
	private boolean canRefresh = true;

	/**
	 * auto_load goes in the argument Bundle because arguments survive fragment recreation, unlike
	 * constructor parameters.
	 */
	public static final RecentlyContactFragment newInstance(boolean autoLoad){

		RecentlyContactFragment frag = new RecentlyContactFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("auto_load", autoLoad);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.debug("RecentlyContactFragment:onAttach");
	}

	@SuppressWarnings("serial")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LogUtils.debug("RecentlyContactFragment:onCreate");

		autoLoad = getArguments().getBoolean("auto_load", false);

		// Only build the adapter, and read the saved list, when no adapter exists yet.
		if(contactAdapter == null){

			// The list saved by the last phase 1 reply; null when nothing was saved.
			contacts = PrefsUtils.getList("recently_contact_items", null, new TypeToken<ArrayList<Map>>(){});
			if(contacts == null){
			    contacts = new ArrayList<Map<String, String>>();
			}
			contactAdapter = new RecentlyContactAdapter(getActivity(), R.layout.recently_contact_list_item, contacts);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LogUtils.debug("RecentlyContactFragment:onCreateView");
		// Inflate only once, so later calls return the same view with its adapter and items.
		if(rootView == null){

			rootView = inflater.inflate(R.layout.recently_contact_list, container, false);
			listView = (RefreshListView)rootView.findViewById(R.id.recently_contact_list);
			emptyView = (EmptyDataView)rootView.findViewById(R.id.empty_data_layout);
		}

		// rootView is not destroy, and remove from it's parent view 
		// when back onCreateView.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		LogUtils.debug("RecentlyContactFragment:onActivityCreated");

		if(listView != null && needsSetup){
			listView.setAdapter(contactAdapter);
			listView.setOnItemClickListener(this);
			listView.setPullLoadEnable(false);
			listView.setRefreshListViewListener(this);
			if(autoLoad){
				refreshIfNeeded();
			}
			needsSetup = false;
		}
	}

	@Override
	public void refreshIfNeeded(){

		// The first call refreshes unconditionally; after that, a refresh happens only if the list
		// is empty and not already refreshing.
		if(listView != null && (canRefresh || 
				(contactAdapter.getCount() == 0 && !listView.isRefreshing()))){
			listView.refreshImmediately();
			canRefresh = false;
		}
	}


	public void requestContacts(){

		// No parameters are sent; loadType goes to the task object, not into the request.
		FormRequest request = new FormRequest("handleGetRecentContacts.php", null,
				new RecentlyContactFragmentTask(this, requestType, loadType), getActivity());
		RequestManager.getInstance().addRequest(request);

	}

	/**
	 * A null result or a false flag leaves the list unchanged, but the empty view is still updated
	 * and the spinner still stopped.
	 */
	public void handleResponse(JSONObject result, int phase) throws JSONException{

		if(result != null){

			// getBoolean throws JSONException when flag is absent, and that goes to the caller.
			boolean flag = result.getBoolean("flag");
			if(flag){

				if(phase == 1){
					contacts.clear();
					ToastUtils.showToast(R.string.refresh_success);
				}

				// data is parsed as string maps and added to contacts; on phase 1 this happens
				// after the clear, so the list is replaced.
				JsonUtils.fillList(contacts, result.get("data"), new TypeToken<Map<String,String>>(){});
				if(phase == 1){
					PrefsUtils.putList("recently_contact_items", contacts);
				}
				contactAdapter.notifyDataSetChanged();
			}
		}

		// This runs whether or not the reply succeeded, so an empty list after a failed load still
		// shows the empty view.
		if(contacts.isEmpty()){

			emptyView.setVisibility(View.VISIBLE);
			emptyView.setEmptyIcons(result, R.drawable.recently_tab_no_data, 0);
		}else{
			emptyView.setVisibility(View.INVISIBLE);
		}
		finishRefresh(phase);
	}

	/**
	 * Phase 1 ends the pull-to-refresh indicator; any other phase ends load more.
	 */
	public void finishRefresh(int phase) {
		if( phase == 1 ){
			listView.stopRefresh();
		}else{
			listView.stopLoadMore();
		}
	}

	@Override
	public void onLoadMore() {
		// loadType is read when the request is built, so it must be set before requestContacts.
		loadType = 2;
		requestContacts();
	}

	@Override
	public void onRefresh() {
		loadType = 1;
		requestContacts();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		if(position == 0){
			// position 0 is header view
		}else{
			// open contact detail activity
			Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
			// List positions are one ahead of contacts because of the header row, so position 1
			// maps to contacts index 0.
			intent.putExtra("mike_contact_id", contacts.get(position-1).get("contact_id"));
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.debug("RecentlyContactFragment:onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.debug("RecentlyContactFragment:onResume");
	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtils.debug("RecentlyContactFragment:onStop");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtils.debug("RecentlyContactFragment:onDestroyView");

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.debug("RecentlyContactFragment:onDestroy");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		LogUtils.debug("RecentlyContactFragment:onDetach");		
	}
}
