// Stand-in for the Weibo SDK's result handler.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler{

	public interface Response{

		void onResponse(BaseResponse baseResp);
	}
}
