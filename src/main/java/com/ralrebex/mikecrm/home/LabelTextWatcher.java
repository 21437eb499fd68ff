package com.ralrebex.mikecrm.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Keeps the add-label row's text in the adapter, where the confirm icon's click reads it.
 */
class LabelTextWatcher implements TextWatcher {

	final EditLabelAdapter owner;

	/**
	 * The row's input and icon are passed by the adapter; only the text is needed.
	 */
	public LabelTextWatcher(EditLabelAdapter owner, EditText input, ImageView icon){
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.newLabelText = s.toString();
	}
}
