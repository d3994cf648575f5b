// Stand-in for the Qiniu SDK's UploadManager. Qiniu's cloud is out of reach, so the file goes to the
// app's stand-in server: POST {guess.server}/upload?key=..&token=.. with the file's bytes, off the
// main thread; the handler gets the HTTP status and the JSON answer on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.zaldefen.guess.util.Const;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.json.JSONObject;

public class UploadManager {
	/** options: the callers pass none. */
	public void put(final File file, final String key, final String token, final UpCompletionHandler handler,
			Object options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				JSONObject response = null;
				try {
					URL url = new URL(Const.getServerUrl() + "/upload?key=" + URLEncoder.encode(key, "UTF-8")
							+ "&token=" + URLEncoder.encode(token, "UTF-8"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(Files.readAllBytes(file.toPath()));
					out.close();
					status = conn.getResponseCode();
					if (status == 200) {
						response = new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ResponseInfo info = new ResponseInfo(status);
				final JSONObject answer = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, info, answer);
					}
				});
			}
		}).start();
	}
}
