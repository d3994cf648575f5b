/*
 * Caches friend records (userId, nickName, remarkName) in a per-user SQLite file named Friend plus
 * the userId plus .db. getInstance keeps one shared helper and replaces it when the requested
 * userId changes, so data for different logged-in users stays in separate files. Inserts replace
 * rows with the same userId, remark names are copied from the cache onto User lists, and updates
 * and deletes work by userId. Write methods show a toast and stop when the writable database
 * cannot be opened. Every operation goes through the static instance ins and stores its handle in
 * friendDB.
 */
package com.zaldefen.guess.business.common.persistor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zaldefen.guess.ZaldefenApplication;
import com.zaldefen.guess.business.common.module.User;
import com.zaldefen.guess.framework.ui.helper.Alert;

import java.util.List;

public class FriendRelationHelper extends SQLiteOpenHelper {

	/**
	 * Shared by all callers; insUserId records which user's file it was opened for.
	 */
	private static FriendRelationHelper ins;
	private static String insUserId;
	/**
	 * userId is the primary key, so the table holds at most one row per friend.
	 */
	private static final String CREATE_FRIEND_RELATION_TABLE = "create table Friends (userId text primary key,"
			+ "nickName text,"
			+ "remarkName text" + ")";
	public static final int dBVersion=1;
	private SQLiteDatabase friendDB;


	/**
	 * The helper is created for the given userId, and the database file name comes from it.
	 * A call with another userId closes the current helper and opens that user's file.
	 */
	public static FriendRelationHelper getInstance(String userId){
		// For example, getInstance("42") twice returns the same helper, while a later
		// getInstance("7") closes it and opens Friend7.db.
		if (ins==null || !TextUtils.equals(userId, insUserId)){
		if (ins!=null){
			ins.close();
		}
		// Uses the application context, so the helper does not hold onto any Activity.
		ins = new FriendRelationHelper(ZaldefenApplication.applicationContext,"Friend"+userId+".db",null, FriendRelationHelper.dBVersion);
		insUserId = userId;
		}
		return  ins ;
	}

	private FriendRelationHelper(Context context, String name, CursorFactory factory,
								  int version) {
		super(context, name, factory, version);
	}



	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL(CREATE_FRIEND_RELATION_TABLE);
	}

	/* 更新数据库时触发 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

    /* 向缓存中添加好友信息 */
	public void insertFriendToDB(List<User> friendList) {
		try
		{
			// Opened through ins, the current shared helper, not through this object.
			friendDB = ins.getWritableDatabase();
		}catch (Exception e){
			// Nothing from the list is written when the database cannot be opened.
			Alert.Toast("内存空间不足！");
			return;
		}

		// One ContentValues is reused for every friend; clear() at the end of each pass stops
		// values from carrying over between rows.
		ContentValues friendItem = new ContentValues();
		for (User friend : friendList) {
			friendItem.put("userId", friend.getUserId());
			friendItem.put("nickName", friend.getNickName());
			friendItem.put("remarkName", friend.getRemarkName());
			// A userId already in the table has its row replaced with the new names.
			friendDB.insertWithOnConflict("Friends", null, friendItem,
					SQLiteDatabase.CONFLICT_REPLACE);
			friendItem.clear();
		}
	}

	/* 根据好友id查询缓存好友信息 */
	public FriendEntity queryFriendById(String userId) {
		friendDB = ins.getReadableDatabase();
		Cursor friendCursor = friendDB.query("Friends", null, "userId=?",
				new String[] { userId }, null, null, null);
		// If no row matches, the entity is returned with all fields null and not as null itself.
		FriendEntity friend = new FriendEntity();
		try {
			while (friendCursor.moveToNext()) {
				friend.userId = friendCursor.getString(friendCursor
						.getColumnIndex("userId"));
				friend.nickname = friendCursor.getString(friendCursor
						.getColumnIndex("nickName"));
				friend.remarkName = friendCursor.getString(friendCursor
						.getColumnIndex("remarkName"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			friendCursor.close();
		}
		return friend;
	}

	/* 根据查询从缓存中补充对应好友的备注信息 */
	public List<User> queryFriendRemarkNameByList(
			List<User> friendList) {
		friendDB = ins.getReadableDatabase();
		// Runs one query per user; a user with no cached row keeps its current remarkName.
		for (User friendUser : friendList) {
			Cursor friendCursor = friendDB.query("Friends", null, "userId=?",
					new String[] { friendUser.getUserId() }, null, null, null);
			try {
				while (friendCursor.moveToNext()) {
					friendUser.setRemarkName(friendCursor.getString(friendCursor
							.getColumnIndex("remarkName")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				friendCursor.close();
			}
		}
		// The same list is returned after being changed in place.
		return friendList;
	}

	/* 根据编辑后返回的信息更新缓存中的用户信息 */
	public int updateFriendById(String userId, String remarkName) {
		try
		{
			friendDB = ins.getWritableDatabase();
		}catch (Exception e){
			Alert.Toast("内存空间不足！");
			return -1;
		}
		ContentValues friendItem = new ContentValues();
		friendItem.put("remarkName", remarkName);
		// Returns the number of rows changed: 0 when the userId is not cached and -1 when the
		// database could not be opened.
		return friendDB.update("Friends", friendItem, "userId=?",
				new String[] { userId });
	}

    /* 根据返回的删除好友集合id从本地库中删除 */
	public void deleteFriendByList(List<User> deleList) {
		try
		{
			friendDB = ins.getWritableDatabase();
		}catch (Exception e){
			Alert.Toast("内存空间不足！");
			return;
		}

		for (User friend : deleList) {
			// An id with no row deletes nothing and raises no error.
			friendDB.delete("Friends", "userId= ?", new String[] { friend.getUserId() });
		}
	}

	/**
	 * An inner class, so each instance is tied to a helper; its fields are package-private and
	 * have no accessors.
	 */
	public class FriendEntity {
		String userId;
		String nickname;
		String remarkName;

		FriendEntity() {
		}
	}
}
