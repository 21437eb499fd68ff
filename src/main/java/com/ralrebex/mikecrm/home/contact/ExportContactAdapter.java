/*
 * Binds contact rows, each with a name, a content line and a checkbox, for one of two lists chosen
 * by mode. In search mode it keeps a check per position and, when a keyword is set, colors the
 * part of the name or content that matches it. It tries a plain substring first, then pinyin, then
 * pinyin initials. segmentText maps the name's characters to positions in its pinyin text for the
 * pinyin match, and applyHighlight draws every chosen range.
 */
package com.ralrebex.mikecrm.home.contact;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.HanziSegmenter;
import com.ralrebex.mikecrm.util.PinyinToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 加载联系人的适配器
 */
public class ExportContactAdapter extends BaseExpandAdapter<Map<String, String>> {

	/** 列表类型，0表示搜索联系人，1表示同步联系人。 */
	private int mode = 0;

	/**
	 * Set through setKeyword; when it is null or empty, highlighting is off.
	 */
	private String keyword = null;
	/** 用来判断每一个表项是否被选中。 */
	private SparseBooleanArray checkedStates = null;

	public ExportContactAdapter(Context context, int layoutId, List<Map<String, String>> items, int mode) {
		super(context, layoutId, items);
		this.mode = mode;
		// Checks are keyed by row position, and a position never set reads as false.
		checkedStates = new SparseBooleanArray(items.size());
	}

	@Override
	public Object createHolder() {
		return new ExportContactViewHolder(this);
	}

	@Override
	public void bindView(Object holder, View convertView) {
		((ExportContactViewHolder) holder).checkBox = (CheckBox) convertView.findViewById(R.id.contact_check_box);
		((ExportContactViewHolder) holder).nameView = (TextView) convertView.findViewById(R.id.contact_left_des);
		((ExportContactViewHolder) holder).phoneView = (TextView) convertView.findViewById(R.id.contact_right_des);
	}

	@Override
	public void bindItem(Object holder, int position) {
		((ExportContactViewHolder) holder).nameView.setText(items.get(position).get("name"));
		((ExportContactViewHolder) holder).phoneView.setText(items.get(position).get("content"));
		// In mode 1 every row is drawn checked, and stored checks and highlighting are ignored.
		if (mode == 1) {
			((ExportContactViewHolder) holder).checkBox.setChecked(true);
		} else {
			if (checkedStates.get(position)) {
				((ExportContactViewHolder) holder).checkBox.setChecked(true);
			} else {
				((ExportContactViewHolder) holder).checkBox.setChecked(false);
			}
			// Runs after both views got plain text above, so a view the highlight pass never
			// reaches still shows its value.
			highlightRow(((ExportContactViewHolder) holder), items.get(position).get("name"), items.get(position).get("content"));
		}
	}

	/**
	 * Must be called whenever items is replaced, because the checks are indexed by position.
	 */
	public void clearChecked() {
		checkedStates.clear();
	}

	/**
	 * 
	 * @param position
	 * @Description: 点击事件响应
	 */
	public void toggleChecked(int position) {
		// Flips the stored check and redraws the list.
		if (position <= getCount()) {
			checkedStates.put(position, !checkedStates.get(position));
			notifyDataSetChanged();
		}
	}

	public boolean isChecked(int position) {
		// Positions past the last row read as unchecked.
		if (position > getCount() - 1) {
			return false;
		}
		return checkedStates.get(position);
	}

	/**
	 * 根据搜索情况对内容进行相应的颜色更改渲染，显示出搜索内容。
	 * 
	 * @param holder
	 * @param name
	 */
	protected void highlightRow(ExportContactViewHolder holder, String name, String phoneNum) {
		if (!TextUtils.isEmpty(keyword)) {
			// The helpers run in this order, and && stops at the first one that colors a range.
			// Each helper that fails sets plain text, or empty text, on its view.
			if (!highlightKeyword(holder.nameView, name) && !highlightKeyword(holder.phoneView, phoneNum) && !highlightSegments(holder.nameView, name)
					&& !highlightSegments(holder.phoneView, phoneNum) && !highlightPinyin(holder.nameView, name)
					&& !highlightPinyin(holder.phoneView, phoneNum)) {
				// 所有方式均未匹配时不做处理。
			}
		}
	}

	/**
	 * 
	 * @param txtView
	 * @param name
	 * @return
	 * @Description: 渲染的包含关键字的汉字
	 */
	protected boolean highlightKeyword(TextView txtView, String name) {
		if (TextUtils.isEmpty(name)) {
			txtView.setText("");
			return false;
		} else if (name.indexOf(keyword) != -1) {
			// Only the first occurrence is colored; e.g. name "abcab" with keyword "ab" gets the
			// range 0 to 2.
			applyHighlight(txtView, name, name.indexOf(keyword), name.indexOf(keyword) + keyword.length());
			return true;
		}
		txtView.setText(name);
		return false;
	}

