package com.ralrebex.mikecrm.config;

public class WechatAppConfig{

	public static String appId = "mikecrm_wechat_app";
}
