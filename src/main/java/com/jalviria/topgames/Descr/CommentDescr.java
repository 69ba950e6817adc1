/*
 * Builds comment records, each tagged with its game's id, code, name and image. They come either
 * from server JSON objects and arrays or from a database cursor row.
 */
package com.jalviria.topgames.Descr;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDescr {
	public int mId;
	public String mLogin;	
	public String mDate;
	public String mMsg;
	public int mGameId;
	public String mCode;
	public String mName;
	public String mImage;
	
	public CommentDescr(){}

	/**
	 * q_id and g_id are required and throw JSONException if missing; the string fields fall back
	 * to empty strings through optString.
	 */
	public static CommentDescr parseJSONObj(JSONObject obj)
			throws JSONException {
		CommentDescr rec = new CommentDescr();
		rec.mId = obj.getInt("q_id");
		rec.mLogin = obj.optString("u_login");
		rec.mDate = obj.optString("q_date");
		rec.mMsg = obj.optString("q_msg");
		rec.mGameId = obj.getInt("g_id");
		rec.mCode = obj.optString("g_code");
		rec.mName = obj.optString("g_name");
		rec.mImage = obj.optString("g_image");
		return rec;
	}

	/**
	 * Parses every element in array order; one bad element throws and the partly built list is
	 * discarded.
	 */
	public static ArrayList<CommentDescr> parseJSONArr(JSONArray arr)
			throws JSONException {
		ArrayList<CommentDescr> list = new ArrayList<CommentDescr>();
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			list.add(parseJSONObj(arr.getJSONObject(i)));
		}
		return list;
	}
	
	/**
	 * Column order differs from the JSON: game columns 0-3 come first, then comment id, login,
	 * date and message in 4-7.
	 */
	public static CommentDescr parseCursor(Cursor pCursor) {
		CommentDescr rec = new CommentDescr();
		rec.mGameId = pCursor.getInt(0);
		rec.mCode = pCursor.getString(1);
		rec.mName = pCursor.getString(2);
		rec.mImage = pCursor.getString(3);		
		rec.mId = pCursor.getInt(4);
		rec.mLogin = pCursor.getString(5);
		rec.mDate = pCursor.getString(6);
		rec.mMsg = pCursor.getString(7);
		return rec;
	}

}
