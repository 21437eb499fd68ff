/*
 * A full-screen dialog fragment showing one image given by a drawable resource id. Tapping the
 * image closes it, and so do an outside touch or the back key. The id travels in the fragment
 * arguments from newInstance. It is applied in onActivityCreated, after onCreateView has found the
 * image view and the base class has run applyDialogLayout.
 */
package com.ralrebex.mikecrm.view;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrebex.mikecrm.R;

public class GuideView extends BaseExpandDialogFragment implements View.OnClickListener {
    
    protected ImageView guideImage;

    
    public static GuideView newInstance(int resId) {
        GuideView guideView = new GuideView();
        Bundle args = new Bundle();
        args.putInt("res_id", resId);
        guideView.setArguments(args);
        return guideView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.guide_overlay, container, false);
        initViews(root);
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    
        // getInt returns 0 when the key is missing, and setGuideResource then keeps the layout's
        // own background.
        int resId = getArguments().getInt("res_id");
        setGuideResource(resId);
    }
    
    @Override
    protected void applyDialogLayout() {
        super.applyDialogLayout();
        getDialog().getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().getAttributes().gravity = Gravity.CENTER;

        // Remove the dim behind the dialog.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
    }
    
    protected void initViews(View root) {
        guideImage = (ImageView) root.findViewById(R.id.guide_view);
        guideImage.setOnClickListener(this);
    }
    
    public void setGuideResource(int resId) {
        if (resId != 0) {
            guideImage.setBackgroundResource(resId);
        }
    }
    
    @Override
    public void onClick(View v) {
        // dismiss rather than cancel, so no cancel listener runs on an image tap.
        dismiss();
    }
}
