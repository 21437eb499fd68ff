/*
 * A frame holding two alternative panels, no-result and bad-network, and showing one of them. A
 * null JSON object counts as a failed request and shows the network panel. Any non-null object
 * shows the no-result panel, whatever it contains. setEmptyIcons first swaps the panel images for
 * any non-zero resource ids, then makes the same choice.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrebex.mikecrm.R;

import org.json.JSONObject;

public class EmptyDataView extends FrameLayout {

    private View noResultLayout = null;
    private View badNetworkLayout = null;

    private ImageView noResultIcon = null;
    private ImageView badNetworkIcon = null;

    public EmptyDataView(Context context) {
        super(context);
        initView(context);
    }
    
    public EmptyDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    public void initView(Context context) {
        // Attached to this view (attachToRoot true), so lookups on root search this layout's
        // children.
        View root = LayoutInflater.from(context).inflate(R.layout.empty_data_layout, this,
                true);
        noResultLayout = root.findViewById(R.id.no_result_layout);
        badNetworkLayout = root.findViewById(R.id.bad_network_layout);
        noResultIcon = (ImageView) root.findViewById(R.id.no_result_iv);
        badNetworkIcon = (ImageView) root.findViewById(R.id.bad_network_iv);
    }

    public void setEmptyVisibility(JSONObject json) {
        if (json == null) {
            badNetworkLayout.setVisibility(View.VISIBLE);
            noResultLayout.setVisibility(View.INVISIBLE);
        } else {
            badNetworkLayout.setVisibility(View.INVISIBLE);
            noResultLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setEmptyIcons(JSONObject json, int noResIconId, int failResIconId) {
        // Zero keeps the image from the inflated layout.
        if (noResIconId != 0) {
            noResultIcon.setBackgroundResource(noResIconId);
        }
        if (failResIconId != 0) {
            badNetworkIcon.setBackgroundResource(failResIconId);
        }
        setEmptyVisibility(json);
    }

    public void showNoResult() {
        // Unlike setEmptyVisibility, this also makes the whole view visible before switching
        // panels.
        setVisibility(View.VISIBLE);
        badNetworkLayout.setVisibility(View.INVISIBLE);
        noResultLayout.setVisibility(View.VISIBLE);
    }

}
