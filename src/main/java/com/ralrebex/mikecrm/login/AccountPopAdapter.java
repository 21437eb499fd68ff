/*
 * Adapts a list of saved account names for the login account popup. Each row shows the name, and
 * it gets two click targets: the clear icon, whose listener carries code 5, and the whole row,
 * whose listener carries code 4. Both listeners also carry the row position.
 * LoginActivity.onMessage treats 4 as select and 5 as remove.
 */
package com.ralrebex.mikecrm.login;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.model.BaseExpandAdapter;

import java.util.List;

public class AccountPopAdapter extends BaseExpandAdapter<String> {

	Handler handler;

	/**
	 * The handler is set after the delegating call. The three-argument constructor leaves it null.
	 */
	public AccountPopAdapter(Handler handler, Context context, int layout, List<String> data) {
		this(context, layout, data);
		this.handler = handler;
	}

	public AccountPopAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public Object createHolder() {
		return new AccountPopViewHolder(this);
	}

	@Override
	public void bindView(Object holder, View convertView) {
		((AccountPopViewHolder) holder).convertView = convertView
				.findViewById(R.id.item_layout);
		((AccountPopViewHolder) holder).titleView = (TextView) convertView
				.findViewById(R.id.account_name);
		((AccountPopViewHolder) holder).iconView = (ImageView) convertView
				.findViewById(R.id.clear_view);
	}

	/**
	 * Listeners are created again on every bind, so a recycled row always reports its current
	 * position rather than the one it was first built for.
	 */
	@Override
	public void bindItem(Object holder, int position) {
		((AccountPopViewHolder) holder).titleView.setText(items.get(position));
		((AccountPopViewHolder) holder).iconView.setOnClickListener(new PopItemClickListener(this, 5,
				position));
		((AccountPopViewHolder) holder).convertView.setOnClickListener(new PopItemClickListener(this, 4,
				position));
	}

}
