package com.ralrebex.mikecrm.config;

public class QqAppConfig{

	public static String appId = "mikecrm_app_key";
}
