package com.ralrebex.mikecrm.app;

import com.ralrebex.mikecrm.util.PrefsUtils;

/**
 * Server root, and the update offer the start screen receives (its text and the package URL).
 */
public class AppSettings{

	public static String baseUrl = System.getProperty("mikecrm.server", "http://localhost:8080/");

	public void saveUpdateDesc(String desc){
		PrefsUtils.putString("update_desc", desc);
	}

	public void saveUpdateUrl(String url){
		PrefsUtils.putString("update_url", url);
	}
}
