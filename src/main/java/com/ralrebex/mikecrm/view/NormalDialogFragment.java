/*
 * Builds a configurable dialog fragment with a title bar, a content area and OK and cancel
 * buttons, filled from fields that are set before the dialog is created. The set* and show*
 * methods only store values: title, colors, sizes, button texts, listeners and a content view.
 * onCreateView then inflates the layout and binds the views, and onActivityCreated runs the apply*
 * methods to copy the stored values onto those views. This class does not apply values again if
 * they are set after that step. Title-bar and button clicks go through onClick and list rows
 * through onItemClick, and closing with cancel() reaches the dismiss listener through onCancel.
 */
package com.ralrebex.mikecrm.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.util.AndroidUtils;

import java.util.List;
import java.util.Map;

/**
 * Implements both click callbacks itself, so one fragment instance handles every title, button and
 * list click.
 */
public class NormalDialogFragment extends BaseExpandDialogFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
    protected ViewGroup mainView;
    protected ViewGroup titleLayout;    //标题
    protected ViewGroup contentContainer; //内容部分
    protected ViewGroup bottomLayout;    //下方按钮
    protected ImageView titleLeftIcon;   //标题左边图标
    protected TextView titleLeftText;   //标题左边文本
    protected ImageView titleIcon;      //标题图标
    protected TextView titleText;       //标题中间文字
    protected ImageView titleRightIcon; //标题右边图标
    protected TextView titleRightText;  //标题右侧文字
    protected Button okButton;  //OK按钮
    protected Button cancelButton;  //cancel按钮

    //listener
    protected DialogFragmentClickListener itemClickListener;
    /**
     * Each listener receives this fragment and a position: -1 for the title-bar views, 0 for OK, 1
     * for cancel, and the row position for list items.
     */
    protected DialogFragmentClickListener titleRightTextListener;
    protected DialogFragmentClickListener titleRightIconListener;
    protected DialogFragmentClickListener okListener;
    protected DialogFragmentClickListener cancelListener;
    protected DismissListener dismissListener;

    //meta data
    protected int titleVisibility = View.VISIBLE;
    /**
     * Shown in the centered title text; the "title" argument from newInstance goes to the left
     * title text instead.
     */
    protected String title;
    /**
     * A zero in titleIconRes, titleColor, dialogWidth or dialogHeight means no override, because
     * the apply methods skip zero values.
     */
    protected int titleIconRes;
    protected int titleColor;
    protected String rightText;
    protected int dialogWidth;
    protected int dialogHeight;
    protected String okText;
    protected String cancelText;
    /**
     * Kept here and attached to contentContainer only in applyContentView, so it can be built
     * before the dialog's views exist.
     */
    protected View contentView;
    protected android.view.ViewGroup.LayoutParams contentLayoutParams;
    /**
     * Honoured only for the OK button, because onClick sets it back to true on any title-bar or
     * cancel click.
     */
    protected boolean dismissOnClick = true;

    /**
     * The title is stored in the fragment arguments and shown in the left title text in
     * onActivityCreated.
     */
    public static NormalDialogFragment newInstance(String title) {
        NormalDialogFragment f = new NormalDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void applyDialogLayout() {
        super.applyDialogLayout();
        // Width is the screen width minus the margin (getDimension gives pixels) on both sides. For
        // example, 1080 px minus 2 × 72 px gives 936 px. applySize overrides this only when
        // dialogWidth is nonzero.
        getDialog().getWindow().getAttributes().width = AndroidUtils.getScreenWidth() - (int) getResources().getDimension(R.dimen.custom_dialog_max_margin) * 2;
        getDialog().getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;
        getDialog().getWindow().setWindowAnimations(R.style.Theme_Mike_ItemDialog_Animation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the DialogFragment places the returned view in
        // its dialog itself.
        View v = inflater.inflate(R.layout.items_dialog, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the arguments from newInstance; on a fragment made with the plain constructor,
        // getArguments() returns null and this line throws.
        setTitleLeftText(getArguments().getString("title"));
        applyTitle();
        applyRightText();
        applySize();
        applyButtons();
        applyContentView();
        applyTitleVisibility();
    }

    protected void bindViews(View v) {
        this.mainView = (ViewGroup) v.findViewById(R.id.main_dialog_view);

        this.titleLayout = (ViewGroup) v.findViewById(R.id.title_layout);
        this.contentContainer = (ViewGroup) v.findViewById(R.id.custom_view);

        this.titleLeftIcon = (ImageView) v.findViewById(R.id.title_left_icon);
        this.titleLeftText = (TextView) v.findViewById(R.id.title_left_text);
        this.titleIcon = (ImageView) v.findViewById(R.id.title_icon);
        this.titleText = (TextView) v.findViewById(R.id.title_text);
        this.titleRightIcon = (ImageView) v.findViewById(R.id.title_right_icon);
        // The two title-right views and both buttons report to onClick, which tells them apart by
        // view id.
        this.titleRightIcon.setOnClickListener(this);
        this.titleRightText = (TextView) v.findViewById(R.id.title_right_text);
        this.titleRightText.setOnClickListener(this);

        this.bottomLayout = (ViewGroup) v.findViewById(R.id.bottom_layout);
        this.cancelButton = (Button) v.findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
        this.okButton = (Button) v.findViewById(R.id.ok);
        this.okButton.setOnClickListener(this);
    }


    /**
     * Color.TRANSPARENT is 0, so applyTitle leaves the title color as the layout sets it. A
     * tipsResId of 0 hides the tips line instead of showing empty text.
     */
    public void showDeleteDialog(Context ctx, String titleText, int titleIconResId, int tipsResId) {
        setTitleInfo(titleText, Color.TRANSPARENT, titleIconResId);
        // Inflated with no parent, so the view has no layout params and applyContentView adds it
        // with the container's default params.
        View view = LayoutInflater.from(ctx).inflate(R.layout.delete_dialog, null);
        TextView tipsView = (TextView) view.findViewById(R.id.confirm_delete_tips);
        if (tipsResId != 0) {
            tipsView.setText(tipsResId);
        } else {
            tipsView.setVisibility(View.GONE);
        }
        setContentView(view);
    }

    public void showItemList(Context ctx, String[] items,
                             DialogFragmentClickListener listener) {
        // Built with the given context because this can run before the fragment is attached; it
        // appears only once applyContentView adds it.
        ListView listView = new ListView(ctx);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A cache color hint of 0 is transparent, so the list draws no solid color behind rows
        // while scrolling.
        listView.setCacheColorHint(0);

        listView.setDivider(new ColorDrawable(ctx.getResources().getColor(R.color.horizontal_separator_line_color)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(this);
        setItemClickListener(listener);

        ListAdapter adapter = new ArrayAdapter<String>(ctx, R.layout.simple_list_item_1, R.id.text_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The selector background is set again on every row, recycled rows included.
                view.setBackgroundResource(R.drawable.list_item_selector);
                return view;
            }
        };
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    public void showMapList(Context ctx, List<Map<String, Object>> items,
                            DialogFragmentClickListener listener) {
        ListView listView = new ListView(ctx);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setCacheColorHint(0);

        listView.setDivider(new ColorDrawable(ctx.getResources().getColor(R.color.horizontal_separator_line_color)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(this);
        setItemClickListener(listener);

        // Each map supplies an "icon" drawable id and a "data" text, bound to icon_2 and text_2.
        ListAdapter adapter = new SimpleAdapter(ctx, items, R.layout.simple_list_item_2,
                new String[]{"icon", "data"}, new int[]{R.id.icon_2, R.id.text_2}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setBackgroundResource(R.drawable.list_item_selector);
                ImageView icon = (ImageView) view.findViewById(R.id.icon_2);
                Map<String, Object> item = (Map<String, Object>) getItem(position);
                // Every map needs an Integer under "icon", because a missing value makes the
                // unboxing throw. An id of 0 hides the icon view.
                if (((Integer) item.get("icon")).intValue() == 0) {
                    icon.setVisibility(View.GONE);
                }
                return view;
            }
        };
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    public <T> void showMultiChoiceList(Context ctx, List<Integer> selectedPosition, ArrayAdapter<T> adapter,
                                        DialogFragmentClickListener listener) {
        setItemClickListener(listener);
        ListView listView = new ListView(ctx);
        listView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setCacheColorHint(0);

        listView.setDivider(new ColorDrawable(ctx.getResources().getColor(R.color.horizontal_separator_line_color)));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        setContentView(listView);
        // Positions are checked after setAdapter, because setItemChecked marks positions of the
        // current adapter.
        if (selectedPosition != null) {
            for (int index = 0; index < selectedPosition.size(); index++) {
                listView.setItemChecked(selectedPosition.get(index), true);
            }
            // The height cap applies only when selectedPosition is non-null and there are more
            // than 5 rows. With a 1920 px screen it gives 1920 / 3 × 2 = 1280 px; because the
            // division comes first, 1000 px gives 333 × 2 = 666 px.
            if (adapter.getCount() > 5) {
                dialogHeight = AndroidUtils.getScreenHeight() / 3 * 2;
            }
        }
    }

    protected void setTitleLeftText(String text) {
        // Writes straight to the view, so it works only after bindViews; a null text leaves the
        // layout's text.
        if (text != null) {
            titleLeftText.setText(text);
        }
    }

    public void setTitleInfo(String title, int titleColor, int titleIconRes) {
        this.title = title;
        this.titleColor = titleColor;
        this.titleIconRes = titleIconRes;
    }

    protected void applyTitle() {
        // Empty text and a zero color or icon keep whatever the layout already shows.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (titleColor != 0) {
            titleText.setTextColor(titleColor);
        }
        if (titleIconRes != 0) {
            titleIcon.setImageResource(titleIconRes);
        }
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    protected void applyRightText() {
        if (!TextUtils.isEmpty(rightText)) {
            titleRightText.setText(rightText);
        }
    }

    /**
     * Takes a View visibility constant, applied to the whole title bar.
     */
    public void setTitleVisibility(int visibility) {
        this.titleVisibility = visibility;
    }

    protected void applyTitleVisibility() {
        titleLayout.setVisibility(titleVisibility);
    }

    public void setDialogWidthMargin(float margin) {
        // The margin is cast to whole dp before conversion, so 16.7 counts as 16, and it is taken
        // off both sides of the screen width.
        dialogWidth = AndroidUtils.getScreenWidth() - AndroidUtils.dpToPx((int) margin) * 2;
    }

    public void setDialogHeight(int height) {
        dialogHeight = height;
    }

    /**
     * Only nonzero sizes are written to the window attributes, so setDialogHeight(0) cannot remove
     * a height.
     */
    protected void applySize() {
        if (dialogWidth != 0) {
            getDialog().getWindow().getAttributes().width = dialogWidth;
        }
        if (dialogHeight != 0) {
            getDialog().getWindow().getAttributes().height = dialogHeight;
        }
    }

    public void setContentView(View v) {
        setContentView(v, null);
    }

    /**
     * A null layoutParams makes applyContentView add the view with the container's defaults.
     */
    public void setContentView(View v, android.view.ViewGroup.LayoutParams layoutParams) {
        this.contentView = v;
        this.contentLayoutParams = layoutParams;
    }

    protected void applyContentView() {
        if (this.contentView != null) {
            if (this.contentLayoutParams != null) {
                contentContainer.addView(contentView, contentLayoutParams);
            } else {
                contentContainer.addView(contentView);
            }
        }
    }

    /**
     * A null or empty text hides that button; when both are empty, the content gets no bottom
     * padding.
     */
    public void setButtons(String okText, DialogFragmentClickListener okListener,
                           String cancelText, DialogFragmentClickListener cancelListener) {
        this.okText = okText;
        this.cancelText = cancelText;
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    protected void applyButtons() {
        boolean buttonShown = false;
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
            buttonShown = true;
        } else {
            okButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            buttonShown = true;
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        if (buttonShown) {
            // measure(0, 0) passes UNSPECIFIED specs, which gives the bar's natural height before
            // layout. That height becomes the content's bottom padding, so a 48 px bar pads the
            // content by 48 px.
            bottomLayout.measure(0, 0);
            int height = bottomLayout.getMeasuredHeight();
            contentContainer.setPadding(0, 0, 0, height);
        }
    }

    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both click handlers close the dialog with cancel(), which leads here, so the dismiss
        // listener hears those closes.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_icon:
                // Because every path except OK resets dismissOnClick to true,
                // setDismissOnClick(false) keeps the dialog open only on OK, and only until
                // another of these views is clicked.
                dismissOnClick = true;
                if (titleRightIconListener != null) {
                    titleRightIconListener.onClick(this, -1);
                }
                break;
            case R.id.title_right_text:
                dismissOnClick = true;
                if (titleRightTextListener != null) {
                    titleRightTextListener.onClick(this, -1);
                }
                break;
            case R.id.cancel:
                dismissOnClick = true;
                if (cancelListener != null) {
                    cancelListener.onClick(this, 1);
                }
                break;
            case R.id.ok:
                if (okListener != null) {
                    okListener.onClick(this, 0);
                }
                break;
            default:
                break;
        }
        // The check runs after the listener call, so an OK listener that calls
        // setDismissOnClick(false) keeps the dialog open after that click.
        if (dismissOnClick) {
            getDialog().cancel();
        }
    }

    /**
     * The listener gets the list position, and the dialog closes after every item click, but only
     * when a listener is set. A multiple-choice list stays open for more picks.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onClick(this, position);
            if (((ListView) adapterView).getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
                getDialog().cancel();
            }
        }
    }

    public void setItemClickListener(DialogFragmentClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setTitleRightListener(DialogFragmentClickListener titleRightTextListener) {
        this.titleRightTextListener = titleRightTextListener;
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }
}
