/*
 * Shows each FeedbackNews entry as a list row. createHolder makes a holder, bindView caches the
 * row's child views in it, and bindItem restyles and fills them for the item at a position. Unread
 * entries get bold text, a highlight-coloured time and a visible unread icon; read entries get
 * normal weight and a grey time. Contact info, when it is a map, is joined into a single
 * comma-separated brief line.
 */
package com.ralrebex.mikecrm.home.form;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.entities.FeedbackNews;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;

import java.util.List;
import java.util.Map;

/**
 * 收集的内容列表适配器
 **/
public class FeedbackAdapter extends BaseExpandAdapter<FeedbackNews> {

    public FeedbackAdapter(Context context, int resource,
                           List<FeedbackNews> objects) {
        super(context, resource, objects);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object createHolder() {
        return new FeedbackViewHolder(this);
    }

    @Override
    public void bindView(Object o, View row) {
        // Stores the row's child views in the holder so bindItem can fill them without looking
        // them up again.
        FeedbackViewHolder holder = (FeedbackViewHolder) o;
        holder.unreadIcon = (ImageView) row.findViewById(R.id.feedback_unread_icon);
        holder.idText = (TextView) row.findViewById(R.id.feedback_id);
        holder.starIcon = (ImageView) row.findViewById(R.id.feedback_star_icon);
        holder.doneIcon = (ImageView) row.findViewById(R.id.feedback_done_icon);
        holder.timeText = (TextView) row.findViewById(R.id.feedback_time);
        holder.briefText = (TextView) row.findViewById(R.id.feedback_brief);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindItem(Object o, int position) {
        FeedbackViewHolder holder = (FeedbackViewHolder) o;

        // Both branches set the same typefaces, time colour and unread icon, so a reused row never
        // keeps the previous item's bold text or icon.
        if (items.get(position).isRead()) {
            // 已读数据
            holder.idText.setTypeface(null, Typeface.NORMAL);
            holder.timeText.setTypeface(null, Typeface.NORMAL);
            holder.briefText.setTypeface(null, Typeface.NORMAL);
            holder.timeText.setTextColor(Color.rgb(154, 154, 154));
            holder.unreadIcon.setVisibility(View.INVISIBLE);
        } else {
            // 未读数据
            holder.idText.setTypeface(null, Typeface.BOLD);
            holder.timeText.setTypeface(null, Typeface.BOLD);
            holder.briefText.setTypeface(null, Typeface.BOLD);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.text_highlight_color));
            holder.unreadIcon.setVisibility(View.VISIBLE);

        }

        holder.idText.setText(String.format(context.getString(R.string.feedback_id), items.get(position).getNo()));
        holder.starIcon.setVisibility(items.get(position).isMark() ? View.VISIBLE : View.INVISIBLE);
        // The done icon is the inverse of pending: it shows only for entries that are no longer
        // pending.
        holder.doneIcon.setVisibility(items.get(position).isPending() ? View.INVISIBLE : View.VISIBLE);
        holder.timeText.setText(items.get(position).getTime());
        Object contactInfo = items.get(position).getContactInfo();
        // Contact info is either a Boolean, which hides the brief line, or a map whose keys are
        // position strings.
        if (contactInfo instanceof Boolean) {
            // 没有联系方式
            holder.briefText.setVisibility(View.GONE);
        } else if (contactInfo instanceof Map) {
            // 联系方式列表
            holder.briefText.setVisibility(View.VISIBLE);
            String content = "";
            // Values are read by the keys "0" to size-1 in order, so {"0":"a","1":"b"} builds
            // "a,b," before the trailing comma is cut to give "a,b".
            for (int i = 0; i < ((Map<String, String>) contactInfo).size(); i++) {
                content += ((Map<String, String>) contactInfo).get("" + i) + ",";
            }

            // An empty map gives an empty string, which this check leaves unchanged.
            if (content.endsWith(",")) {
                content = content.substring(0, content.length() - 1);
            }

            holder.briefText.setText(content);
        }
    }
}
