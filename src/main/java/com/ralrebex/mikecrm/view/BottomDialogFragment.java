/*
 * A dialog fragment pinned full-width to the bottom of the screen, with an optional title and a
 * content view supplied before it is shown. newInstance stores the title in the arguments.
 * populateTable or setCustomView only stores a view, which is added to the inflated container in
 * onActivityCreated, after onCreateView and initViews have looked up the containers. populateTable
 * builds a grid of icon-and-label cells, four per row, each with its index as id. A click on any
 * cell reports that id to clickListener and cancels the dialog.
 */
package com.ralrebex.mikecrm.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Show dialog in bottom of the screen
 */
public class BottomDialogFragment extends BaseExpandDialogFragment implements View.OnClickListener {
    
    /**
     * Made visible by setTitle only when a non-null title is given.
     */
    protected ViewGroup titleLayout;
    
    protected ViewGroup customContainer;
    protected ImageView titleIcon;
    protected TextView titleText;
    protected CancelClickListener clickListener;
    protected View customView;
    /**
     * Null means the view is added with the container's default layout parameters.
     */
    protected ViewGroup.LayoutParams customLayoutParams;
    
    public static BottomDialogFragment newInstance(String title) {
        BottomDialogFragment dialog = new BottomDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the title is still there if the framework re-creates the
        // fragment; read back in onActivityCreated.
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.debug("onAttach");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("onCreate");
    }
    
    @Override
    protected void applyDialogLayout() {
        // The base sets WRAP_CONTENT, center gravity and cancel-on-outside-touch. These lines
        // widen the dialog to full width and move it to the bottom, while keeping the cancel
        // setting.
        super.applyDialogLayout();
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().getAttributes().gravity = Gravity.BOTTOM;
        getDialog().getWindow().setWindowAnimations(R.style.Theme_Mike_BottomDialog_Animation);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug("onCreateView");
        View root = inflater.inflate(R.layout.bottom_dialog, container, false);
        initViews(root);
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.debug("onActivityCreated");
        // Runs after onCreateView, so titleText and customContainer are already found. A null
        // title leaves the title layout as inflated.
        setTitle(getArguments().getString("title"));
        attachCustomView();
    }
    
    protected void initViews(View root) {
        titleLayout = (ViewGroup) root.findViewById(R.id.title_layout);
        customContainer = (ViewGroup) root.findViewById(R.id.custom_view);
        titleIcon = (ImageView) root.findViewById(R.id.title_icon);
        titleText = (TextView) root.findViewById(R.id.title_text);
    }
    
    /**
     * @param context
     * @param contents List<HashMap(String, Object)>, keys(extra_big_icon, extra_type)
     */
    public void populateTable(Context context, List<HashMap<String, Object>> contents) {
        // Must run before the dialog's onActivityCreated, because it only stores the table for
        // attachCustomView to add later.
        TableLayout newTabLayout = new TableLayout(context);
        int colNum = 4;
        LinearLayout newRow = null;
        // An empty list adds no rows and no padding cells, giving an empty table.
        for (int i = 0; i < contents.size(); i++) {
            // A new row starts at each multiple of colNum. For six items, row one holds items 0 to
            // 3 and row two holds items 4 and 5, with a divider added only between rows.
            if (i % colNum == 0) {
                if (i != 0) {
                    addDivider(context, newTabLayout);
                }
                newRow = addRow(context, newTabLayout);
            }
            addItem(context, i, colNum, newRow, contents, View.VISIBLE);
        }

        if (contents.size() % colNum != 0) {
            // Pads the last row with invisible cells so its cells match the widths of full rows.
            // For six items, itemNum is 2, so cells 6 and 7 are added.
            int itemNum = contents.size() % colNum;
            for (int i = 0; i < colNum - itemNum; i++) {
                addItem(context, contents.size() + i, colNum, newRow, contents, View.INVISIBLE);
            }
        }
        
        setCustomView(newTabLayout);
    }

    private void addDivider(Context context, LinearLayout newTabLayout) {
        ImageView horizontalDivider = new ImageView(context);
        // A full-width divider two pixels tall.
        LayoutParams horizontalDividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        horizontalDivider.setBackgroundColor(Color.rgb(227, 227, 227));
        newTabLayout.addView(horizontalDivider, horizontalDividerParams);
    }

    private LinearLayout addRow(Context context, TableLayout newTabLayout) {
        LinearLayout newRow;
        newRow = new LinearLayout(context);
        newRow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        newTabLayout.addView(newRow, rowParams);
        return newRow;
    }

    private void addItem(Context context, int i, int colNum, LinearLayout newRow, List<HashMap<String, Object>> contents, int visibility) {
        // Add icon and type
        LinearLayout vLayout = new LinearLayout(context);
        // Every cell, padding cells included, gets the same weight, so a row's width is shared
        // evenly among its four cells.
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 100);
        vLayout.setOrientation(LinearLayout.VERTICAL);
        // The id is the item index, and onClick passes it to the listener. Padding cells get ids
        // past the end of the list.
        vLayout.setId(i);
        vLayout.setBackgroundResource(R.drawable.bottom_dialog_item_selector);
        vLayout.setOnClickListener(this);
        ImageView item = new ImageView(context);
        // A padding cell (i past the end) shows the last item's content, invisible.
        HashMap<String, Object> content = contents.get(Math.min(i, contents.size() - 1));
        // extra_big_icon must hold an Integer drawable resource id and extra_type a CharSequence,
        // or these casts fail.
        item.setImageResource((Integer) content.get("extra_big_icon"));
        vLayout.addView(item);

        TextView typeText = new TextView(context);
        typeText.setTextColor(Color.rgb(127, 127, 127));
        typeText.setPadding(0, 15, 0, 15);
        typeText.setGravity(Gravity.CENTER);
        typeText.setText((CharSequence) content.get("extra_type"));
        vLayout.addView(typeText);
        newRow.addView(vLayout, itemLayoutParams);

        // Add vertical divider
        if (i % colNum != colNum - 1) {
            ImageView shareDivider = new ImageView(context);
            LayoutParams shareDividerParams = new LayoutParams(2, LayoutParams.MATCH_PARENT);
            shareDivider.setBackgroundColor(Color.rgb(227, 227, 227));
            newRow.addView(shareDivider, shareDividerParams);
            // Padding cells hide their dividers too, so the row keeps its spacing but draws
            // nothing extra.
            shareDivider.setVisibility(visibility);
        }
        vLayout.setVisibility(visibility);
    }

    public void setCustomView(View customView) {
        setCustomView(customView, null);
    }

    public void setCustomView(View customView, ViewGroup.LayoutParams params) {
        this.customView = customView;
        this.customLayoutParams = params;
    }
    
    protected void attachCustomView() {
        if (customView != null) {
            if (customLayoutParams != null) {
                customContainer.addView(customView, customLayoutParams);
            } else {
                customContainer.addView(customView);
            }
        }
    }
    
    protected void setTitle(String title) {
        if (title != null) {
            if (titleLayout.getVisibility() == View.GONE) {
                titleLayout.setVisibility(View.VISIBLE);
            }
            titleText.setText(title);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Reports the dialog and the clicked cell's id; the dialog is cancelled next whether
            // or not a listener is set.
            clickListener.onClick(getDialog(), v.getId());
        }
        
        getDialog().cancel();
    }
    
    public void setClickListener(CancelClickListener listener) {
        this.clickListener = listener;
    }
}
