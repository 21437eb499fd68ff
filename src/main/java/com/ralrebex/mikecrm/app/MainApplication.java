package com.ralrebex.mikecrm.app;

import android.app.Application;

import com.ralrebex.mikecrm.model.WeiboManager;
import com.ralrebex.mikecrm.net.RequestManager;

public class MainApplication extends Application{

	private static MainApplication instance = null;

	public AppSettings settings = null;

	public static MainApplication getInstance(){
		return instance;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		instance = this;
		settings = new AppSettings();
		RequestManager.getInstance().init(this);
		WeiboManager.getInstance().init(this);
	}
}
