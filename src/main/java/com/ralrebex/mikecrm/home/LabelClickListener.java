/*
 * Sends a label row's click to EditLabelAdapter: mode 2 submits that row's change unless a request
 * is pending, and mode 3 adds or removes the label.
 */
package com.ralrebex.mikecrm.home;

import android.view.View;

class LabelClickListener implements View.OnClickListener {
		
		int position = -1;
		final EditLabelAdapter owner;

		public LabelClickListener(EditLabelAdapter owner, int position){
			this.owner = owner;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(owner.labelMode == 2 
					&& !owner.requesting){
				owner.submitLabelChange(position);
			}else if(owner.labelMode == 3){
				owner.addOrRemoveLabel(position);
			}
		}
}
