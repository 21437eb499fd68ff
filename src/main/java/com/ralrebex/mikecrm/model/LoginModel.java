/*
 * Singleton that drives sign-in and holds stored account and session data. Login wraps the
 * password in a DES-encrypted JSON payload and queues a form request. LoginCallback then feeds the
 * reply into handleLoginResponse, which sends codes to a WeakHandler: 0 after removal with no
 * index, 1 with the user name when flag is true, 2 when flag is false, 3 on no response, and 4
 * after the confirm dialog removes an account. Device removal posts the push client id first;
 * given a recent-account index, it then logs that account in. Recent accounts are cached in a
 * field after the first preference read, and helpers move the PHPSESSID cookie between preferences
 * and header maps.
 */
package com.ralrebex.mikecrm.model;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.home.HomeActivity;
import com.ralrebex.mikecrm.login.LoginActivity;
import com.ralrebex.mikecrm.net.FormRequest;
import com.ralrebex.mikecrm.net.RequestManager;
import com.ralrebex.mikecrm.util.AndroidUtils;
import com.ralrebex.mikecrm.util.DesUtils;
import com.ralrebex.mikecrm.util.JsonUtils;
import com.ralrebex.mikecrm.util.PrefsUtils;
import com.ralrebex.mikecrm.util.ToastUtils;
import com.ralrebex.mikecrm.view.DialogFragmentClickListener;
import com.ralrebex.mikecrm.view.NormalDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel
{
	public AccountManager accountStore;

	private static LoginModel instance;

	/**
	 * These are the type codes LoginCallback.onFinish switches on. Code 0 sends the reply to
	 * handleLoginResponse, and code 1 continues into loginRecentAccount.
	 */
	private final int typeLogin;

	private final int typeRemove;

	private final String sessionCookieName;

	private final String cookieHeader;

	private final String setCookieHeader;

	/**
	 * Loaded lazily from the "recently_account" preference by getRecentAccounts.
	 * removeRecentAccount reads this field directly, so it relies on the field having been loaded
	 * first.
	 */
	List<Map<String, String>> recentAccounts;

	private LoginModel()
	{
		this.accountStore = null;
		this.typeLogin = 0;
		this.typeRemove = 1;
		this.sessionCookieName = "PHPSESSID";
		this.cookieHeader = "Cookie";
		this.setCookieHeader = "Set-Cookie";
		this.recentAccounts = null;

		this.accountStore = new AccountManager();
	}

	/**
	 * The unlocked test skips the lock once the instance exists. The test inside the lock stops
	 * two racing threads from each creating an instance.
	 */
	public static LoginModel getInstance()
	{
		if (instance == null)
			synchronized (LoginModel.class)
			{
				if (instance == null)
				{
					instance = new LoginModel();
				}
			}
		return instance;
	}

	public void openLoginActivity(Context context)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		// Passes the removal type code (1) as the "type" extra.
		intent.putExtra("type", typeRemove);
		context.startActivity(intent);
	}

	/**
	 * Shows a confirm dialog. Pressing OK removes entry index from the cached list, saves the list
	 * and sends message 4 with arg1 set to the index; Cancel does nothing. context must be a
	 * HomeActivity, because the fragment manager is taken from it.
	 */
	public void showRemoveAccountDialog(final WeakHandler handler, final Context context,
			final int index)
	{
		NormalDialogFragment dialogFragment = NormalDialogFragment.newInstance(context
				.getString(R.string.remove_account));

		TextView textView = new TextView(context);
		textView.setTextSize(16);
		int padding = AndroidUtils.dpToPx(10);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(R.string.remove_account_tips);

		dialogFragment.setContentView(textView);

		dialogFragment.setButtons(context.getString(R.string.ok), new DialogFragmentClickListener()
		{
			@Override
			public void onClick(NormalDialogFragment dialog, int which)
			{
				// getRecentAccounts() loads the list if needed, so the field is set before the
				// next line saves it.
				getRecentAccounts().remove(index);
				PrefsUtils.putList("recently_account", recentAccounts);
				Message message = handler.obtainMessage();
				message.arg1 = index;
				message.what = 4;
				handler.sendMessage(message);
			}
		}, context.getString(R.string.cancel), null);

		dialogFragment.show(((HomeActivity) context).getSupportFragmentManager(), "dialog");
	}

	/**
	 * A requestIndex of -1 marks a login that is not tied to a recent-account entry.
	 */
	public void login(final WeakHandler handler, final String account, final String password)
	{
		requestLogin(handler, account, password, -1);
	}

	public void removeDevice(final WeakHandler handler)
	{
		requestRemoveDevice(handler, -1);
	}

	public void removeDeviceAt(final WeakHandler handler, final int index)
	{
		requestRemoveDevice(handler, index);
	}

	/**
	 * The password and REMEMBER=false are serialized to JSON and DES-encrypted with
	 * DesUtils.getSecretKey(). The result becomes the PASSWORD field of a second JSON body,
	 * together with the account and the platform.
	 */
	protected void requestLogin(WeakHandler handler, String account, String password, int requestIndex)
	{
		Map map = new HashMap();
		map.put("PASSWORD", password);
		map.put("REMEMBER", false);

		String psw = DesUtils.encryptDes(JsonUtils.toJson(map).getBytes(), DesUtils.getSecretKey().getBytes());

		// The same map is reused, so clearing it drops REMEMBER and the plain password before the
		// outer body is built.
		map.clear();
		map.put("APP", "Android");
		map.put("EMAIL", account);
		map.put("PASSWORD", psw);

		FormRequest request = new FormRequest("handleLoginN.php", JsonUtils.toJson(map), new LoginCallback(this, handler, typeLogin, requestIndex), null);
		RequestManager.getInstance().addRequest(request);
	}

	/**
	 * Does nothing when handler is null. The reply must hold a boolean "flag", and on success also
	 * a "data" object with "name". Otherwise a JSONException propagates out of onFinish.
	 */
	protected void handleLoginResponse(WeakHandler handler, JSONObject response, int requestIndex) throws JSONException
	{
		if (response != null && handler != null)
		{
			boolean flag = response.getBoolean("flag");
			if (flag)
			{
				JSONObject data = response.getJSONObject("data");
				Message message = handler.obtainMessage();
				message.what = 1;
				message.arg1 = requestIndex;
				message.obj = data.getString("name");
				handler.sendMessage(message);
			} else
			{
				Message message = handler.obtainMessage();
				// Only a recent-account login (index other than -1) tags its failure message with
				// that index.
				if (requestIndex != -1)
				{
					message.arg1 = requestIndex;
				}
				message.what = 2;
				handler.sendMessage(message);
			}
		} else
		{
			if (response == null && handler != null)
				handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Clears caches first, then records the device, the credentials and the user name, and finally
	 * clears push notifications.
	 */
	public void saveLoginState(Context context, String account, String password, String name)
	{
		accountStore.clearCaches();
		accountStore.activateDevice();
		accountStore.saveCredentials(account, password);
		accountStore.saveUserName(name);
		clearNotifications(context);
	}

	public void logout(Context context)
	{
		accountStore.clearCredentials();
		clearNotifications(context);
	}

	protected void requestRemoveDevice(final WeakHandler handler, final int index)
	{
		// The push client id stored under "cid". The removal request is keyed on this id.
		String cid = PrefsUtils.getString("cid", null);

		if (cid != null)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("CID", cid);

			FormRequest request = new FormRequest("handleRemoveDevice.php",
					JsonUtils.toJson(map), new LoginCallback(this, handler, typeRemove, index), false, null);
			RequestManager.getInstance().addRequest(request);
		} else
		{
			// no push client id: no device to remove, go on as if removed
			loginRecentAccount(handler, index);
		}
	}

	/**
	 * With an index, logs in the recent account at that position and passes the index along so
	 * replies can be matched to it. With -1, it ends the flow by sending message 0 and closing the
	 * progress dialog.
	 */
	protected void loginRecentAccount(WeakHandler handler, int index)
	{
		if (index != -1)
		{
			requestLogin(handler, getRecentAccounts().get(index).get("account"), this.recentAccounts.get(index).get("password"), index);
		} else
		{
			if (handler != null)
				handler.sendEmptyMessage(0);
			ToastUtils.dismissProgressDialog();
		}
	}

	/**
	 * Reads the field directly, so getRecentAccounts must already have loaded it and index must be
	 * in range. Unlike the dialog path, it also clears the stored credentials.
	 */
	public void removeRecentAccount(Context context, final int index)
	{
		recentAccounts.remove(index);
		PrefsUtils.putList("recently_account", recentAccounts);
		accountStore.clearCredentials();
		clearNotifications(context);
	}

	/**
	 * Cancels notification id 1 and resets PushMsgReceiver's static counter and its pending form
	 * ids.
	 */
	public void clearNotifications(Context context)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		PushMsgReceiver.notifyIndex = 1;
		PushMsgReceiver.pendingFormIds.clear();
	}

	/**
	 * Moves account to the front of the history and removes any earlier copy. For example, [b, a,
	 * c] plus a gives [a, b, c]. Breaking right after remove keeps the for-each iterator from
	 * being used on the changed list.
	 */
	public void addAccountHistory(String account)
	{
		List<String> history = getAccountHistory();
		if (history != null)
		{
			for (String a : history)
			{
				if (a.equals(account))
				{
					history.remove(a);
					break;
				}
			}
		} else
		{
			history = new ArrayList<String>();
		}
		history.add(0, account);
		PrefsUtils.putList("user_account_history", history);
	}

	public void saveAccountHistory(List<String> history)
	{
		PrefsUtils.putList("user_account_history", history);
	}

	public List<String> getAccountHistory()
	{
		return PrefsUtils.getList("user_account_history", null,
				new TypeToken<List<String>>()
				{
				});
	}

	/**
	 * If account already exists, updates its password in place; otherwise appends a new entry at
	 * the end. When nothing is stored yet, the new list lives only in the local variable, so the
	 * field stays null until the next getRecentAccounts call reads preferences.
	 */
	public void saveRecentAccount(String account, String password)
	{
		List<Map<String, String>> recentAccounts = getRecentAccounts();
		boolean add = true;
		if (recentAccounts != null)
		{
			for (int i = 0; i < recentAccounts.size(); ++i)
			{
				if (recentAccounts.get(i).get("account").equals(account))
				{
					recentAccounts.get(i).put("password", password);
					add = false;
					break;
				}
			}
		} else
		{
			recentAccounts = new ArrayList<Map<String, String>>();
		}
		if (add)
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("account", account);
			map.put("password", password);
			recentAccounts.add(map);
		}
		PrefsUtils.putList("recently_account", recentAccounts);
	}

	/**
	 * Returns null when the preference is absent, and it keeps retrying the read on each call
	 * until something is stored.
	 */
	public List<Map<String, String>> getRecentAccounts()
	{
		if (recentAccounts == null)
		{
			recentAccounts = PrefsUtils.getList("recently_account", null,
					new TypeToken<List<Map>>()
					{
					});
		}
		return recentAccounts;
	}

	/**
	 * Returns "PHPSESSID=<id>", or null when no id is stored.
	 */
	public String getSessionCookie()
	{
		String sessionId = PrefsUtils.getString("PHPSESSID", "");
		return sessionId.length() > 0 ? sessionCookieName + "=" + sessionId : null;
	}

	/**
	 * Prepends the session pair to any existing Cookie header. For example, existing "a=1" and id
	 * "xyz" give "PHPSESSID=xyz; a=1". With no stored id, the headers are left unchanged.
	 */
	public void attachSessionCookie(Map<String, String> headers)
	{
		String sessionId = PrefsUtils.getString("PHPSESSID", "");
		if (sessionId.length() > 0)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(sessionCookieName);
			builder.append("=");
			builder.append(sessionId);
			if (headers.containsKey(cookieHeader))
			{
				builder.append("; ");
				builder.append(headers.get(cookieHeader));
			}
			headers.put(cookieHeader, builder.toString());
		}
	}

	/**
	 * Reads only a Set-Cookie value that starts with PHPSESSID. It keeps the second '='-separated
	 * piece of the text before the first ';', so "PHPSESSID=abc; path=/" stores "abc".
	 */
	public void storeSessionCookie(Map<String, String> headers)
	{
		if (headers.containsKey(setCookieHeader))
		{
			if (headers.get(setCookieHeader).startsWith(sessionCookieName))
			{
				String cookie = headers.get(setCookieHeader);
				if (cookie.length() > 0)
				{
					String[] splitCookie = cookie.split(";");
					String[] splitSessionId = splitCookie[0].split("=");
					cookie = splitSessionId[1];
					PrefsUtils.putString("PHPSESSID", cookie);
				}
			}
		}
	}

	public void clearSession()
	{
		PrefsUtils.remove("PHPSESSID");
	}
}
