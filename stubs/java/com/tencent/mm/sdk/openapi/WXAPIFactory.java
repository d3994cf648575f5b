// Stand-in for the WeChat SDK's WXAPIFactory. WeChat is a sign-in, share and pay service that is
// not on this device: the handle reports it not installed, sends nothing (so nothing is paid) and
// finds no answer in an intent. A test hands a response to WXEntryActivity/WXPayEntryActivity.onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
	private static final IWXAPI API = new IWXAPI() {
		@Override
		public void registerApp(String appId) {
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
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
