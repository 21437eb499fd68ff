/*
 * Feeds the left column of a contact's detail screen: each map in items becomes an icon-and-text
 * row, and one extra row is added after them for adding information. createHolder and bindView
 * build a ContactLeftViewHolder and cache its four views in it. bindItem then decides for each
 * position whether to draw the add row or pass the row to bindContent, which picks the icon and
 * text from the map's "type" and "value" entries.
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

public class ContactDetailLeftAdapter extends BaseExpandAdapter<Map<String, Object>> {

	public ContactDetailLeftAdapter(Context context, int layoutId, List<Map<String, Object>> items) {
		super(context, layoutId, items);
	}

	@Override
	public Object createHolder() {
		return new ContactLeftViewHolder(this);
	}

	/**
	 * Looks up the row's views once so that bindItem can fill them without more findViewById
	 * calls; the title is the view with id right_content.
	 */
	@Override
	public void bindView(Object holder, View convertView) {
		((ContactLeftViewHolder) holder).icon = (ImageView) convertView.findViewById(R.id.left_icon);
		((ContactLeftViewHolder) holder).title = (TextView) convertView.findViewById(R.id.right_content);
		((ContactLeftViewHolder) holder).topLine = (ImageView) convertView.findViewById(R.id.item_top_separator_line);
		((ContactLeftViewHolder) holder).bottomLine = (ImageView) convertView.findViewById(R.id.item_bottom_separator_line);
	}

	// One extra row at the end for the "add info" entry.
	@Override
	public int getCount() {

		return super.getCount() + 1;
	}

	@Override
	public void bindItem(Object holder, int position) {
		// The last position is the add row, with both separator lines shown and the title in the
		// highlight color. Every other row hides the lines and resets the text color, because a
		// reused row view may have been drawn as the add row before.
		if (position == getCount() - 1) {
			((ContactLeftViewHolder) holder).topLine.setVisibility(View.VISIBLE);
			((ContactLeftViewHolder) holder).bottomLine.setVisibility(View.VISIBLE);
			((ContactLeftViewHolder) holder).icon.setImageResource(R.drawable.contact_add_item_icon);
			((ContactLeftViewHolder) holder).title.setText(R.string.add_info);
			((ContactLeftViewHolder) holder).title.setTextColor(context.getResources().getColor(R.color.text_highlight_color));
		} else {
			((ContactLeftViewHolder) holder).topLine.setVisibility(View.GONE);
			((ContactLeftViewHolder) holder).bottomLine.setVisibility(View.GONE);
			((ContactLeftViewHolder) holder).title.setTextColor(context.getResources().getColor(R.color.text_light_black_color));
			bindContent(((ContactLeftViewHolder) holder), position);
		}
	}

	/**
	 * Chooses the icon and title by the entry's "type". For tag, group, website, address and note,
	 * "value" is the text itself. For info, im and email, "value" is a nested map whose own
	 * "value" is the text; for info and im, its own "type" also picks the icon. An unknown type
	 * leaves both icon and text as they were.
	 */
	public void bindContent(ContactLeftViewHolder holder, int position) {
		if (items.get(position).get("type").equals("tag")) {
			holder.icon.setImageResource(R.drawable.tag_icon);
			holder.title.setText((CharSequence) items.get(position).get("value"));
		} else if (items.get(position).get("type").equals("group")) {
			holder.icon.setImageResource(R.drawable.group_icon);
			holder.title.setText((CharSequence) items.get(position).get("value"));
		} else if (items.get(position).get("type").equals("info")) {
			holder.title.setText((CharSequence) ((Map<String, Object>) items.get(position).get("value")).get("value"));
			String childType = (String) ((Map<String, Object>) items.get(position).get("value")).get("type");
			// Nested types are compared with localized resource strings, so the data must carry
			// the current locale's text; e.g. a nested type equal to getString(R.string.fax) shows
			// fax_icon, and a type matching none keeps the previous icon.
			if (childType.equals(context.getString(R.string.mobile_phone))) {
				holder.icon.setImageResource(R.drawable.mobilephone_icon);
			} else if (childType.equals(context.getString(R.string.telephone))) {
				holder.icon.setImageResource(R.drawable.telephone_icon);
			} else if (childType.equals(context.getString(R.string.fax))) {
				holder.icon.setImageResource(R.drawable.fax_icon);
			}
		} else if (items.get(position).get("type").equals("im")) {
			holder.title.setText((CharSequence) ((Map<String, Object>) items.get(position).get("value")).get("value"));
			String childType = (String) ((Map<String, Object>) items.get(position).get("value")).get("type");
			if (childType.equals(context.getString(R.string.qq))) {
				holder.icon.setImageResource(R.drawable.qq_icon);
			} else if (childType.equals(context.getString(R.string.weibo))) {
				holder.icon.setImageResource(R.drawable.weibo_icon);
			} else if (childType.equals(context.getString(R.string.weixin))) {
				holder.icon.setImageResource(R.drawable.weixin_icon);
			} else if (childType.equals(context.getString(R.string.msn))) {
				holder.icon.setImageResource(R.drawable.msn_icon);
			}
		} else if (items.get(position).get("type").equals("email")) {
			holder.icon.setImageResource(R.drawable.email_icon);
			holder.title.setText((CharSequence) ((Map<String, Object>) items.get(position).get("value")).get("value"));
		} else if (items.get(position).get("type").equals("website")) {
			holder.icon.setImageResource(R.drawable.website_icon);
			holder.title.setText((CharSequence) items.get(position).get("value"));
		} else if (items.get(position).get("type").equals("address")) {
			holder.icon.setImageResource(R.drawable.location_icon);
			holder.title.setText((CharSequence) items.get(position).get("value"));
		} else if (items.get(position).get("type").equals("note")) {
			holder.icon.setImageResource(R.drawable.comment_icon);
			holder.title.setText((CharSequence) items.get(position).get("value"));
		}
	}

}
