/*
 * Lazily created singleton around the Weibo share API and SSO login. init must run first, because
 * it keeps the context and creates the share API that register, shareWebpage and handleResponse
 * use. register stores an AuthCallback and, when the Weibo app is installed, authorizes. A
 * still-valid saved token triggers the callback at once; otherwise an SsoHandler starts login and
 * WeiboAuthListenerImpl completes it. Sharing builds a webpage object with the app logo and sends
 * either a multi-message or a single media message, depending on the installed app's API level.
 */
package com.ralrebex.mikecrm.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.config.QqAppConfig;
import com.ralrebex.mikecrm.app.MainApplication;

public class WeiboManager {

  private static WeiboManager instance = null;

  private Oauth2AccessToken accessToken = null;
  private SsoHandler ssoHandler;

  private IWeiboShareAPI shareApi = null;

  /**
   * Package-visible so WeiboAuthListenerImpl can call it after a new login. When it is null, the
   * call is skipped.
   */
  AuthCallback authListener = null;

  private Context context = null;

  private WeiboManager() {}

  public static WeiboManager getInstance() {
    if (instance == null) {
      instance = new WeiboManager();
    }
    return instance;
  }

  public void init(Context context) {
    this.context = context;
    shareApi = WeiboShareSDK.createWeiboAPI(context, QqAppConfig.appId);
  }

  /**
   * Returns true only when the parsed token is valid, and saves the token only then. The field
   * keeps the parsed token either way.
   */
  public boolean handleAuthResult(Context context, Bundle values) {
    boolean result = false;

    accessToken = Oauth2AccessToken.parseAccessToken(values);
    if (accessToken.isSessionValid()) {
      AccessTokenStore.saveToken(context, accessToken);
      result = true;
    }

    return result;
  }

  private boolean loadSavedToken(Context context) {
    accessToken = AccessTokenStore.loadToken(context);
    return accessToken.isSessionValid();
  }

  /**
   * context must implement IWeiboHandler.Response, which receives the share result.
   */
  public void handleResponse(Intent intent, Context context) {
    shareApi.handleWeiboResponse(intent, (IWeiboHandler.Response) context);
  }

  /**
   * context must be an Activity for the SsoHandler. When the saved token is still valid, no
   * handler is created and getSsoHandler keeps returning the previous value.
   */
  private void authorize(Context context) {
    if (!loadSavedToken(context)) {
      ssoHandler =
          new SsoHandler(
              (Activity) context,
              new WeiboAuth(
                  context,
                  QqAppConfig.appId,
                  "https://api.weibo.com/oauth2/default.html",
                  "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
      ssoHandler.authorize(new WeiboAuthListenerImpl(this, context), null);
    } else {
      if (authListener != null) {
        authListener.onAuthSuccess();
      }
    }
  }

  public void shareWebpage(String link, String title) {
    WebpageObject mediaObject = new WebpageObject();
    mediaObject.identify = Utility.generateGUID();
    // The card title is the app name. The given title becomes both the description and the text
    // object.
    mediaObject.title = context.getString(R.string.app_name);
    mediaObject.description = title;
    BitmapDrawable logoDrawable =
        (BitmapDrawable)
            MainApplication.getInstance().getResources().getDrawable(R.drawable.logo_sns);
    Bitmap bitmap = logoDrawable.getBitmap();
    mediaObject.setThumbImage(bitmap);
    mediaObject.actionUrl = link;
    TextObject textObject = new TextObject();
    textObject.text = title;

    // Nothing is sent when the installed Weibo app reports no API support. At level 10351 or
    // above, the text and webpage are sent together; below it, only the webpage is sent.
    if (shareApi.isWeiboAppSupportAPI()) {
      int supportApi = shareApi.getWeiboAppSupportAPI();
      if (supportApi >= 10351) {
        shareMultiMessage(mediaObject, textObject);
      } else {
        shareMedia(mediaObject);
      }
    }
  }

  /**
   * 第三方应用发送请求消息到微博，唤起微博分享界面。 注意：当 {@link IWeiboShareAPI#getWeiboAppSupportAPI()} >= 10351 时，支持同时分享多条消息，
   * 同时可以分享文本、图片以及其它媒体资源（网页、音乐、视频、声音中的一种）。
   *
   * @param mediaObject 多媒体(视频、音乐 ...)数据对象
   * @param textObject 文本数据对象
   */
  public void shareMultiMessage(BaseMediaObject mediaObject, TextObject textObject) {
    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    weiboMessage.textObject = textObject;
    weiboMessage.mediaObject = mediaObject;

    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    request.transaction = String.valueOf(System.currentTimeMillis());
    request.multiMessage = weiboMessage;

    shareApi.sendRequest(request);
  }

  /**
   * 第三方应用发送请求消息到微博，唤起微博分享界面。
   *
   * @param mediaObject 多媒体(视频、音乐 ...)数据对象
   */
  public void shareMedia(BaseMediaObject mediaObject) {
    WeiboMessage weiboMessage = new WeiboMessage();
    weiboMessage.mediaObject = mediaObject;
    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
    request.transaction = String.valueOf(System.currentTimeMillis());
    request.message = weiboMessage;
    shareApi.sendRequest(request);
  }

  /**
   * Registers the app with Weibo on every call, before any authorization starts.
   */
  public void register(AuthCallback authListener, Context context) {
    this.authListener = authListener;
    shareApi.registerApp();
    if (shareApi.isWeiboAppInstalled()) {
      authorize(context);
    }
  }

  public SsoHandler getSsoHandler() {
    return ssoHandler;
  }
}
