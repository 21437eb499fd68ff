/*
 * Shows one activity-feed entry per map for a contact. Each map's "time" fills the date and clock
 * views, "des" fills the extra line, and the numeric "type" string picks an icon and an action
 * label that follows the optional "name". createHolder and bindView set up a
 * ContactRightViewHolder with five cached views, and bindItem fills them for a position.
 */
package com.ralrebex.mikecrm.home.contact;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;

import java.util.List;
import java.util.Map;

public class ContactDetailRightAdapter extends BaseExpandAdapter<Map<String, String>> {

	public ContactDetailRightAdapter(Context context, int layoutId, List<Map<String, String>> items) {
		super(context, layoutId, items);
	}

	@Override
	public Object createHolder() {
		return new ContactRightViewHolder(this);
	}

	@Override
	public void bindView(Object holder, View convertView) {
		((ContactRightViewHolder) holder).icon = (ImageView) convertView.findViewById(R.id.feeds_icon);
		((ContactRightViewHolder) holder).title = (TextView) convertView.findViewById(R.id.feeds_time);
		((ContactRightViewHolder) holder).subtitle = (TextView) convertView.findViewById(R.id.feeds_time_1);
		((ContactRightViewHolder) holder).detail = (TextView) convertView.findViewById(R.id.feeds_brief);
		((ContactRightViewHolder) holder).extra = (TextView) convertView.findViewById(R.id.feeds_description);
	}

	@Override
	public void bindItem(Object holder, int position) {
		String type = items.get(position).get("type");
		String date = null;
		String detailTime = null;
		// "time" must be a date part and a clock part separated by a single space. Any other shape
		// leaves date and detailTime null, and the title and subtitle keep whatever text they had.
		if (items.get(position).get("time").split(" ").length == 2) {
			date = items.get(position).get("time").split(" ")[0];
			detailTime = items.get(position).get("time").split(" ")[1];
		}

		// Shows the date's second and third dash fields and the clock's first two colon fields;
		// e.g. "A-B-C D:E:F" becomes title "B.C" and subtitle "D:E".
		if (date != null && detailTime != null) {
			((ContactRightViewHolder) holder).title.setText(date.split("-")[1] + "." + date.split("-")[2]);
			((ContactRightViewHolder) holder).subtitle.setText(detailTime.split(":")[0] + ":" + detailTime.split(":")[1]);
		}
		((ContactRightViewHolder) holder).extra.setText(items.get(position).get("des"));
		// Each branch sets detail to the name and a space (or nothing when name is null), followed
		// by an action string. "1" is checked as text first, and any other type must parse as an
		// integer. Types with no branch, such as 2, 3, 9 or 10, leave the icon and detail as they
		// were.
		if (type.equals("1")) {
			((ContactRightViewHolder) holder).icon.setImageResource(R.drawable.new_note_icon);
			((ContactRightViewHolder) holder).detail.setText((items.get(position).get("name") == null ? "" : items.get(position).get("name") + " ")
					+ context.getString(R.string.add_note));
		} else if (Integer.parseInt(type) >= 4 && Integer.parseInt(type) <= 7) {
			((ContactRightViewHolder) holder).icon.setImageResource(R.drawable.log_icon);
			// Types 4 to 7 share the log icon and differ only in the label: 4 new_contact, 5
			// update_contact, 6 update_label, 7 update_group. Types 11 and 14 likewise share
			// sms_icon.
			String option = "";
			if (type.equals("4")) {
				option = context.getString(R.string.new_contact);
			} else if (type.equals("5")) {
				option = context.getString(R.string.update_contact);
			} else if (type.equals("6")) {
				option = context.getString(R.string.update_label);
			} else {
				option = context.getString(R.string.update_group);
			}
			((ContactRightViewHolder) holder).detail
					.setText((items.get(position).get("name") == null ? "" : items.get(position).get("name") + " ") + option);
		} else if (type.equals("8")) {
			((ContactRightViewHolder) holder).icon.setImageResource(R.drawable.feedback_new_icon);
			((ContactRightViewHolder) holder).detail.setText((items.get(position).get("name") == null ? "" : items.get(position).get("name") + " ")
					+ context.getString(R.string.form_feedback));
			// Runs after extra was set from des, so a type 8 entry with neither des nor name shows
			// form_deleted instead of empty text.
			if (items.get(position).get("des") == null && items.get(position).get("name") == null) {
				((ContactRightViewHolder) holder).extra.setText(R.string.form_deleted);
			}
		} else if (type.equals("11")) {
			((ContactRightViewHolder) holder).icon.setImageResource(R.drawable.sms_icon);
			((ContactRightViewHolder) holder).detail.setText((items.get(position).get("name") == null ? "" : items.get(position).get("name") + " ")
					+ context.getString(R.string.sms_out));
		} else if (type.equals("12")) {
			((ContactRightViewHolder) holder).icon.setImageResource(R.drawable.call_out_icon);
			((ContactRightViewHolder) holder).detail.setText((items.get(position).get("name") == null ? "" : items.get(position).get("name") + " ")
					+ context.getString(R.string.call_out));
		} else if (type.equals("13")) {
			((ContactRightViewHolder) holder).icon.setImageResource(R.drawable.call_in_icon);
			((ContactRightViewHolder) holder).detail.setText((items.get(position).get("name") == null ? "" : items.get(position).get("name") + " ")
					+ context.getString(R.string.call_in));
		} else if (type.equals("14")) {
			((ContactRightViewHolder) holder).icon.setImageResource(R.drawable.sms_icon);
			((ContactRightViewHolder) holder).detail.setText((items.get(position).get("name") == null ? "" : items.get(position).get("name") + " ")
					+ context.getString(R.string.sms_in));
		}
	}

}
