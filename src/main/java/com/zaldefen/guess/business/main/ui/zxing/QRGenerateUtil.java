/*
 * Builds the JSON payloads that get encoded into QR codes, and renders a string as a QR bitmap in
 * the background. User and guess payloads carry request_type 1 or 2 along with Android and iOS
 * target-class entries. A code payload carries only request_type 3 and the code. The string from
 * any of the builders can be handed to generateQr.
 */
package com.zaldefen.guess.business.main.ui.zxing;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.DisplayUtils;
import cn.bingoogolapple.qrcode.zxing.EncodingHandler;

import com.google.zxing.WriterException;
import com.zaldefen.guess.util.Const;

import org.json.JSONObject;

public class QRGenerateUtil 
{
	public static final String TARGET_CLASS = "target_class";
	public static final String IOS_TARGET_CLASS = "ios_target_class";
	public static final String IOS_USER_STORY_KEY = "storyboard_name";
	public static final String IOS_USER_STORY_VALUE = "User";
	public static final String IOS_GUESS_STORY_VALUE = "Main";
	public static final String REQUEST_TYPE = "request_type";
	public static final String USER_ID = "user_id";
	public static final String GUESS_ID = "guess_id";
	public static final String CODE_KEY = "code";
	public static final int USER_TYPE = 1;
	public static final int GUESS_TYPE = 2;
	public static final int CODE_TYPE = 3;
	
	/**
	 * The bitmap is created in doInBackground and set in onPostExecute, so the ImageView is
	 * touched only on the main thread. The side length is 200 dp turned into pixels with the
	 * application context; at a density of 2 that is 400 px.
	 */
	public static void generateQr(final String codeStr, final ImageView contain) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					bitmap = EncodingHandler.createQRCode(codeStr, (int) DisplayUtils.dp2px(Const.Application, (float) 200));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				return bitmap;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) 
			{
				if (result != null) {
					contain.setImageBitmap(result);
				}
			};
		}.execute();
	}
	
	/**
	 * Returns null instead of throwing when building the JSON fails, so callers must check before
	 * encoding. The result holds target_class, ios_target_class, storyboard_name "User",
	 * request_type 1 and user_id.
	 */
	public static String getUserRequestString(String userId) {
		try {
			JSONObject json = new JSONObject();
			json.put(TARGET_CLASS, "com.zaldefen.guess.business.main.ui.SearchUserDetailActivity");
			json.put(IOS_TARGET_CLASS, "PersonalInfoViewController");
			json.put(IOS_USER_STORY_KEY, IOS_USER_STORY_VALUE);
			json.put(REQUEST_TYPE, USER_TYPE);
			json.put(USER_ID, userId);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Same shape as the user payload, but with storyboard_name "Main", request_type 2 and
	 * guess_id.
	 */
	public static String getGuessRequestString(String guessId) {
		try {
			JSONObject json = new JSONObject();
			json.put(TARGET_CLASS, "com.zaldefen.guess.business.guess.ui.GuessDetailForSquareActivity");
			json.put(IOS_TARGET_CLASS, "quizDetailViewController");
			json.put(IOS_USER_STORY_KEY, IOS_GUESS_STORY_VALUE);
			json.put(REQUEST_TYPE, GUESS_TYPE);
			json.put(GUESS_ID, guessId);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * For "abc" the string holds request_type 3 and code "abc", with no target-class entries.
	 */
	public static String getCodeRequestString(String codeString) {
		try {
			JSONObject json = new JSONObject();
			json.put(REQUEST_TYPE, CODE_TYPE);
			json.put(CODE_KEY, codeString);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
