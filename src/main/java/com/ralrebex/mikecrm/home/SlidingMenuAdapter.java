/*
 * Fills the side menu from the sliding_menu_item string array, and takes each row's icon from
 * iconIds at the same index. The last row also shows the app version name. Its title visibility
 * depends on showBadge, which setShowBadge sets.
 */
package com.ralrebex.mikecrm.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.view.RedTipTextView;

import java.util.Arrays;

public class SlidingMenuAdapter extends BaseExpandAdapter<String> {

	/**
	 * Indexed by position, so it needs at least as many entries as the string array has.
	 */
	private int[] iconIds = null;
	
	private boolean showBadge = false;
	
	public SlidingMenuAdapter(Context context, int layoutId) {
		super(context, layoutId);
		loadItems();
	}
	
	@Override
	public Object createHolder() {
		return new SlidingMenuViewHolder(this);
	}

	@Override
	public void bindView(Object holderObj, View convertView) {
		((SlidingMenuViewHolder)holderObj).icon = (ImageView)convertView.
				findViewById(R.id.sliding_menu_item_icon);
		((SlidingMenuViewHolder)holderObj).title = (RedTipTextView)convertView.
				findViewById(R.id.sliding_menu_item_title);
		((SlidingMenuViewHolder)holderObj).label = (TextView)convertView.
				findViewById(R.id.sliding_menu_item_note);
	}

	@Override
	public void bindItem(Object holderObj, int position) {
		((SlidingMenuViewHolder)holderObj).icon.setImageResource(iconIds[position]);
		((SlidingMenuViewHolder)holderObj).title.setText(items.get(position));
		((SlidingMenuViewHolder)holderObj).title.setVisibility(View.VISIBLE);
		// Only the last row gets the version text; other rows set it empty, so no version text is
		// left in them.
		if(position == getCount() - 1){
			((SlidingMenuViewHolder)holderObj).label.setText(
					AndroidUtils.getAppVersionName(context));
			if(showBadge){
				((SlidingMenuViewHolder)holderObj).title.setVisibility(1);
			}else{
				((SlidingMenuViewHolder)holderObj).title.setVisibility(0);
			}
		}else{
			((SlidingMenuViewHolder)holderObj).label.setText("");
		}
	}

	public void loadItems(){
		// Arrays.asList gives a fixed-size list, so no items can be added or removed afterwards.
		items = Arrays.asList(context.getResources().
				getStringArray(R.array.sliding_menu_item));
		iconIds = new int[]{
				R.drawable.guide_icon, 
				R.drawable.setting_icon, 
				R.drawable.feedback_icon, 
				R.drawable.version_icon};
	}
	
	/**
	 * Takes effect the next time bindItem runs for the last row.
	 */
	public void setShowBadge(boolean showBadge) {
		this.showBadge = showBadge;
	}

}
