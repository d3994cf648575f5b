// Stand-in for the Qiniu SDK's UpCompletionHandler: told how an upload ended, on the main thread.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
