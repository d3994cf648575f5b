// Stand-in for the WeChat SDK's IWXAPI: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	void registerApp(String appId);

	boolean isWXAppInstalled();

	/** Returns whether the request reached WeChat. */
	boolean sendReq(BaseReq req);

	/** Hands WeChat's answer in the intent to the handler; returns whether there was one. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
