package com.ralrebex.mikecrm.home;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.DateUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.NormalDialogFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Label list for one contact record. It shows every label plus one trailing row whose input adds a
 * new label.
 */
public class EditLabelAdapter extends BaseExpandAdapter<Map<String, String>> {
	//标签请求的操作类型
		private final int ACTION_ADD = 0;
		private final int ACTION_REMOVE = 1;
		int labelMode = 2;
		private NormalDialogFragment dialogFragment = null;
		String newLabelText = null;
		private String recordId = null;
		private boolean changed = false;
		boolean requesting = false;
		public EditLabelAdapter(Context context, int ItemLayoutId,int labelMode) {
			super(context, ItemLayoutId);
			this.labelMode = labelMode;
		}

		@Override
		public Object createHolder() {
			return new LabelViewHolder(this);
		}

		@Override
		public int getCount() {
			// One more than items.size(): the last position is the add-label row, which has no
			// entry in items.
			return super.getCount() + 1;
		}

		@Override
		public void bindView(Object viewHolder, View v) {
			((LabelViewHolder) viewHolder).icon = (ImageView) v
					.findViewById(R.id.edit_label_icon);
			((LabelViewHolder) viewHolder).title = (TextView) v.findViewById(R.id.label_name);
			((LabelViewHolder) viewHolder).input = (EditText) v.findViewById(R.id.edit_label_name);
			// Once per view: bindItem runs on every rebind of a recycled view.
			((LabelViewHolder) viewHolder).input.addTextChangedListener(
					new LabelTextWatcher(this, ((LabelViewHolder) viewHolder).input, ((LabelViewHolder) viewHolder).icon));
		}

		@Override
		public void bindItem(Object viewHolder, final int position) {
			((LabelViewHolder) viewHolder).icon.setOnClickListener(new LabelClickListener(this,
							position));
			//最后一项用于新增标签
			if (position == getCount() - 1) {
				((LabelViewHolder) viewHolder).input.setText("");
				((LabelViewHolder) viewHolder).input.setHint(R.string.add_label);
				((LabelViewHolder) viewHolder).input.setVisibility(View.VISIBLE);
				((LabelViewHolder) viewHolder).title.setVisibility(View.INVISIBLE);
				((LabelViewHolder) viewHolder).icon.setImageResource(R.drawable.tag_confirm_icon_unfocus);
			} else {
				((LabelViewHolder) viewHolder).input.setVisibility(View.INVISIBLE);
				((LabelViewHolder) viewHolder).title.setVisibility(View.VISIBLE);
				// Only reached for positions below items.size(), because the last position is
				// handled above.
				final Map<String, String> item = items.get(position);
				((LabelViewHolder) viewHolder).title.setText(item.get("value"));
				((LabelViewHolder) viewHolder).icon.setImageResource(R.drawable.tag_remove_icon);
			}
		}

		// 添加或者移除标签
		public void addOrRemoveLabel(int position) {
			// 如果是最后一个标签，表示新增标签
			if (position == getCount() - 1) {
				// Blank or whitespace-only text adds nothing and leaves both the list and the
				// dialog unchanged.
				if (newLabelText == null || newLabelText.trim().equals(""))
					return;
				Map<String, String> label = new HashMap<String, String>();
				label.put("value", newLabelText.trim());
				items.add(label);
				newLabelText = "";
			} else {
				// 移除标签
				items.remove(position);
			}
			// The dialog height depends on getCount(), so it is recomputed after every list
			// change.
			resizeDialog();
			notifyDataSetChanged();
		}

