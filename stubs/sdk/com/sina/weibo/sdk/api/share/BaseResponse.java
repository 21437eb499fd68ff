// Stand-in for the Weibo SDK's share result: errCode 0 done, 1 cancelled, 2 failed. The Weibo app
// hands it back in an intent with the two extras named here.
package com.sina.weibo.sdk.api.share;

public class BaseResponse{

	public static final String EXTRA_ERRCODE = "_weibo_resp_errcode";

	public static final String EXTRA_ERRMSG = "_weibo_resp_errstr";

	public int errCode;

	public String errMsg;
}
