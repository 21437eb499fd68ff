// Stand-in for the Weibo SDK's web page content.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject{
}
