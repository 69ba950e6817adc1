/*
 * Holds a user entry: id, login, type, rating, visibility, counts, image, moderator rating and
 * comment value. It is parsed either from server JSON, where most keys are optional, or from a
 * cursor row in a fixed column order.
 */
package com.jalviria.topgames.Descr;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendDescr {
	public int mId;
	public String mLogin;
	public int mUserType;
	public int mRating;
	public boolean mFlagVisible;
	/**
	 * Boxed so they stay null when the JSON omits them; parseCursor always fills them.
	 */
	public Integer mCntUsers;
	public Integer mCntGames;
	public String mImage;
	public int mRatingModerator;
	public int mComment;
	
	
	public FriendDescr(){}

	/**
	 * Only u_id is required. Absent u_concept, u_moderator and u_comment become 0, and an absent
	 * u_image becomes an empty string. Absent u_rating and u_visible keep their 0 and false
	 * defaults.
	 */
	public static FriendDescr parseJSONObj(JSONObject obj) throws JSONException {
		FriendDescr rec = new FriendDescr();
		rec.mId = obj.getInt("u_id");
		rec.mLogin = obj.optString("u_login");
		if (obj.has("u_concept")){
			rec.mUserType = obj.getInt("u_concept");
		}else{
			rec.mUserType = 0;
		}
		if (obj.has("u_rating")) rec.mRating = obj.getInt("u_rating");
		// Visible only when the value is exactly 1.
		if (obj.has("u_visible")) rec.mFlagVisible = (obj.getInt("u_visible") == 1); 
		if (obj.has("u_cnt_users")) rec.mCntUsers = obj.getInt("u_cnt_users");
		if (obj.has("u_cnt_games")) rec.mCntGames = obj.getInt("u_cnt_games");
		if (obj.has("u_image")){
			rec.mImage = obj.optString("u_image");
		}else{
			rec.mImage = "";
		}
		if (obj.has("u_moderator")){
			rec.mRatingModerator = obj.getInt("u_moderator");
		}else{
			rec.mRatingModerator = 0;
		}
		if (obj.has("u_comment")){
			rec.mComment = obj.optInt("u_comment");
		}else{
			rec.mComment = 0;
		}
		Log.d("test5", "---> "+rec.mLogin+"--->"+rec.mImage+"<--");
		return rec;
	}

	public static ArrayList<FriendDescr> parseJSONArr(JSONArray arr)
			throws JSONException {
		ArrayList<FriendDescr> list = new ArrayList<FriendDescr>();
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			list.add(parseJSONObj(arr.getJSONObject(i)));
		}
		return list;
	}
	
	/**
	 * Column 5 holds games and column 6 holds users, the reverse of the field declaration order.
	 */
	public static FriendDescr parseCursor(Cursor pCursor) {
		FriendDescr rec = new FriendDescr();
		rec.mId = pCursor.getInt(0);
		rec.mLogin = pCursor.getString(1);
		rec.mUserType = pCursor.getInt(2);
		rec.mRating = pCursor.getInt(3);
		rec.mFlagVisible = (pCursor.getInt(4) == 1);
		rec.mCntGames = pCursor.getInt(5);
		rec.mCntUsers = pCursor.getInt(6);
		rec.mImage = pCursor.getString(7);
		rec.mRatingModerator = pCursor.getInt(8);
		rec.mComment = pCursor.getInt(9);
		return rec;
	}
}
