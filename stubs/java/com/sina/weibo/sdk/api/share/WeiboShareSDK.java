// Stand-in for the Weibo SDK's WeiboShareSDK. Weibo is a share service not on this device: the
// handle reports it unsupported and sends nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public final class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			@Override
			public void registerApp() {
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				return false;
			}
		};
	}
}
