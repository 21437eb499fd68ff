/*
 * A vertical LinearLayout that creates every adapter row at once as a child view, with no
 * recycling or scrolling, and optional divider views between rows. setAdapter clears the old
 * children and rebuilds them. The child order is row 0, then for each later row a divider followed
 * by the row. Each row's id is its adapter position, which onClick passes to the listener along
 * with the adapter.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.LogUtils;

/**
 * Customizable ListView without scrolling which provides support divider display and item number change dynamically.
 */
public class ExpandListView extends LinearLayout implements View.OnClickListener {
    
    private ListAdapter adapter = null;
    private ListItemClickListener itemClickListener = null;
    private Drawable divider = null;
    private int dividerHeight = 0;
    
    public ExpandListView(Context context) {
        super(context);
        readAttributes(null);
    }
    
    public ExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }
    
    public void readAttributes(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        
        if (attrs != null) {
            // Reads android:divider and android:dividerHeight through the view's styleable;
            // recycle releases the TypedArray.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandListView);
            divider = typedArray.getDrawable(R.styleable.ExpandListView_android_divider);
            dividerHeight = typedArray.getDimensionPixelSize(R.styleable.ExpandListView_android_dividerHeight, 0);
            typedArray.recycle();
        }
    }
    
    public void populateItems() {
        if (adapter == null) {
            LogUtils.error("adapter is null");
            return;
        }
        
        for (int i = 0; i < adapter.getCount(); ++i) {
            // A null convertView means every row is newly created on each populate.
            View view = adapter.getView(i, null, this);
            // Rows without layout parameters default to full width and wrapped height.
            LinearLayout.LayoutParams layoutParams = (view.getLayoutParams() == null) ? new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) : (LinearLayout.LayoutParams) view.getLayoutParams();
            view.setLayoutParams(layoutParams);
            
            view.setId(i);
            // The divider is added before its row, so it sits above rows 1 onward and row 0 gets
            // none.
            addDivider(i);
            
            // Click handling is wired only during populate, so the listener must be set before
            // setAdapter for rows to be clickable.
            if (itemClickListener != null) {
                view.setOnClickListener(this);
            }
            addView(view);
        }
    }
    
    public void addDivider(int index) {
        // Either a drawable or a height turns dividers on. A height without a drawable gives a
        // blank gap of that many pixels.
        if (divider != null || dividerHeight != 0) {
            if (index != 0) {
                ImageView dividerView = new ImageView(getContext());
                LayoutParams layoutParams = (dividerHeight != 0) ? new LayoutParams(
                        LayoutParams.MATCH_PARENT, dividerHeight) : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                dividerView.setLayoutParams(layoutParams);
                dividerView.setBackgroundDrawable(divider);
                addView(dividerView);
            }
        }
    }
    
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Drops rows and dividers from any previous adapter before rebuilding.
        if (getChildCount() != 0) {
            removeAllViews();
        }
        populateItems();
    }
    
    @Override
    public void onClick(View v) {
        // Registered only on rows built while a listener was set.
        itemClickListener.onItemClick(v, v.getId(), this.adapter);
    }
    
    public void setOnItemClickListener(ListItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
