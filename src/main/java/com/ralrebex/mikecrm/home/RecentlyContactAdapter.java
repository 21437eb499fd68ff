/*
 * Shows recent contact events as a list and opens a detail screen for a chosen row; each event is
 * a map of strings. The base adapter is given createHolder, bindView and bindItem: bindView stores
 * a row's views in a RecentlyContactViewHolder, and bindItem fills them for one position. The
 * map's info_type chooses the icon, the brief text and whether the content line shows. bindItem
 * also gives the row a RecentlyContactClickListener built with this adapter, the position and the
 * type. openDetail starts FeedbackDetailActivity for feedback rows and ContactDetailActivity for
 * all others.
 */
package com.ralrebex.mikecrm.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.FeedbackNews;
import com.ralrebex.mikecrm.home.contact.ContactDetailActivity;
import com.ralrebex.mikecrm.home.form.FeedbackDetailActivity;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentlyContactAdapter extends BaseExpandAdapter<Map<String, String>>{
	
	public RecentlyContactAdapter(Context context, int layoutId,
			List<Map<String, String>> listItems) {
		super(context, layoutId, listItems);
	}

	@Override
	public Object createHolder() {
		return new RecentlyContactViewHolder(this);
	}
	
	/**
	 * Stores each row view in the holder; bindItem reads only these fields, so every view it
	 * touches must be found here.
	 */
	@Override
	public void bindView(Object holderObj, View convertView) {
		((RecentlyContactViewHolder)holderObj).title      = (TextView) convertView.findViewById(R.id.recently_contact_name);
		((RecentlyContactViewHolder)holderObj).subtitle   = (TextView) convertView.findViewById(R.id.recently_contact_company);
		((RecentlyContactViewHolder)holderObj).typeIcon   = (ImageView) convertView.findViewById(R.id.recently_contact_type_icon);
		((RecentlyContactViewHolder)holderObj).brief      = (TextView) convertView.findViewById(R.id.recently_contact_brief);
		((RecentlyContactViewHolder)holderObj).time       = (TextView) convertView.findViewById(R.id.recently_contact_time);
		((RecentlyContactViewHolder)holderObj).userName   = (TextView) convertView.findViewById(R.id.recently_contact_name_left);
		((RecentlyContactViewHolder)holderObj).content    = (TextView) convertView.findViewById(R.id.recently_contact_content);
		((RecentlyContactViewHolder)holderObj).formTitle  = (TextView) convertView.findViewById(R.id.recently_contact_form_title);
		((RecentlyContactViewHolder)holderObj).detailLayout = (ViewGroup) convertView.findViewById(R.id.info_type_detail_layout);
	}

	@Override
	public void bindItem(Object holderObj, final int position) {

		// Each item needs info_type, because the branches below call equals on it and a null would
		// throw.
		String infoType = items.get(position).get("info_type");
		((RecentlyContactViewHolder)holderObj).detailLayout.setOnClickListener(
				new RecentlyContactClickListener(this, position, infoType));

		((RecentlyContactViewHolder)holderObj).title.setText(items.get(position).get("title"));

		// An empty or missing sub_title hides the line with GONE, so it takes no space in the row.
		if(!TextUtils.isEmpty(items.get(position).get("sub_title"))){
			((RecentlyContactViewHolder)holderObj).subtitle.setVisibility(View.VISIBLE);
			((RecentlyContactViewHolder)holderObj).subtitle.setText(items.get(position).get("sub_title"));
		}else{
			((RecentlyContactViewHolder)holderObj).subtitle.setVisibility(View.GONE);
		}
		
		((RecentlyContactViewHolder)holderObj).time.setText(items.get(position).get("display_time"));
		
		
		// user_name uses INVISIBLE rather than GONE, so the view keeps its space even when empty.
		if(!TextUtils.isEmpty(items.get(position).get("user_name"))){
			((RecentlyContactViewHolder)holderObj).userName.setVisibility(View.VISIBLE);
			((RecentlyContactViewHolder)holderObj).userName.setText(items.get(position).get("user_name"));
		}else{
			((RecentlyContactViewHolder)holderObj).userName.setVisibility(View.INVISIBLE);
		}
		// content_title follows the same rule as sub_title: empty means GONE.
		if(!TextUtils.isEmpty(items.get(position).get("content_title"))){
			((RecentlyContactViewHolder)holderObj).formTitle.setVisibility(View.VISIBLE);
			((RecentlyContactViewHolder)holderObj).formTitle.setText(items.get(position).get("content_title"));
		}else{
			((RecentlyContactViewHolder)holderObj).formTitle.setVisibility(View.GONE);
		}
		
		// An info_type that matches none of these branches leaves icon, brief and content as they
		// were before this call.
		if(infoType.equals("note")){
			((RecentlyContactViewHolder)holderObj).content.setVisibility(View.GONE);
			((RecentlyContactViewHolder)holderObj).typeIcon.setImageResource(R.drawable.new_note_icon);
			((RecentlyContactViewHolder)holderObj).brief.setText(R.string.add_note);
		}else if(infoType.equals("sms")){
			((RecentlyContactViewHolder)holderObj).content.setVisibility(View.GONE);
			((RecentlyContactViewHolder)holderObj).typeIcon.setImageResource(R.drawable.sms_icon);
			// Only info_subtype "rev" shows the incoming text; a missing key or any other value
			// shows outgoing.
			if(items.get(position).containsKey("info_subtype") && items.get(position).get("info_subtype").equals("rev")){
				((RecentlyContactViewHolder)holderObj).brief.setText(R.string.sms_in);
			}else{
				((RecentlyContactViewHolder)holderObj).brief.setText(R.string.sms_out);
			}
		}else if(infoType.equals("feedback")){
			((RecentlyContactViewHolder)holderObj).brief.setText(R.string.form_feedback);
			((RecentlyContactViewHolder)holderObj).userName.setText("");
			((RecentlyContactViewHolder)holderObj).typeIcon.setImageResource(R.drawable.feedback_new_icon);
			
			// Feedback rows blank the user name set above and show content_description only when
			// it is non-empty.
			if(!TextUtils.isEmpty(items.get(position).get("content_description"))){
				((RecentlyContactViewHolder)holderObj).content.setVisibility(View.VISIBLE);
				((RecentlyContactViewHolder)holderObj).content.setText(items.get(position).get("content_description"));
			}else{
				((RecentlyContactViewHolder)holderObj).content.setVisibility(View.GONE);
			}
		}else if(infoType.equals("call") || infoType.equals("answer")){
			((RecentlyContactViewHolder)holderObj).content.setVisibility(View.GONE);
			// "call" gets the outgoing icon and text, "answer" the incoming ones.
			if(infoType.equals("call")){
				((RecentlyContactViewHolder)holderObj).typeIcon.setImageResource(R.drawable.call_out_icon);
				((RecentlyContactViewHolder)holderObj).brief.setText(R.string.call_out);
			}else{
				((RecentlyContactViewHolder)holderObj).typeIcon.setImageResource(R.drawable.call_in_icon);
				((RecentlyContactViewHolder)holderObj).brief.setText(R.string.call_in);
			}
		}
		
	}
	
	/**
	 * Feedback rows build the detail data from the row map itself; every other type opens the
	 * contact screen by contact_id.
	 */
	public void openDetail(int position,String infoType) {
		if(infoType.equals("feedback")){
			FeedbackNews feedbackNews = new FeedbackNews();
			feedbackNews.setId(items.get(position).get("feedback_id"));
			// Boolean.valueOf(String) is true only for "true", ignoring case, so a missing or
			// other value reads as false.
			feedbackNews.setMark(Boolean.valueOf(items.get(position).get("is_mark")));
			feedbackNews.setNo(items.get(position).get("brief_number"));
			feedbackNews.setPending(Boolean.valueOf(items.get(position).get("is_pending")));
			feedbackNews.setRead(Boolean.valueOf(items.get(position).get("is_read")));
			feedbackNews.setTime(items.get(position).get("time"));
			// The list holds just this one entry, which is why feedback_position is 0.
			List<FeedbackNews> recentlyFeedback = new ArrayList<FeedbackNews>();
			recentlyFeedback.add(feedbackNews);
			
			Intent intent = new Intent(context, FeedbackDetailActivity.class);
			intent.putParcelableArrayListExtra("feedback_data",(ArrayList<FeedbackNews>) recentlyFeedback);
			intent.putExtra("feedback_position", 0);
			intent.putExtra("feedback_id", items.get(position).get("feedback_id"));
			intent.putExtra("get_feedback", true);
			intent.putExtra("form_id", items.get(position).get("form_id"));
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context, ContactDetailActivity.class);
			intent.putExtra("mike_contact_id", items.get(position).get("contact_id"));
			context.startActivity(intent);
		}
	}
	
}