	/**
	 * 
	 * @param txtView
	 * @param name
	 * @return
	 * @Description: 渲染汉字的拼音
	 */
	protected boolean highlightSegments(TextView txtView, String name) {

		if (TextUtils.isEmpty(name)) {
			txtView.setText("");
			return false;
		} else {
			List<Integer> startIndexes = new ArrayList<Integer>();
			List<Integer> pinyinStartIndexes = segmentText(name, startIndexes);

			String pinyinName = DateUtils.getPinyinLower(name);
			String pinyinKeyword = DateUtils.getPinyinLower(keyword);
			// Using the segmentText example: if the name's pinyin is "zhangab", startIndexes is
			// [1, 6, 7] and the returned list is [4, 5, 6]. Keyword pinyin "an" matches at 2 and
			// ends at 4. i = 0 qualifies, and j = 1 starts at 6, which is past 4, so characters 0
			// to 1 are colored.
			if (pinyinName.indexOf(pinyinKeyword) != -1) {
				int pinyinIndex = pinyinName.indexOf(pinyinKeyword);
				int pinyinOffset = pinyinIndex + pinyinKeyword.length();
				for (int i = 0; i < startIndexes.size(); i++) {
					// i and j are used directly as character offsets into name. The range starts
					// at the first entry whose pinyin start reaches the match. It ends before the
					// first later entry that starts past the match end, or at the end of the name.
					if (pinyinStartIndexes.get(i) >= pinyinIndex) {
						if (i == startIndexes.size() - 1) {
							applyHighlight(txtView, name, i, i + 1);
							return true;
						}

						for (int j = i + 1; j < startIndexes.size(); j++) {
							if (startIndexes.get(j) > pinyinOffset) {
								applyHighlight(txtView, name, i, j);
								return true;
							} else if (j == startIndexes.size() - 1) {
								applyHighlight(txtView, name, i, j + 1);
								return true;
							}
						}
					}
				}

			}
		}

		txtView.setText(name);
		return false;
	}

	/**
	 * 
	 * @param txtView
	 * @param name
	 * @return
	 * @Description: 处理汉字的首字母
	 */
	protected boolean highlightPinyin(TextView txtView, String name) {
		if (TextUtils.isEmpty(name)) {
			txtView.setText("");
			return false;
		} else {
			String nameInitials = DateUtils.getPinyinInitialsLower(name);

			String keywordInitials = DateUtils.getPinyinInitialsLower(keyword);
			// The offset within the initials string is used directly as the character range in
			// name; e.g. initials "zs" with keyword initials "s" color characters 1 to 2.
			if (nameInitials.indexOf(keywordInitials) != -1) {
				int pinyinIndex = nameInitials.indexOf(keywordInitials);
				applyHighlight(txtView, name, pinyinIndex, pinyinIndex + keywordInitials.length());
				return true;
			}
		}

		txtView.setText(name);
		return false;
	}

	/**
	 * 
	 * @param txtView
	 *            textview对象
	 * @param name
	 *            文本内容
	 * @param from
	 *            高亮部分开始下标
	 * @param to
	 *            高亮部分结束
	 * @Description: 将指定区间的内容设置为高亮颜色
	 */
	protected void applyHighlight(TextView txtView, String name, int from, int to) {
		SpannableString spanStr = new SpannableString(name);
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored; the color comes from
		// text_highlight_color.
		spanStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_highlight_color)), from, to, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtView.setText(spanStr);
	}

	/**
	 * 
	 * @param name
	 * @param pinyinIndexList
	 * @return
	 * @Description: 处理汉字
	 */
	protected List<Integer> segmentText(String name, List<Integer> pinyinIndexList) {
		// Fills pinyinIndexList with 1-based start positions and returns a parallel list. Each
		// non-HANZI token adds one entry per source character, and each HANZI token adds one
		// entry. Example: a HANZI token with target "zhang" followed by source "ab" gives [1, 6,
		// 7] and returns [4, 5, 6].
		List<PinyinToken> tokens = HanziSegmenter.getInstance().get(name);
		List<Integer> pinyinStartIndexList = new ArrayList<Integer>();
		StringBuffer pinyinBuilder = new StringBuffer();
		Integer pinyinOffset = 0;
		for (int i = 0; i < tokens.size(); i++) {
			// HANZI tokens contribute their converted text; all others their source text.
			if (tokens.get(i).type != PinyinToken.HANZI) {
				pinyinOffset = pinyinBuilder.length() + 1;
				for (int j = 0; j < tokens.get(i).source.length(); j++) {
					pinyinIndexList.add(pinyinOffset);
					pinyinStartIndexList.add(pinyinOffset - 1);
					++pinyinOffset;
				}

				pinyinBuilder.append(tokens.get(i).source);
			} else {
				// For HANZI tokens, the returned list holds the position of the last converted
				// character, not the first.
				pinyinIndexList.add(pinyinBuilder.length() + 1);
				pinyinBuilder.append(tokens.get(i).target);
				pinyinStartIndexList.add(pinyinBuilder.length() - 1);
			}
		}

		// Both lists grow together, one entry per non-HANZI character and one per HANZI token, so
		// highlightSegments can index them with the same i.
		return pinyinStartIndexList;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
