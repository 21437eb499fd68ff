package com.ralrebex.mikecrm.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Common parent for fragments; onCreate only forwards to the support Fragment.
 */
public class BaseFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void refreshIfNeeded() {
	}
}
