/*
 * Shows the animated splash screen for two seconds, then sends an update check and routes the user
 * on. onCreate starts the push SDK's MessageManager and MonitorService and schedules the delay.
 * When the delay fires, checkUpdate queues a request whose answer comes back through
 * SplashResponseCallback, and onSplashFinished at once opens the guide, login or home screen and
 * finishes this one. The update answer can therefore arrive after the screen has closed;
 * handleUpdateResponse only stores it in the application settings. handleLoginResponse is the
 * second route of the same callback, chosen by its mode.
 */
package com.ralrebex.mikecrm.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.igexin.slavesdk.MessageManager;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.app.MainApplication;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.model.LoginModel;
import com.ralrebex.mikecrm.model.upload.MonitorService;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏。
 */
public class SplashActivity extends FragmentActivity{

	private ImageView splashBackground;
	/**
	 * These are the callback modes: SplashResponseCallback sends 0 to handleUpdateResponse and 1
	 * to handleLoginResponse.
	 */
	private final int updateMode = 0;
	private final int loginMode = 1;
	private long startTime;
	/** Runs the 2 s delay; its pending run is dropped when the screen is destroyed first. */
	private final Handler delayHandler = new Handler();

	public SplashActivity(){
		splashBackground = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		splashBackground = (ImageView)findViewById(R.id.splash_bg);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.splash_bg_in);
		splashBackground.startAnimation(anim);
		
		startTime = System.currentTimeMillis();

		MessageManager.getInstance().initialize(getApplicationContext());
		startService(new Intent(this, MonitorService.class));
		delayHandler.postDelayed(new Runnable(){
			public void run(){
				checkUpdate();
				onSplashFinished();
			}
		}, 2000);

	}

	@Override
	protected void onDestroy(){
		// Back during the delay finishes the screen: it then opens nothing.
		delayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 检查更新。
	 */
	public void checkUpdate(){
		String version = AndroidUtils.getAppVersionName(this);
		// Without a version name no check is sent.
		if(version == null)
			return;

		Map<String, String> params = new HashMap<String, String>();
		params.put("VERSION", version);

		FormRequest req = new FormRequest("handleCheckAndroidUpdate.php",
				JsonUtils.toJson(params), new SplashResponseCallback(this,
				updateMode), false, null);
		
		RequestManager.getInstance().addRequest(req);

	}

	public void handleUpdateResponse(JSONObject response) throws JSONException{

		if(response == null){
			return;
		}

		// getBoolean throws JSONException if flag is missing; a false flag saves nothing and keeps
		// the earlier settings.
		boolean isSuccess = response.getBoolean("flag");
		if(isSuccess){
			String desc = response.getJSONObject("data").getString("desc");
			String addr = response.getJSONObject("data").getString("package");
			((MainApplication)getApplication()).settings.saveUpdateDesc(desc);
			((MainApplication)getApplication()).settings.saveUpdateUrl(addr);

		}

	}


	public void handleLoginResponse(JSONObject response) throws JSONException{
		// Only a Boolean true flag counts: a string "true" fails equals and sends the user to
		// login.
		if(response == null || !response.get("flag").equals(true)){
			goToLogin();
		}else{
			
			// 缓存用户name
			LoginModel.getInstance().accountStore.saveUserName(response.getJSONObject("data").getString("name"));
			
			LoginModel.getInstance().accountStore.activateDevice();
			
			goToHome();
		}

	}

	public void onSplashFinished(){
		splashBackground.getAnimation().cancel();

		boolean isFirstLauncher = PrefsUtils.getBoolean("first_start_app"
				+ AndroidUtils.getAppVersionName(this), true);
		if(isFirstLauncher){// 是否是第一次进入应用，如果是跳转到引导页
			Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
			finish();
		}else{
			String account = LoginModel.getInstance().accountStore.getAccount();
			String password = LoginModel.getInstance().accountStore.getPassword();
			// Stored credentials alone decide the route here; they are not checked with the
			// server.
			if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
				goToLogin();
			}else{
				goToHome();
			}

		}
	}

	/**
	 * 跳转到登录。
	 */
	public void goToLogin(){
		startActivity(new Intent(this, LoginActivity.class));
		overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
		// Finishing removes the splash from the back stack; the transition call has to follow
		// startActivity or finish to take effect.
		finish();
	}

	/**
	 * 进入首页
	 */
	public void goToHome(){
		startActivity(new Intent(this, HomeActivity.class));
		overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
		finish();
	}
}
