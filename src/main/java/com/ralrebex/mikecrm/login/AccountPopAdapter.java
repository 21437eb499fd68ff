package com.ralrebex.mikecrm.login;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;

import java.util.List;

/**
 * Rows of the saved-account popup. Each row gets click code 4 and its clear icon gets code 5.
 * These numbers match the select and remove cases in LoginActivity.onMessage.
 */
public class AccountPopAdapter extends BaseExpandAdapter<String> {

	Handler handler;

	public AccountPopAdapter(Handler handler, Context context, int layout, List<String> data) {
		this(context, layout, data);
		this.handler = handler;
	}

	/**
	 * This constructor leaves handler null.
	 */
	public AccountPopAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public Object createHolder() {
		return new AccountPopViewHolder(this);
	}

	@Override
	public void bindView(Object temp, View convertView) {
		((AccountPopViewHolder) temp).convertView = convertView
				.findViewById(R.id.item_layout);
		((AccountPopViewHolder) temp).titleView = (TextView) convertView
				.findViewById(R.id.account_name);
		((AccountPopViewHolder) temp).iconView = (ImageView) convertView
				.findViewById(R.id.clear_view);
	}

	/**
	 * Listeners are set again on every bind because recycled rows would otherwise keep an old
	 * position.
	 */
	@Override
	public void bindItem(Object temp, int position) {
		((AccountPopViewHolder) temp).titleView.setText(items.get(position));
		((AccountPopViewHolder) temp).iconView.setOnClickListener(new PopItemClickListener(this, 5,
				position));
		((AccountPopViewHolder) temp).convertView.setOnClickListener(new PopItemClickListener(this, 4,
				position));
	}

}
