/*
 * Shows a progress dialog whose message comes from a string resource id carried in the fragment
 * arguments. showDialog builds the dialog with newInstance, shows it under the tag "dialog" and
 * returns it so the caller can close it later. onActivityCreated sets the message once the view is
 * bound, and a touch outside the dialog does not cancel it.
 */
package com.ralrebex.mikecrm.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;

public class ProgressDialogFragment extends BaseExpandDialogFragment {
    private TextView descriptionView; //进度对话框的提示语

    public static ProgressDialogFragment newInstance(int resId) {
        ProgressDialogFragment f = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("res_id", resId);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void applyDialogLayout() {
        super.applyDialogLayout();
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.progress_dialog, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An id of 0 keeps the layout's default text.
        setDescription(getArguments().getInt("res_id"));
    }

    protected void bindViews(View view) {
        descriptionView = (TextView) view.findViewById(R.id.progress_description);
    }

    /**
     * 设置进度对话框的提示语
     *
     * @param str 自定义的提示语
     */
    public void setDescription(String str) {
        // Both setDescription overloads write to the view, so onCreateView must have run first;
        // empty text is ignored.
        if (!TextUtils.isEmpty(str)) {
            descriptionView.setText(str);
        }
    }

    /**
     * 设置进度对话框的提示语
     *
     * @param id 进度对话框的提示语对应的strings.xml中之资源id
     */
    public void setDescription(int id) {
        if (id != 0) {
            descriptionView.setText(id);
        }
    }

    public static ProgressDialogFragment showDialog(FragmentActivity ctx, int resId) {
        ProgressDialogFragment progressDialog = newInstance(resId);
        FragmentManager fragmentManager = ctx.getSupportFragmentManager();
        progressDialog.show(fragmentManager, "dialog");
        return progressDialog;
    }
}
