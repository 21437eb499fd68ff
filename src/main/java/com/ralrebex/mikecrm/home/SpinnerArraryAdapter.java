/*
 * Spinner adapter whose last string serves as a hint: getCount leaves it out. getView colours the
 * text with the highlight colour unless setUseHighlight(false) was called.
 */
package com.ralrebex.mikecrm.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrebex.mikecrm.R;

import java.util.List;

public class SpinnerArraryAdapter extends ArrayAdapter<String> {

	private boolean useHighlight = true;

	public SpinnerArraryAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if(useHighlight){
			((TextView) view.findViewById(android.R.id.text1)).setTextColor(
					getContext().getResources().getColor(R.color.text_highlight_color));
		}
		if (position == getCount()) {
			((TextView) view.findViewById(android.R.id.text1)).setText("");
			((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount())); //"Hint to be displayed"
		}

		return view;
	}

	@Override
	public int getCount() {
		// Example: four strings report a count of three, so index 3 is never offered as a choice;
		// an empty list would report -1.
		return super.getCount()-1; // you dont display last item. It is used as hint.
	}

	public void setUseHighlight(boolean useHighlight) {
		this.useHighlight = useHighlight;
	}
	
}
