/*
 * Binds each FormNews in the home list to a row showing its name, title, visit and feedback
 * counts, an unread badge and pin and track icons, and turns row actions into server requests. Row
 * buttons get a FormItemClickListener carrying the row position. The menu built by showItemMenu
 * dispatches to the preview, delete, rename, pin and track methods. Each of those methods queues a
 * FormRequest through RequestManager with a FormRequestCallback tagged by an operation number and
 * the position. The on*Result methods apply a successful reply to the shared items list and
 * refresh the view; the numbers passed in the requests match the type values they test.
 */
package com.ralrebex.mikecrm.home.form;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.FormNews;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.DialogFragmentClickListener;
import com.ralrebex.mikecrm.view.NormalDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FormAdapter extends BaseExpandAdapter<FormNews> {
	
	private final int firstViewType = 0;
	
	private final int secondViewType = 1;
	
	private final int thirdViewType = 2;
	
	private final int fourthViewType = 3;
	
	private final int fifthViewType = 0;
	
	private final int sixthViewType = 1;
	
	private final int seventhViewType = 2;
	
	private final int eighthViewType = 3;
	
	public FormAdapter(Context context, int layoutId, List<FormNews> forms) {
		super(context, layoutId, forms);
	}

	@Override
	public Object createHolder() {
		return new FormViewHolder(this);
	}

	/**
	 * Looks up the row views once per inflated layout and stores them on the holder, and bindItem
	 * relies on every one of these fields being set. The name view is marked selected, which a
	 * TextView with marquee ellipsizing needs before it scrolls.
	 */
	@Override
	public void bindView(Object holder, View layout) {
		((FormViewHolder)holder).moreButton = (ImageButton)layout.findViewById(R.id.setting_btn);
		((FormViewHolder)holder).nameText = (TextView)layout.findViewById(R.id.form_name);
		((FormViewHolder)holder).titleText = (TextView)layout.findViewById(R.id.form_title);
		((FormViewHolder)holder).nameText.setSelected(true);
		((FormViewHolder)holder).visitCountText = (TextView)layout.findViewById(R.id.visitor_number);
		((FormViewHolder)holder).feedbackCountText = (TextView)layout.findViewById(R.id.feedback_number);
        ((FormViewHolder)holder).unreadText = (TextView)layout.findViewById(R.id.latest_number);
        ((FormViewHolder)holder).topIcon = (ImageView)layout.findViewById(R.id.top_icon);
        ((FormViewHolder)holder).trackIcon = (ImageView)layout.findViewById(R.id.track_icon);
	}

	/**
	 * New listeners are created on every bind, so a recycled row reports the position it currently
	 * shows rather than the one it was first bound to.
	 */
	@Override
	public void bindItem(Object holder, int position) {
		((FormViewHolder)holder).moreButton.setOnClickListener(new FormItemClickListener(this, position));
		((FormViewHolder)holder).topIcon.setOnClickListener(new FormItemClickListener(this, position));
		((FormViewHolder)holder).trackIcon.setOnClickListener(new FormItemClickListener(this, position));
		((FormViewHolder)holder).nameText.setText(items.get(position).getName());
		((FormViewHolder)holder).titleText.setText(items.get(position).getFormTitle());
		((FormViewHolder)holder).visitCountText.setText(String.format(context.getString(R.string.visit_count), items.get(position).getVisitCount()));
		((FormViewHolder)holder).feedbackCountText.setText(String.format(context.getString(R.string.feedback_count), items.get(position).getFbNum()));
		// Unread count is total feedback minus feedback read; for example, a total of 12 with 9
		// read gives a badge of 3.
		int unreadCount = Integer.valueOf(items.get(position).getFbTotal()) - Integer.valueOf(items.get(position).getNumRead());
		// Zero or negative hides the badge. INVISIBLE rather than GONE keeps its space, so the row
		// layout does not shift.
		if(unreadCount <= 0) {
			((FormViewHolder)holder).unreadText.setVisibility(View.INVISIBLE);
		}else {
			((FormViewHolder)holder).unreadText.setVisibility(View.VISIBLE);
			((FormViewHolder)holder).unreadText.setText(String.valueOf(unreadCount));
		}
		//位置显示什么颜色的图片由表单状态确定
        if(items.get(position).getIsTop().equals("0")) {
			((FormViewHolder)holder).topIcon.setImageResource(R.drawable.top_form_cancel_btn_selector);
        }else {
			((FormViewHolder)holder).topIcon.setImageResource(R.drawable.top_form_btn_selector);
        }
        //位置是否显示追踪
		if(items.get(position).getAppTrack().equals("true")) {
			((FormViewHolder)holder).trackIcon.setImageResource(R.drawable.track_form_btn_selector);
		}else {
			((FormViewHolder)holder).trackIcon.setImageResource(R.drawable.track_form_cancel_btn_selector);
		}
	}
	
	/**
	 * 打开表单内容预览
	 * @param position 当前浏览的表单所处下标
	 */
	public void openFormContent(int position) {
		Intent intent = new Intent(context, FormContentActivity.class);
		intent.putExtra("form_position", position);
		// The cast requires items to be an ArrayList of Parcelable FormNews at runtime, otherwise
		// it throws ClassCastException; the whole list is passed so the preview can page between
		// forms.
		intent.putParcelableArrayListExtra("form_data", (ArrayList<? extends Parcelable>)items);
		context.startActivity(intent);
	}
	
	/**
	 * 弹出表单操作菜单
	 * @param position 当前操作的表单所处下标
	 */
	public void showItemMenu(final int position) {
        NormalDialogFragment f = NormalDialogFragment.newInstance(null);
        // Each entry is a map with the label under data and a drawable id under icon; the last two
        // entries are toggles whose label and icon reflect the form's current state.
        List<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
        Map<String, Object> menuItem1 = new HashMap<String, Object>();
        menuItem1.put("data", context.getString(R.string.preview));
        menuItem1.put("icon", R.drawable.view_form_icon);
        menuItems.add(menuItem1);
        Map<String, Object> menuItem2 = new HashMap<String, Object>();
        menuItem2.put("data", context.getString(R.string.delete));
        menuItem2.put("icon", R.drawable.feedback_delete_icon);
        menuItems.add(menuItem2);
        Map<String, Object> menuItem3 = new HashMap<String, Object>();
        menuItem3.put("data", context.getString(R.string.rename));
        menuItem3.put("icon", R.drawable.form_rename_icon);
        menuItems.add(menuItem3);
        Map<String, Object> menuItem4 = new HashMap<String, Object>();
        // isTop "0" means not pinned, so the entry offers pinning; any other value offers
        // unpinning.
        if(items.get(position).getIsTop().equals("0")) {
            menuItem4.put("data", context.getString(R.string.top_operation));
            menuItem4.put("icon", R.drawable.top_form_operation_icon);
        }else {
            menuItem4.put("data", context.getString(R.string.cancel_top_operation));
            menuItem4.put("icon", R.drawable.top_form_operation_cancel_icon);
        }
        menuItems.add(menuItem4);
        Map<String, Object> menuItem5 = new HashMap<String, Object>();
        // Only the exact string "true" counts as tracked; any other value offers to follow.
        if(items.get(position).getAppTrack().equals("true")) {
        	menuItem5.put("data", context.getString(R.string.cancel_follow_form_feedback));
        	menuItem5.put("icon", R.drawable.track_form_operation_cancel_icon);
        }else {
        	menuItem5.put("data", context.getString(R.string.follow_form_feedback));
        	menuItem5.put("icon", R.drawable.track_form_operation_icon);
        }
        menuItems.add(menuItem5);
        
        // The click index follows the insertion order of menuItems above: 0 preview, 1 delete, 2
        // rename, 3 pin toggle, and anything else is the track toggle. Reordering the list means
        // updating these branches.
        f.showMapList(context, menuItems, new DialogFragmentClickListener() {
        	@Override
			public void onClick(NormalDialogFragment f, int which) {
                if(which == 0) {  //预览事件
                	openFormContent(position);
                }else if(which == 1) {  //删除逻辑
                	confirmDeleteForm(items.get(position).getName(), position);
                }else if(which == 2) {  //修改表单名称
                	showRenameDialog(items.get(position).getName(), position);
                }else if(which == 3) {
                	// Pin state is read again at click time, so the action flips whatever state
                	// the form has when tapped.
                	if(items.get(position).getIsTop().equals("0")) {
                    	setFormTop(true, position);
                	}else {
                		setFormTop(false, position);
                	}
                }else {
                	// The current appTrack string is passed on, and setFormTrack picks the add or
                	// remove endpoint from it.
                	setFormTrack(items.get(position).getAppTrack(), position);
                }
			}
        });
        f.setTitleInfo(items.get(position).getName(), context.getResources().getColor(R.color.text_highlight_color), 0);
        // Casting context to HomeActivity requires the adapter to be built with that activity; any
        // other context throws ClassCastException here.
        f.show(((HomeActivity)context).getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * 变更指定表单置顶状态
	 * @param flag 表单需要被置顶为true，取消置顶为false
	 * @param position 需要操作的表单所处下标
	 */
	public void setFormTop(boolean flag, int position) {
		FormRequest request;
		// Body names the form by FRID and the field ISTOP. VALUE 1 pins and 0 unpins, and the
		// callback's third argument (0 pin, 1 unpin) is the type onTopResult tests.
		Map<String, String> param = new HashMap<String, String>();
		param.put("FRID", items.get(position).getId());
		param.put("FIELD", "ISTOP");
		if(flag) {  //设置置顶为1
			param.put("VALUE", "1");
			request = new FormRequest("handleAlterForm.php", JsonUtils.toJson(param), 
					new FormRequestCallback(this, 2, 0, position), context);
		}else {  //设置取消置顶为0
			param.put("VALUE", "0");
			request = new FormRequest("handleAlterForm.php", JsonUtils.toJson(param), 
					new FormRequestCallback(this, 2, 1, position), context);
		}
		// Only queues the request; the local isTop value is not changed here.
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * 修改表单是否追踪新反馈消息
	 * @param flag 为true时操作为取消追踪，false时操作为设置反馈行为追踪
	 * @param position 需要操作的表单所处下标
	 */
	public void setFormTrack(String flag, int position) {
		FormRequest request;
		Map<String, String> param = new HashMap<String, String>();
		param.put("FRID", items.get(position).getId());
		// flag is the form's current state, not the wanted one: "true" removes the form from the
		// mobile push list, anything else adds it, and a null flag throws NullPointerException.
		// The callback's third argument, 2 or 3, matches the type onTrackResult treats as follow
		// or unfollow.
		if(flag.equals("true")) {  //追踪为true时进行取消追踪操作
			request = new FormRequest("handleRemoveMobilePushListFeedbackNotice.php", JsonUtils.toJson(param), 
					new FormRequestCallback(this, 3, 3, position), context);
        }else {
			request = new FormRequest("handleAddMobilePushListFeedbackNotice.php", JsonUtils.toJson(param), 
					new FormRequestCallback(this, 3, 2, position), context);
        }
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * 确认是否删除表单
	 * @param formName 即将被删除的表单名称
	 * @param position 需要确认删除的表单所处下标
	 */
	public void confirmDeleteForm(String formName, final int position) {
        final NormalDialogFragment f = NormalDialogFragment.newInstance(null);
        f.showDeleteDialog(context, formName, 0, 0);
        // Nothing is sent until the delete button is pressed; cancel has no listener.
        f.setButtons(context.getString(R.string.delete), new DialogFragmentClickListener() {
			@Override
			public void onClick(NormalDialogFragment f, int which) {
            	Map<String, String> param = new HashMap<String, String>();
        		// The id is read when the button is pressed, using the position captured when the
        		// dialog opened.
        		param.put("FRID", items.get(position).getId());
    			FormRequest request = new FormRequest("handleRemoveForm.php", JsonUtils.toJson(param), 
    					new FormRequestCallback(FormAdapter.this, 0, -1, position), context);
    			RequestManager.getInstance().addRequest(request);
			}
        }, context.getString(R.string.cancel), null);
        f.show(((HomeActivity)context).getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * 弹框编辑表单名称
	 * @param inputValue 原表单名称
	 * @param position 需要操作的表单所处下标
	 */
	public void showRenameDialog(final String inputValue, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog_1, null);
		final EditText editText = (EditText)view.findViewById(R.id.edit_value);
		// The edit field starts with the current name, so saving it unchanged is caught below.
		editText.setText(inputValue);
		final NormalDialogFragment f = NormalDialogFragment.newInstance(context.getString(R.string.edit_info));
		f.setContentView(view);
        f.setButtons(context.getString(R.string.save), new DialogFragmentClickListener() {
			@Override
			public void onClick(NormalDialogFragment f, int which) {
				String value = editText.getText().toString().trim();
				// A value that is blank after trimming, or equal to the old name, sends no
				// request.
				if(TextUtils.isEmpty(value) || inputValue.equals(value)) {
					return;
				}
            	Map<String, String> param = new HashMap<String, String>();
        		param.put("FRID", items.get(position).getId());
        		param.put("FIELD", "NAME");
                param.put("VALUE", value);
    			FormRequest request = new FormRequest("handleAlterForm.php", JsonUtils.toJson(param), 
    					new FormRequestCallback(FormAdapter.this, 1, value, position), context);
    			RequestManager.getInstance().addRequest(request);
			}
        }, context.getString(R.string.cancel), null);
		f.show(((HomeActivity)context).getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * 接收修改表单置顶状态的操作结果
	 * @param result 请求返回结果
	 * @param type 为0时则为设置置顶，1为取消置顶
	 * @param position 本次操作所针对的表单下标
	 * @throws JSONException 解析数据异常
	 */
	public void onTopResult(JSONObject result, int type, int position) throws JSONException {
		// A null result or a false flag leaves items untouched, and a reply without flag makes
		// getBoolean throw JSONException to the caller. For example, type 0 with flag true sets
		// isTop to "1", so bindItem shows the pinned icon and showItemMenu offers unpinning.
		if(result != null && result.getBoolean("flag")) {
			if(type == 0) {  //标记为置顶
				items.get(position).setIsTop("1");
				ToastUtils.showToast(context.getString(R.string.top_form_tips));
			}else {  //标记为取消置顶
				items.get(position).setIsTop("0");
				ToastUtils.showToast(context.getString(R.string.cancel_top_form_tips));
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 接收删除表单操作的结果
	 * @param result 请求返回的结果
	 * @param position 本次操作的表单所处下标
	 * @throws JSONException 解析数据异常
	 */
	public void onRemoveResult(JSONObject result, int position) throws JSONException {
		if(result != null && result.getBoolean("flag")) {
			ToastUtils.showToast(context.getString(R.string.remove_form_tips));
			// Removing shifts every later form down by one index.
			items.remove(position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 接收修改表单名称的结果
	 * @param result 请求返回的结果
	 * @param name 修改后的名称
	 * @param position 本次操作的表单所处下标
	 * @throws JSONException 解析数据异常
	 */
	public void onRenameResult(JSONObject result, String name, int position) throws JSONException {
		if(result != null && result.getBoolean("flag")) {
			ToastUtils.showToast(context.getString(R.string.rename_form_tips));
			// Name is replaced only on success, with the trimmed value that was sent.
			items.get(position).setName(name);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * 接收发布反馈推送列表操作结果
	 * @param result 请求返回的结果
	 * @param type 2发布反馈追踪 其他为取消反馈追踪
	 * @param position 本次操作的表单所处下标
	 * @throws JSONException 解析返回数据异常
	 */
	public void onTrackResult(JSONObject result, int type, int position) throws JSONException {
		if(result != null && result.getBoolean("flag")) {
			// Type 2 comes from the add request and sets appTrack "true"; type 3, or any other
			// value, sets "false".
			if(type == 2) {
				items.get(position).setAppTrack("true");
				ToastUtils.showToast(context.getString(R.string.follow_form_feedback_tips));
			}else {
				items.get(position).setAppTrack("false");
				ToastUtils.showToast(context.getString(R.string.cancel_follow_form_feedback_tips));
			}
			notifyDataSetChanged();
		}
	}

}
