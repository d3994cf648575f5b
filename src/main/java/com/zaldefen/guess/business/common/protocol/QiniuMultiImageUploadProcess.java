/*
 * Uploads a list of image files to Qiniu with one shared token and one put per file. It reports to
 * the listener once, either when every file has succeeded or on the first failure. The completion
 * callbacks share resultUrls and isFailure. Success is detected when the count of collected URLs
 * reaches the list size. URLs are added in completion order, not input order. Once any upload
 * fails, getResultUrls returns an empty list, so a caller sees either every URL or none.
 */
package com.zaldefen.guess.business.common.protocol;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zaldefen.guess.framework.protocol.ResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QiniuMultiImageUploadProcess extends BaseQiniuFileUploadProcess {
	private List<String> resultUrls;
	private List<File> imageFiles;
	/**
	 * Set by the first failing callback or by an exception, and never reset. It keeps the listener
	 * from being told about more than one failure.
	 */
	private boolean isFailure;
	
	public QiniuMultiImageUploadProcess() {
		this.resultUrls = new ArrayList<String>();
		this.isFailure = false;
	}
	
	public void run(String requestId, byte fileUsage, List<File> imageFiles, ResponseListener listener) {
		this.requestId = requestId;
		this.fileUsage = fileUsage;
		this.imageFiles = imageFiles;
		this.mListener = listener;
		
		uploadFile();
	}
	
	public List<String> getResultUrls() {
		// Clearing empties the same list the callbacks append to, so later successes after a
		// failure can refill it.
		if (isFailure)
			resultUrls.clear();
		return resultUrls;
	}
	
	private void uploadFile() {
		try {
			String uploadToken = this.getUploadToken();
			if (uploadToken == null) {
				mStatus = Status.ErrUnkown;
				mListener.onResponse(requestId);
			} else {
				// Each callback counts successes against this total. An empty list is reported as
				// success at once.
				final int imageFileSize = imageFiles.size();
				if (imageFileSize == 0) {
					mStatus = Status.Success;
					mListener.onResponse(requestId);
				}
				for (File imageFile : imageFiles) {
					final String fileKey = this.getFileKey(imageFile);
				
					UploadManager uploadManager = new UploadManager();
					uploadManager.put(imageFile, fileKey, uploadToken, 
							new UpCompletionHandler() {

								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									if (info.isOK()) {
										String resultUrl = "/" + fileKey;
										resultUrls.add(resultUrl);
										// With three files, the third successful callback sends
										// the single success report. If any file fails, the size
										// never reaches three, so success is not reported.
										if (resultUrls.size() == imageFileSize) {
											mStatus = Status.Success;
											mListener.onResponse(requestId);
										}
									} else {
										// only the first failure is reported to the listener
										if (!isFailure) {
											if (info.statusCode == 401) {
												mStatus = Status.ErrLoginTimeOut;
												new AsyncComm(requestId, mListener).execute();
											} else {
												mStatus = Status.ErrUnkown;
												mListener.onResponse(requestId);
											}
										}
										// Set after the check above so that the first failure
										// still reaches the listener.
										isFailure = true;
									}
								} 
							}, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Shares the failure flag with the callbacks, so a thrown exception and a failed
			// upload together produce one report.
			if (!isFailure) {
				isFailure = true;
				mStatus = Status.ErrUnkown;
				mListener.onResponse(requestId);
			}
		}
	}

}
