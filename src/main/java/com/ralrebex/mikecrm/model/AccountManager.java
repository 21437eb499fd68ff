package com.ralrebex.mikecrm.model;

import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.net.ResponseCallback;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in account kept in preferences ("account", "password", "user_name").
 */
public class AccountManager{

	public String getAccount(){
		return PrefsUtils.getString("account", null);
	}

	public String getPassword(){
		return PrefsUtils.getString("password", null);
	}

	public void saveUserName(String name){
		PrefsUtils.putString("user_name", name);
	}

	public void saveCredentials(String account, String password){
		PrefsUtils.putString("account", account);
		PrefsUtils.putString("password", password);
	}

	public void clearCredentials(){
		PrefsUtils.remove("account");
		PrefsUtils.remove("password");
	}

	/**
	 * The cached lists belong to the previous account.
	 */
	public void clearCaches(){
		PrefsUtils.remove("feed_news_items");
		PrefsUtils.remove("form_items");
		PrefsUtils.remove("recently_contact_items");
	}

	/**
	 * Tells the server the push client id of this device; nothing without a client id.
	 */
	public void activateDevice(){
		String cid = PrefsUtils.getString("cid", null);
		if(cid == null){
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("CID", cid);
		RequestManager.getInstance().addRequest(new FormRequest("handleAddDevice.php",
				JsonUtils.toJson(map), new ResponseCallback(){

			@Override
			public void onSuccess(JSONObject response){
			}

			@Override
			public void onFinish(){
			}
		}, null));
	}
}
