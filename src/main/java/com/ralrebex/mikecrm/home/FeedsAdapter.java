/*
 * Turns a list of feed entries, each a string map whose "info_type" picks its layout, into
 * expandable-list rows, and sends server requests for the row buttons. bindView finds each row's
 * child views once and keeps them in a holder. bindItem then fills the text, icons and visibility
 * for that row's type and attaches button listeners that carry the row position and type. Marking,
 * deleting and adding a note each build a JSON form from the row's ids and queue a FormRequest
 * with a task holding an action code and the position. The response handlers update the in-memory
 * list, refresh the views and rewrite the first maxCachedCount entries to preferences. setHandler
 * must be called before a delete response arrives, because onDeleteResponse sends a message
 * through the handler.
 */
package com.ralrebex.mikecrm.home;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.DialogFragmentClickListener;
import com.ralrebex.mikecrm.view.NormalDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedsAdapter extends BaseExpandAdapter<Map<String,String>>{
	
	/**
	 * Action codes handed to FeedsAdapterTask with each request. onMarkResponse compares only
	 * against markCode, so any other code it receives is handled as an unmark.
	 */
	private final int markCode = 1;
	private final int unmarkCode = 2;
	private final int noteCode = 3;
	private final int deleteCode = 4;
	
	/**
	 * Set through setHandler. onDeleteResponse sends message 1 on it after a row has been removed.
	 */
	private Handler handler = null;
	/**
	 * Number of leading items mirrored into preferences under "feed_news_items". It stays 0 until
	 * setHandler runs, and while it is 0 the position checks in the response handlers never pass,
	 * so nothing is cached.
	 */
	private int maxCachedCount;

	public FeedsAdapter(Context context, int resId, List<Map<String,String>> items) {
		super(context, resId, items);
	}

	@Override
	public Object createHolder() {
		// The holder gets a reference to this adapter.
		return new FeedsViewHolder(this);
	}

	/**
	 * Looks up every child view once per inflated row and stores it in the holder, so bindItem can
	 * reuse the references without searching the view tree on each bind.
	 */
	@Override
	public void bindView(Object holder, View v) {
		((FeedsViewHolder)holder).typeIcon = (ImageView)v.findViewById(R.id.feeds_type_icon);
		((FeedsViewHolder)holder).title = (TextView)v.findViewById(R.id.feeds_top_left_description);
		((FeedsViewHolder)holder).subTitle = (TextView)v.findViewById(R.id.feeds_top_right_description);
		((FeedsViewHolder)holder).feedbackNo = (TextView)v.findViewById(R.id.feeds_feedback_no);
		((FeedsViewHolder)holder).brief = (TextView)v.findViewById(R.id.feeds_brief);
		((FeedsViewHolder)holder).content = (TextView)v.findViewById(R.id.feeds_content);
		((FeedsViewHolder)holder).contentNote = (TextView)v.findViewById(R.id.feeds_content_note);
		((FeedsViewHolder)holder).time = (TextView)v.findViewById(R.id.feeds_bottom_time);
		((FeedsViewHolder)holder).userName = (TextView)v.findViewById(R.id.feeds_bottom_name);
		((FeedsViewHolder)holder).bottomButton1 = (ImageButton)v.findViewById(R.id.feeds_bottom_btn_1);
		((FeedsViewHolder)holder).bottomButton2 = (ImageButton)v.findViewById(R.id.feeds_bottom_btn_2);
		((FeedsViewHolder)holder).briefLayout = v.findViewById(R.id.feeds_brief_layout);
	}

	@Override
	public void bindItem(Object holder, final int position) {
			// Every row must carry "info_type", because the branches below call equals on it. The
			// listeners are created again on each bind so they hold this row's current position
			// and type, since a recycled row view can show a different item next time.
			final String type = items.get(position).get("info_type");
		 	((FeedsViewHolder)holder).bottomButton1.setOnClickListener(new FeedsButtonListener(FeedsAdapter.this, position, type));
	        ((FeedsViewHolder)holder).bottomButton2.setOnClickListener(new FeedsButtonListener(FeedsAdapter.this, position, type));
	        ((FeedsViewHolder)holder).title.setText(items.get(position).get("title"));
	        ((FeedsViewHolder)holder).time.setText(DateUtils.relativeTimeFromString(items.get(position).get("time")));
	        // INVISIBLE rather than GONE keeps the subtitle's space, so the title does not move
	        // when a row has no subtitle.
	        if (!TextUtils.isEmpty(items.get(position).get("subTitle"))) {
	        	((FeedsViewHolder)holder).subTitle.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).subTitle.setText(items.get(position).get("subTitle"));
	        } else {
	        	((FeedsViewHolder)holder).subTitle.setVisibility(View.INVISIBLE);
	        }
	        // An empty or absent "user_name" hides the name but keeps its space, the same way as
	        // the subtitle.
	        if (!TextUtils.isEmpty(items.get(position).get("user_name"))) {
	        	((FeedsViewHolder)holder).userName.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).userName.setText(items.get(position).get("user_name"));
	        } else {
	        	((FeedsViewHolder)holder).userName.setVisibility(View.INVISIBLE);
	        }
	        
	        // Holders are reused across rows of different types, so each branch sets the
	        // visibility of the views it depends on. A view a branch does not touch keeps whatever
	        // state the last row bound to it left behind. For example, "feedback" and "import"
	        // never set feedbackNo. A type that matches no branch only gets the title, time,
	        // subtitle and user name.
	        if (type.equals("feedback")) {
	        	((FeedsViewHolder)holder).briefLayout.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).bottomButton1.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).bottomButton2.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.feedback_new_icon);
	        	// The content line is shown only when "content_title" holds text; otherwise it is
	        	// removed from the layout with GONE.
	        	if (!TextUtils.isEmpty(items.get(position).get("content_title"))) {
	        		((FeedsViewHolder)holder).content.setVisibility(View.VISIBLE);
	        		((FeedsViewHolder)holder).content.setText(items.get(position).get("content_title"));
	        	} else {
	        		((FeedsViewHolder)holder).content.setVisibility(View.GONE);
	        	}
	        	if (!TextUtils.isEmpty(items.get(position).get("content_description"))) {
	        		((FeedsViewHolder)holder).contentNote.setVisibility(View.VISIBLE);
	        		((FeedsViewHolder)holder).contentNote.setText(items.get(position).get("content_description"));
	        	} else {
	        		((FeedsViewHolder)holder).contentNote.setVisibility(View.GONE);
	        	}
	        	// Only the exact string "true" counts as marked and gives the focused star.
	        	// onMarkResponse writes this same key, so the star changes after the list is
	        	// refreshed.
	        	if (items.get(position).get("is_mark").equals("true")) {
	        		((FeedsViewHolder)holder).bottomButton1.setBackgroundResource(R.drawable.star_tag_btn_focus);
	        	} else {
	        		((FeedsViewHolder)holder).bottomButton1.setBackgroundResource(R.drawable.star_tag_btn);
	        	}
	        	((FeedsViewHolder)holder).bottomButton2.setBackgroundResource(R.drawable.add_note_btn_selector);
	        } else if (type.equals("new")) {
	        	((FeedsViewHolder)holder).briefLayout.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).feedbackNo.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).content.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).contentNote.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).bottomButton1.setVisibility(View.INVISIBLE);
	        	((FeedsViewHolder)holder).bottomButton2.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).bottomButton2.setBackgroundResource(R.drawable.add_note_btn_selector);
	        	((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.new_contact_icon);
	        	((FeedsViewHolder)holder).brief.setText(items.get(position).get("brief_description"));
	        	// Same empty check as for feedback rows, applied after content has already been
	        	// made visible above.
	        	if (!TextUtils.isEmpty(items.get(position).get("content_title"))) { 
	        		((FeedsViewHolder)holder).content.setVisibility(View.VISIBLE);
	        		((FeedsViewHolder)holder).content.setText(items.get(position).get("content_title"));
	        	} else {
	        		((FeedsViewHolder)holder).content.setVisibility(View.GONE);
	        	}
	        } else if (type.equals("import")) {
	        	((FeedsViewHolder)holder).briefLayout.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).contentNote.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).content.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).bottomButton1.setVisibility(View.INVISIBLE);
	        	((FeedsViewHolder)holder).bottomButton2.setVisibility(View.INVISIBLE);
	        	((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.import_contact_icon);
	        } else if (type.equals("feedbackNote")) {
	        	((FeedsViewHolder)holder).briefLayout.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).feedbackNo.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).bottomButton1.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).bottomButton2.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).contentNote.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).feedbackNo.setText("#" + items.get(position).get("brief_number"));
	        	((FeedsViewHolder)holder).brief.setText(items.get(position).get("brief_description"));
	        	// Same mark rule as plain feedback rows. This type also shows "#" followed by
	        	// "brief_number".
	        	if (items.get(position).get("is_mark").equals("true")) {
	        		((FeedsViewHolder)holder).bottomButton1.setBackgroundResource(R.drawable.star_tag_btn_focus);
	        	} else {
	        		((FeedsViewHolder)holder).bottomButton1.setBackgroundResource(R.drawable.star_tag_btn);
	        	}
	        	((FeedsViewHolder)holder).bottomButton2.setBackgroundResource(R.drawable.add_note_btn_selector);
	        	((FeedsViewHolder)holder).content.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).content.setText(items.get(position).get("content_title"));
	        	((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.feedback_new_note_icon);
	        } else if (type.equals("note")) {
	        	((FeedsViewHolder)holder).briefLayout.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).feedbackNo.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).contentNote.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).content.setVisibility(View.GONE);
	        	// The delete button appears only when "is_deletable" is "true". Otherwise it is
	        	// INVISIBLE, so the second button stays in place.
	        	if (items.get(position).get("is_deletable").equals("true")) {
	        		((FeedsViewHolder)holder).bottomButton1.setVisibility(View.VISIBLE);
	        		((FeedsViewHolder)holder).bottomButton1.setBackgroundResource(R.drawable.remove_msg_btn_selector);
	        	} else {
	        		((FeedsViewHolder)holder).bottomButton1.setVisibility(View.INVISIBLE);
	        	}
	        	// For batch notes ("is_batch" is "true") the add-note button is hidden.
	        	if (items.get(position).get("is_batch").equals("true")) {
	        		((FeedsViewHolder)holder).bottomButton2.setVisibility(View.INVISIBLE);
	        	} else {
	        		((FeedsViewHolder)holder).bottomButton2.setVisibility(View.VISIBLE);
	        		((FeedsViewHolder)holder).bottomButton2.setBackgroundResource(R.drawable.add_note_btn_selector);
	        	}
	        	((FeedsViewHolder)holder).brief.setText(items.get(position).get("brief_description"));
	        	((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.new_note_icon);
	        } else if (type.equals("sms") || type.equals("answer") || type.equals("call")) {
	        	((FeedsViewHolder)holder).briefLayout.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).feedbackNo.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).contentNote.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).content.setVisibility(View.GONE);
	        	if (items.get(position).get("is_deletable").equals("true")) {
	        		((FeedsViewHolder)holder).bottomButton1.setVisibility(View.VISIBLE);
	        		((FeedsViewHolder)holder).bottomButton1.setBackgroundResource(R.drawable.remove_msg_btn_selector);
	        	} else {
	        		((FeedsViewHolder)holder).bottomButton1.setVisibility(View.INVISIBLE);
	        	}
	        	((FeedsViewHolder)holder).bottomButton2.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).bottomButton2.setBackgroundResource(R.drawable.add_note_btn_selector);
	        	((FeedsViewHolder)holder).brief.setText(items.get(position).get("brief_description"));
	        	// "sms" and "call" get their own icons. "answer" is the only other type that
	        	// reaches this branch, so it takes the incoming-call icon.
	        	if (type.equals("sms")) {
	        		((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.sms_icon);
	        	} else if (type.equals("call")) {
	        		((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.call_out_icon);
	        	} else {
	        		((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.call_in_icon);
	        	}
	        } else if (type.equals("feedback_batch")) {
	        	((FeedsViewHolder)holder).briefLayout.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).content.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).bottomButton1.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).bottomButton2.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.feedback_new_icon);
	        	((FeedsViewHolder)holder).content.setText(items.get(position).get("content_title"));
	        	if (!TextUtils.isEmpty(items.get(position).get("content_description"))) {
	        		((FeedsViewHolder)holder).contentNote.setVisibility(View.VISIBLE);
	        		((FeedsViewHolder)holder).contentNote.setText(items.get(position).get("content_description"));
	        	} else {
	        		((FeedsViewHolder)holder).contentNote.setVisibility(View.GONE);
	        	}
	        } else if (type.equals("change")) {
	        	((FeedsViewHolder)holder).briefLayout.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).feedbackNo.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).contentNote.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).content.setVisibility(View.VISIBLE);
	        	((FeedsViewHolder)holder).bottomButton1.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).bottomButton2.setVisibility(View.GONE);
	        	((FeedsViewHolder)holder).typeIcon.setImageResource(R.drawable.log_icon);
	        	((FeedsViewHolder)holder).brief.setText(items.get(position).get("brief_description"));
	        	((FeedsViewHolder)holder).content.setText(items.get(position).get("content_title"));
	        }
	}
	
	/**
	 * Feedback types toggle the mark state on the server. For example, with "is_mark" equal to
	 * "true" the code becomes unmarkCode (2) and VALUE "0"; with anything else it becomes markCode
	 * (1) and VALUE "1". Every other type uses the first button as delete, so it opens the delete
	 * confirmation instead.
	 */
	public void onMarkClick(final int position, final String type) {
		Map<String,String> map = new HashMap<String, String>();
		FormRequest request;
		if (type.equals("feedback") || type.equals("feedbackNote")) {
			map.put("FRFBID", items.get(position).get("feedback_id"));
	        int code;
	        if (items.get(position).get("is_mark").equals("true")) {
	        	code = unmarkCode;
	        	map.put("VALUE", "0");
	        } else {
	        	code = markCode;
	        	map.put("VALUE", "1");
	        }
	        // The local mark state is not changed here; onMarkResponse updates it once the server
	        // reports success.
	        request = new FormRequest("handleMarkFormFeedback.php", JsonUtils.toJson(map), 
					new FeedsAdapterTask(this, code, position), context);
	        RequestManager.getInstance().addRequest(request);
		} else {
			showDeleteDialog(position, type);
		}
	}
	
	/**
	 * Nothing is sent until the user confirms. Both paths send the row's "feed_id" with
	 * deleteCode. "note" rows go to the contact-note removal endpoint under CTNID, and every other
	 * type goes to the communication removal endpoint under CTHID.
	 */
	public void showDeleteDialog(final int position, final String type) {
        NormalDialogFragment dialog = NormalDialogFragment.newInstance(null);
        dialog.showDeleteDialog(context, context.getString(R.string.del_feeds_info), 0, 0);
        dialog.setButtons(context.getString(R.string.ok), new DialogFragmentClickListener() {
			@Override
			public void onClick(NormalDialogFragment dialog, int which) {
				FormRequest request;
        		Map<String,String> map = new HashMap<String, String>();
        		if (type.equals("note")) {
        			map.put("CTNID", items.get(position).get("feed_id"));
        			request = new FormRequest("handleRemoveContactNote.php", JsonUtils.toJson(map), 
        					new FeedsAdapterTask(FeedsAdapter.this, deleteCode, position), context);
				} else {
					map.put("CTHID", items.get(position).get("feed_id"));
					request = new FormRequest("handleRemoveContactCommunication.php", JsonUtils.toJson(map), 
        					new FeedsAdapterTask(FeedsAdapter.this, deleteCode, position), context);
				}
        		RequestManager.getInstance().addRequest(request);
			}
		}, context.getString(R.string.cancel), null);
		// The adapter's context must be a HomeActivity, because the cast is needed to reach its
		// support fragment manager.
		dialog.show(((HomeActivity) context).getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Shows a text-entry dialog whose hint and title depend on whether the row is feedback or a
	 * contact item. On OK it passes the trimmed text to submitNote.
	 */
	public void showNoteDialog(final int position, final String type) {
		final View view = LayoutInflater.from(context).inflate(R.layout.edit_dialog_1, null);
	    final EditText input = (EditText)view.findViewById(R.id.edit_value);
	    String title = null;
	    if (type.equals("feedback") || type.equals("feedbackNote")) {
	    	input.setHint(R.string.add_feedback_note);
	    	title = context.getString(R.string.feedback_note);
	    } else {
	    	input.setHint(R.string.add_note);
	    	title = context.getString(R.string.add_note);
	    }
	    NormalDialogFragment dialog = NormalDialogFragment.newInstance(title);
        dialog.setContentView(view);
        dialog.setButtons(context.getString(R.string.ok), new DialogFragmentClickListener() {
			@Override
			public void onClick(NormalDialogFragment dialog, int which) {
        		// Input that is empty after trimming keeps the dialog open and shows a tip. Only
        		// text that is non-empty after trimming is submitted, and only then does the
        		// dialog close on click.
        		String note = input.getText().toString().trim();
        		if (note.length() == 0) {
                	dialog.setDismissOnClick(false);
                	ToastUtils.showToast(R.string.no_content_tips);
                } else {
                	dialog.setDismissOnClick(true);
                	submitNote(note, position, type);
                }
			}
        }, context.getString(R.string.cancel), null);
        dialog.show(((HomeActivity) context).getSupportFragmentManager(), "dialog");			
	}
	
	/**
	 * Contact rows ("new", "note", "call", "answer", "sms") add a contact note under CTID with
	 * TEXT. Feedback rows add a feedback note under FRFBID with VALUE. Both use noteCode.
	 */
	public void submitNote(final String text, final int position, final String type) {
		FormRequest request = null;
		Map<String,String> map = new HashMap<String,String>();
		if (type.equals("new") || type.equals("note") || type.equals("call") || 
				type.equals("answer") || type.equals("sms")) {
			map.put("CTID", items.get(position).get("contact_id"));
			map.put("TEXT", text);
			request = new FormRequest("handleAddContactNote.php", JsonUtils.toJson(map), 
					new FeedsAdapterTask(this, noteCode, position), context);
		} else if (type.equals("feedback") || type.equals("feedbackNote")) {
			map.put("FRFBID", items.get(position).get("feedback_id"));
			map.put("VALUE", text);
			request = new FormRequest("handleNoteFormFeedback.php", JsonUtils.toJson(map), 
					new FeedsAdapterTask(this, noteCode, position), context);
		}
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * Changes the list only when the server returns flag true and the position is not negative.
	 * Setting "is_mark" keeps the next bindItem and the next onMarkClick in line with the server.
	 * A response without "flag" makes getBoolean throw JSONException to the caller.
	 */
	public void onMarkResponse(JSONObject response, int code, int position) throws JSONException {
		if (response != null) {
			// position is -1 when the row is no longer in the list.
			if (response.getBoolean("flag") && position >= 0) {
				if (code == markCode) {
					items.get(position).put("is_mark", "true");
					ToastUtils.showToast(R.string.mark_feedback);
					FeedsAdapter.this.notifyDataSetChanged();
				} else {
					items.get(position).put("is_mark", "false");
					ToastUtils.showToast(R.string.cancel_mark_feedback);
					FeedsAdapter.this.notifyDataSetChanged();
				}
				// Only the first maxCachedCount items are kept in the stored cache
				if (position < maxCachedCount) {
					if (items.size() <= maxCachedCount) {
						PrefsUtils.putList("feed_news_items", items);
					} else {
						PrefsUtils.putList("feed_news_items", items.subList(0, maxCachedCount));
					}
				}
			}
		}
	}
	
	/**
	 * A successful note only shows a toast. No list field records notes, so the row and the cache
	 * are left unchanged.
	 */
	public void onNoteResponse(JSONObject response) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag")) {
				ToastUtils.showToast(R.string.add_note_success_tips);
			}
		}
	}
	
	/**
	 * Removes the row first and then recaches, because removal shifts later rows up into the
	 * cached prefix. For example, with maxCachedCount 20 and 21 items, deleting position 3 leaves
	 * 20 items, and the whole list is stored.
	 */
	public void onDeleteResponse(JSONObject response, int position) throws JSONException {
		if (response != null) {
			if (response.getBoolean("flag") && position >= 0) {
				items.remove(position);
				if (position < maxCachedCount) {
					if (items.size() <= maxCachedCount) {
						PrefsUtils.putList("feed_news_items", items);
					} else {
						PrefsUtils.putList("feed_news_items", items.subList(0, maxCachedCount));
					}
				}
				// The views are refreshed only after the list has shrunk, so the adapter never
				// reports a row that no longer exists.
				this.notifyDataSetChanged();
				// Message 1 is sent only after a successful removal.
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Supplies the handler used after deletions and the size of the cached prefix. Both must be
	 * set before any delete response is handled.
	 */
	public void setHandler(Handler handler, int maxCachedCount) {
		this.handler = handler;
		this.maxCachedCount = maxCachedCount;
	}
}
