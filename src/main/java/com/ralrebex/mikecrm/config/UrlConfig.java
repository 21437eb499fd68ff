package com.ralrebex.mikecrm.config;

import com.ralrebex.mikecrm.app.AppSettings;

public class UrlConfig{

	public static String vfUrl = AppSettings.baseUrl + "vf.php?id=";

	public static String formUrl = AppSettings.baseUrl + "f.php?t=";
}
