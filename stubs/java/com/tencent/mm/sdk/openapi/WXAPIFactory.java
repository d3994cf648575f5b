// Stand-in for the WeChat SDK's WXAPIFactory. WeChat is a sign-in, share and pay service that is
// not on this device: the handle reports it not installed, sends nothing (so nothing is paid) and
// finds no answer in an intent. A test hands a response to WXEntryActivity/WXPayEntryActivity.onResp;
// only a test sets installed, for a sign-in whose request then reaches WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
	public static boolean installed;

	private static final IWXAPI API = new IWXAPI() {
		@Override
		public void registerApp(String appId) {
		}

		@Override
		public boolean isWXAppInstalled() {
			return installed;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return installed && req instanceof SendAuth.Req;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}
	};

	public static IWXAPI createWXAPI(Context context, String appId) {
		return API;
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return API;
	}
}
