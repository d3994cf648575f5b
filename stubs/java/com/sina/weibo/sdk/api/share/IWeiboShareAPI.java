// Stand-in for the Weibo SDK's IWeiboShareAPI: the app's handle for posting to Weibo.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	boolean isWeiboAppSupportAPI();

	void registerApp();

	/** Returns whether the post reached Weibo. */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