		/**
		 * Sends the change to the server. items is only updated later in onLabelResponse, when the
		 * reply has flag true. The last row adds newLabelText; any other row deletes that row's
		 * label by its "id".
		 */
		public void submitLabelChange(int position) {
			Map<String, Object> content = new HashMap<String, Object>();
			Map<String, String> value = new HashMap<String, String>();
			content.put("ID", recordId);
			content.put("FIELD", "TAG");
			if (position == getCount() - 1) {
				if (newLabelText == null || newLabelText.trim().equals("")) {
					ToastUtils.showToast(R.string.no_content_tips);
					return;
				} else {
					value.put("A", "ADD");
					value.put("N", newLabelText.trim());
					// L holds the lowercase pinyin initials of the same trimmed text sent as N.
					value.put("L", DateUtils
							.getPinyinInitialsLower(newLabelText.trim()));
					content.put("VALUE", value);
					FormRequest request = new FormRequest(
							"handleAlterContact.php", JsonUtils
									.toJson(content),
							new LabelUpdateCallback(this, ACTION_ADD,
									position, newLabelText.trim()), context);
					RequestManager.getInstance().addRequest(request);
					// Set only after a request is queued; blank text leaves it unchanged.
					requesting = true;
				}
			} else {
				value.put("A", "DEL");
				value.put("ID", items.get(position).get("id"));
				content.put("VALUE", value);
				FormRequest request = new FormRequest(
						"handleAlterContact.php", JsonUtils
								.toJson(content), new LabelUpdateCallback(
								this, ACTION_REMOVE, position, null), context);
				RequestManager.getInstance().addRequest(request);
				requesting = true;
			}
		}

		/**
		 * Joins label values with commas, e.g. [a, b] gives "a,b". Returns null, not "", when
		 * there are no labels.
		 */
		public String joinLabels() {
			String label = null;
			if (items != null && !items.isEmpty()) {
				label = "";
				for (int i = 0; i < items.size(); i++) {
					label = label + items.get(i).get("value") + ",";
				}
				if (label.endsWith(","))
					label = label.substring(0, label.length() - 1);
			}
			return label;
		}

		/**
		 * The adapter edits the given list itself, so getLabels() hands the same list back.
		 */
		public void setLabels(List<Map<String, String>> labels) {
			items = labels;
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list, not a copy, and null when it is empty.
		 */
		public List<Map<String, String>> getLabels() {
			if (items != null && !items.isEmpty()) {
				return items;
			}
			return null;
		}

		/**
		 * Nothing changes unless flag is true; getBoolean throws JSONException if flag is missing.
		 * For ADD, the new label's id is the reply's "data" as text.
		 */
		public void onLabelResponse(JSONObject response, int action,
				int position, String text) throws JSONException {
			if (response != null && response.getBoolean("flag")) {
				if (action == ACTION_ADD) {
					Map<String, String> label = new HashMap<String, String>();
					label.put("id", response.get("data")
							.toString());
					label.put("value", text);
					items.add(label);
					changed = true;
					newLabelText = "";
					ToastUtils.showToast(context.getString(R.string.add_label_tips));
				} else {
					items.remove(position);
					changed = true;
					ToastUtils.showToast(context.getString(R.string.remove_label_tips));
				}
				resizeDialog(); //重置高度
				notifyDataSetChanged();
			}
		}

		public void setDialogFragment(NormalDialogFragment dialogFragment) {
			this.dialogFragment = dialogFragment;
		}

		/**
		 * Needs the fragment's dialog to exist. Above 5 rows, counting the add row, the height is
		 * capped at two thirds of the screen. The division happens first, e.g. 1000 gives 333 * 2
		 * = 666.
		 */
		public void resizeDialog() {
			if (dialogFragment != null) {
				WindowManager.LayoutParams lp = dialogFragment
						.getDialog().getWindow().getAttributes();
				if (getCount() > 5)
					lp.height = AndroidUtils.getScreenHeight() / 3 * 2;
				else
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialogFragment
						.getDialog().getWindow().setAttributes(lp);
			}
		}

		public void setRecordId(String id) {
			this.recordId = id;
		}

		/**
		 * Becomes true only after a successful server reply, never after local addOrRemoveLabel
		 * edits.
		 */
		public boolean isChanged() {
			return this.changed;
		}
		
		
}
