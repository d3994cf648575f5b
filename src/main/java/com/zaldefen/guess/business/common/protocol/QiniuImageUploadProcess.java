/*
 * Uploads one image file to Qiniu storage with an upload token from the base class and reports the
 * outcome to a ResponseListener under the caller's requestId. run stores the request fields and
 * then starts the upload. Each path sets mStatus before it notifies, so the listener can read the
 * status when called. getResultUrl holds a value only after a successful upload. A 401 reply sets
 * a login-timeout status and starts an AsyncComm with the same requestId and listener instead of
 * calling the listener directly.
 */
package com.zaldefen.guess.business.common.protocol;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zaldefen.guess.framework.protocol.ResponseListener;

import java.io.File;

import org.json.JSONObject;

public class QiniuImageUploadProcess extends BaseQiniuFileUploadProcess {
	private String resultUrl;
	private File imageFile;
	
	/**
	 * The fields must be assigned before uploadFile runs, because the asynchronous completion
	 * handler reads requestId and mListener later.
	 */
	public void run(String requestId, byte fileUsage, File imageFile, ResponseListener listener) {
		this.requestId = requestId;
		this.fileUsage = fileUsage;
		this.imageFile = imageFile;
		this.mListener = listener;
		
		uploadFile();
	}
	
	public String getResultUrl() {
		return resultUrl;
	}
	
	private void uploadFile() {
		try {
			String uploadToken = this.getUploadToken();
			// Without a token, no upload is attempted and failure is reported at once.
			if (uploadToken == null) {
				mStatus = Status.ErrUnkown;
				mListener.onResponse(requestId);
			} else {
				final String fileKey = this.getFileKey(imageFile);
			
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(imageFile, fileKey, uploadToken, 
						new UpCompletionHandler() {

							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								if (info.isOK()) {
									mStatus = Status.Success;
									// The relative URL is the upload key with a leading slash, so
									// key k yields "/k".
									resultUrl = "/" + fileKey;
									mListener.onResponse(requestId);
								} else if (info.statusCode == 401) {
									mStatus = Status.ErrLoginTimeOut;
									new AsyncComm(requestId, mListener).execute();
								} else {
									mStatus = Status.ErrUnkown;
									mListener.onResponse(requestId);
								}
							} 
						}, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mStatus = Status.ErrUnkown;
			mListener.onResponse(requestId);
		}
	}

}
