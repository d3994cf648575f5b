package com.zaldefen.guess.business.common.protocol;

import android.os.Handler;
import android.os.Looper;

import com.zaldefen.guess.framework.protocol.BaseProcess;
import com.zaldefen.guess.framework.protocol.ResponseListener;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Base of the uploads to the file store (the Qiniu client). It extends ProcessStatus so that the
 * uploads name its Status directly. The app's server hands out the upload token; the file store
 * answers 401 to a token whose session has ended.
 */
public abstract class BaseQiniuFileUploadProcess extends ProcessStatus {
	protected String requestId;
	protected byte fileUsage;
	protected ResponseListener mListener;
	protected Status mStatus = Status.ErrUnkown;

	public Status getStatus() {
		return mStatus;
	}

	/**
	 * A new upload token from the app's server, or null when it gives none. The request runs on a
	 * background thread while the caller waits for it.
	 */
	protected String getUploadToken() {
		return new UploadTokenProcess().fetch();
	}

	/** A new key for the file: its usage, a random id and the file's extension, e.g. "1_(uuid).jpg". */
	protected String getFileKey(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return fileUsage + "_" + UUID.randomUUID() + (dot < 0 ? "" : name.substring(dot));
	}

	/** Tells the listener of a refused upload from the main thread, once the upload's callback has returned. */
	protected static class AsyncComm {
		private final String requestId;
		private final ResponseListener listener;

		public AsyncComm(String requestId, ResponseListener listener) {
			this.requestId = requestId;
			this.listener = listener;
		}

		public void execute() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResponse(requestId);
				}
			});
		}
	}

	private static class UploadTokenProcess extends BaseProcess {
		private String token;

		String fetch() {
			runAndWait();
			return token;
		}

		@Override
		protected String getRequestUrl() {
			return "/file/get_upload_token.html";
		}

		@Override
		protected String getInfoParameter() {
			return null;
		}

		@Override
		protected void onResult(JSONObject result) {
			setProcessStatus(result.optInt("result_code"));
			JSONObject body = result.optJSONObject("body");
			if (getStatus() == Status.Success && body != null) {
				token = body.optString("token", null);
			}
		}

		@Override
		protected String getFakeResult() {
			return null;
		}
	}
}
