package com.zaldefen.guess.framework.protocol;

import android.os.Handler;
import android.os.Looper;

import com.zaldefen.guess.business.common.cache.Cache;
import com.zaldefen.guess.business.common.protocol.ProcessStatus;
import com.zaldefen.guess.framework.util.Logger;
import com.zaldefen.guess.util.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the app's server: getInfoParameter() (JSON or RSA text, or null for none) is
 * POSTed to the server address plus getRequestUrl(), with the session token in the "token" header
 * when logged in. The answer {"result_code":int,"body":...} goes to onResult. run sends on a
 * background thread and calls onResult and then the listener on the main thread. Without an answer
 * the status is ErrNetwork.
 */
public abstract class BaseProcess {
	private static final Logger logger = new Logger("BaseProcess");
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private ProcessStatus.Status status = ProcessStatus.Status.ErrUnkown;

	protected abstract String getRequestUrl();

	protected abstract String getInfoParameter();

	protected abstract void onResult(JSONObject result);

	protected abstract String getFakeResult();

	public void run() {
		run(null);
	}

	public void run(final ResponseListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String answer = send();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handleAnswer(answer);
						if (listener != null) {
							listener.onResponse(null);
						}
					}
				});
			}
		});
	}

	/**
	 * For a caller that needs the answer before it goes on: sends on the background thread, waits
	 * for it and runs onResult on the calling thread.
	 */
	protected void runAndWait() {
		String answer = null;
		try {
			answer = executor.submit(new Callable<String>() {
				@Override
				public String call() {
					return send();
				}
			}).get();
		} catch (Exception e) {
			logger.d(getRequestUrl() + ": " + e);
		}
		handleAnswer(answer);
	}

	public ProcessStatus.Status getStatus() {
		return status;
	}

	public void setStatus(ProcessStatus.Status status) {
		this.status = status;
	}

	public void setProcessStatus(int resultCode) {
		status = ProcessStatus.fromCode(resultCode);
	}

	private void handleAnswer(String answer) {
		if (answer == null) {
			status = ProcessStatus.Status.ErrNetwork;
			return;
		}
		try {
			onResult(new JSONObject(answer));
		} catch (JSONException e) {
			status = ProcessStatus.Status.ErrUnkown;
		}
	}

	private String send() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Const.getServerUrl() + getRequestUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			String token = Cache.getInstance().getUser().getToken();
			if (token != null && token.length() > 0) {
				conn.setRequestProperty("token", token);
			}
			String param = getInfoParameter();
			OutputStream out = conn.getOutputStream();
			try {
				if (param != null) {
					out.write(param.getBytes("UTF-8"));
				}
			} finally {
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logger.d(getRequestUrl() + ": HTTP " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					answer.write(buffer, 0, n);
				}
				return answer.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.d(getRequestUrl() + ": " + e);
			return null;
		}
	}
}
