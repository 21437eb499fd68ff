// Stand-in for the Weibo SDK's share entry: no Weibo app is reached. The API it makes reports an
// installed Weibo that takes text and media together, keeps the requests sent (sent, oldest first),
// and reads a share result from an intent carrying BaseResponse's extras.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK{

	public static final List<BaseRequest> sent = new ArrayList<BaseRequest>();

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey){
		return new IWeiboShareAPI(){

			@Override
			public boolean registerApp(){
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled(){
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI(){
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI(){
				return 10351;
			}

			@Override
			public boolean sendRequest(BaseRequest request){
				sent.add(request);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler){
				if(intent == null || !intent.hasExtra(BaseResponse.EXTRA_ERRCODE)){
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(BaseResponse.EXTRA_ERRCODE, 2);
				response.errMsg = intent.getStringExtra(BaseResponse.EXTRA_ERRMSG);
				handler.onResponse(response);
				return true;
			}
		};
	}

	public static BaseRequest lastSent(){
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}
}
