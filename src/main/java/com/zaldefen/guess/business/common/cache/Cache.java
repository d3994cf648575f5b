package com.zaldefen.guess.business.common.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.zaldefen.guess.business.common.module.CheckGuide;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.business.common.persistor.CheckGuidePreferences;
import com.zaldefen.guess.util.Const;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * What the app keeps about its user. The user is stored in the "cache" preferences, so the
 * logged-in account is still there at the next start. deviceToken (the push registration id) and
 * the user's device id are one value: it is read from the stored user and stored with it.
 */
public class Cache {
	private static Cache instance;

	public String deviceToken;

	private final Context application;
	private final SharedPreferences preferences;
	private final CheckGuidePreferences checkGuidePreferences = new CheckGuidePreferences();
	private User mUser;
	private String publicKey;

	private Cache() {
		application = Const.Application;
		preferences = application.getSharedPreferences("cache", Context.MODE_PRIVATE);
		mUser = loadUser();
		deviceToken = mUser.getDeviceId();
	}

	/** One cache for each start of the application. */
	public static synchronized Cache getInstance() {
		if (instance == null || instance.application != Const.Application) {
			instance = new Cache();
		}
		return instance;
	}

	/** The current user; an empty User before anyone logs in. */
	public User getUser() {
		return mUser;
	}

	public void setmUser(User user) {
		mUser = user;
		refreshCacheUser();
	}

	/** Stores the current user as it now stands. */
	public void refreshCacheUser() {
		if (!TextUtils.isEmpty(deviceToken)) {
			mUser.setDeviceId(deviceToken);
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(mUser);
			out.close();
			preferences.edit().putString("user", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLoginFlag(boolean login) {
		preferences.edit().putBoolean("login", login).commit();
	}

	/** The server's RSA public key (Base64), as fetched at the start. */
	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public CheckGuide getCheckGuide() {
		return checkGuidePreferences.getCheckGuide();
	}

	public void setCheckGuide(int guidePosition, int state) {
		checkGuidePreferences.setCheckGuide(guidePosition, state);
	}

	private User loadUser() {
		String stored = preferences.getString("user", null);
		if (stored != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
				return (User) in.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new User();
	}
}
