/*
 * Lists accounts as radio buttons, each labelled with its map's account value, and checks the one
 * at selectedIndex.
 */
package com.ralrebex.mikecrm.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;

import java.util.List;
import java.util.Map;

public class UserAccountAdapter extends BaseExpandAdapter<Map<String, String>> {

	/**
	 * -1 means no row is checked.
	 */
	public int selectedIndex = -1;
	
	public UserAccountAdapter(Context context, int layoutId,
			List<Map<String, String>> listItems) {
		super(context, layoutId, listItems);
	}

	@Override
	public Object createHolder() {
		return new UserAccountViewHolder(this);
	}

	@Override
	public void bindView(Object holderObj, View convertView) {
		((UserAccountViewHolder)holderObj).radioButton = (RadioButton)
				convertView.findViewById(R.id.user_account_item_btn);
	}

	@Override
	public void bindItem(Object holderObj, int position) {
		((UserAccountViewHolder)holderObj).radioButton.setButtonDrawable(R.drawable.radio_btn_selector);
		((UserAccountViewHolder)holderObj).radioButton.setText(items.get(position).get("account"));
		// Both branches set the checked state, so no row keeps a check from an earlier bind.
		if(position == selectedIndex){
			((UserAccountViewHolder)holderObj).radioButton.setChecked(true);
		}else{
			((UserAccountViewHolder)holderObj).radioButton.setChecked(false);
		}
	}

	/**
	 * Sets selectedIndex to the first row whose account equals the name. An empty name or no match
	 * leaves the previous selection unchanged.
	 */
	public void selectAccount(String accountName){
		if(!TextUtils.isEmpty(accountName)){
			for(int i = 0; i < items.size(); i++){
				if(items.get(i).get("account").equals(accountName)){
					selectedIndex = i;
					return;
				}
			}
		}
		
	}
	
}
