// Stand-in for the WeChat SDK's factory: the API it makes reaches no WeChat app; it keeps the
// requests sent (sent, oldest first) so a test or the host can see what was shared.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory{

	public static final List<BaseReq> sent = new ArrayList<BaseReq>();

	public static String registeredAppId = null;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature){
		return new IWXAPI(){

			@Override
			public boolean registerApp(String id){
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req){
				sent.add(req);
				return true;
			}
		};
	}

	public static BaseReq lastSent(){
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}
}
