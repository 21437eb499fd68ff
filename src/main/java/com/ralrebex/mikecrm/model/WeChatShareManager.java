/*
 * Lazily created singleton that registers the app with the WeChat SDK when it is constructed, then
 * sends share requests through that API. Each request wraps a text or webpage object in a
 * WXMediaMessage and stamps a transaction string. The scene selects the timeline (1) or a chat
 * (0). Construction uses MainApplication.getInstance(), so the application must already exist.
 */
package com.ralrebex.mikecrm.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.ralrebex.mikecrm.R;
import com.ralrebex.mikecrm.config.WechatAppConfig;
import com.ralrebex.mikecrm.app.MainApplication;

import java.io.ByteArrayOutputStream;

public class WeChatShareManager {

  private static WeChatShareManager instance = null;

  private IWXAPI api;

  public static WeChatShareManager getInstance() {
    if (instance == null) {
      instance = new WeChatShareManager();
    }

    return instance;
  }

  private WeChatShareManager() {
    registerWithWeChat();
  }

  private void registerWithWeChat() {
    api = WXAPIFactory.createWXAPI(MainApplication.getInstance(), WechatAppConfig.appId, true);
    api.registerApp(WechatAppConfig.appId);
  }

  /**
   * Returns the type followed by the current milliseconds, such as "text" plus the millis, or just
   * the milliseconds when type is null.
   */
  private String createTransaction(String type) {
    return (type == null) ? String.valueOf(System.currentTimeMillis())
        : (type + System.currentTimeMillis());
  }

  public void shareText(String text, boolean toTimeline) {
    // Null or empty text sends nothing.
    if (text == null || text.length() == 0) {
      return;
    }

    // 初始化一个WXTextObject对象
    WXTextObject textObj = new WXTextObject();
    textObj.text = text;

    // 用WXTextObject对象初始化一个WXMediaMessage对象
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = textObj;
    msg.description = text;

    // 构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = createTransaction("text"); // transaction字段用于唯一标识一个请求
    req.message = msg;
    // 1: 朋友圈, 0: 会话
    req.scene = toTimeline ? 1 : 0;
    // 调用api接口，发送数据到微信
    api.sendReq(req);
  }

  public void shareWebpage(String title, String description, String actionUrl, boolean toTimeline) {
    // Only description and URL are required; title may be null.
    if (description == null || actionUrl == null) {
      return;
    }

    try {
      WXWebpageObject webpage = new WXWebpageObject();
      webpage.webpageUrl = actionUrl;

      WXMediaMessage msg = new WXMediaMessage();
      msg.mediaObject = webpage;
      msg.title = title;
      msg.description = description;

      BitmapDrawable logoDrawable =
          (BitmapDrawable)
              MainApplication.getInstance().getResources().getDrawable(R.drawable.logo_sns);
      Bitmap thumb = logoDrawable.getBitmap();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Starts at full JPEG quality, then lowers quality by 5 per pass until the thumbnail passes
      // the 32 KB test or quality reaches 0. The division truncates, so anything under 33792 bytes
      // passes; for example, 33000 bytes counts as 32.
      thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);

      // 压缩缩略图至 32KB 以内
      int options = 100;
      while (options > 0 && (baos.toByteArray().length / 1024) > 32) {
        baos.reset();
        options -= 5;
        thumb.compress(Bitmap.CompressFormat.JPEG, options, baos);
      }

      msg.thumbData = baos.toByteArray();

      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = createTransaction("webpage");
      req.message = msg;
      req.scene = toTimeline ? 1 : 0;
      api.sendReq(req);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
