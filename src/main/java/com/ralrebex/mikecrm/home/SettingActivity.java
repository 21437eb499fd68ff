/*
 * Settings screen built from the setting_preference XML and stored in the MIKECRM shared
 * preferences file. onCreate loads the XML, bindPreferences finds the call log and SMS list
 * preferences and the guide entry, and updateSummaries shows the current choices. A list change
 * updates that list's summary; a click on the guide entry opens NewGuideActivity.
 */
package com.ralrebex.mikecrm.home;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.login.NewGuideActivity;

@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity 
		implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener{

	private ListPreference callLogPref = null;
	private ListPreference smsPref = null;
	private Preference newGuidePref = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// use preference xml file
		getPreferenceManager().setSharedPreferencesName("MIKECRM");
		addPreferencesFromResource(R.xml.setting_preference);
		
		getListView().setBackgroundResource(R.drawable.home_bg);
		bindPreferences();
		updateSummaries();
	}
	
	public void bindPreferences(){
		
		callLogPref = (ListPreference)findPreference("call_log_key");
		callLogPref.setOnPreferenceChangeListener(this);
		
		smsPref = (ListPreference)findPreference("sms_key");
		smsPref.setOnPreferenceChangeListener(this);
		
		newGuidePref = findPreference("new_guide_key");
		newGuidePref.setOnPreferenceClickListener(this);
	}
	
	public void updateSummaries(){
		// getEntry returns the label of the stored value, or null when nothing is stored yet.
		callLogPref.setSummary(callLogPref.getEntry());
		smsPref.setSummary(smsPref.getEntry());
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if(preference.getKey().equals("call_log_key")){
			// The summary gets the new stored value itself, whereas updateSummaries shows the
			// entry label.
			callLogPref.setSummary(newValue.toString());
		}else if(preference.getKey().equals("sms_key")){
			smsPref.setSummary(newValue.toString());
		}
			
		// Returning true lets the new value be saved.
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
        	finish();
        }
        
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(preference.getKey().equals("new_guide_key")){
			Intent intent = new Intent(this, NewGuideActivity.class);
			startActivity(intent);
		}
		
		// Returning false leaves the default click handling in place after the activity starts.
		return false;
	}

}
