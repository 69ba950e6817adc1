/*
 * Holds a threaded game comment: id, parent id, author login and image, date, message and an edit
 * flag. It is read from server JSON or a cursor and passed as a Parcelable.
 */
package com.jalviria.topgames.Descr;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCommentDescr implements Parcelable {
	public int mId;
	public int mParentId;
	public String mLogin;	
	public String mImage;
	public String mDate;
	public String mMsg;
	/**
	 * Always 0 from JSON; a cursor row can carry another value in column 6.
	 */
	public int mFlagEdit;
	
	public GameCommentDescr(){}

	/**
	 * q_id and q_parent are required; the text fields default to empty strings, and mFlagEdit is
	 * always set to 0.
	 */
	public static GameCommentDescr parseJSONObj(JSONObject obj)
			throws JSONException {
		GameCommentDescr rec = new GameCommentDescr();
		rec.mId = obj.getInt("q_id");
		rec.mParentId =  obj.getInt("q_parent");
		rec.mLogin = obj.optString("u_login");
		rec.mImage = obj.optString("u_image");
		rec.mDate = obj.optString("q_date");
		rec.mMsg = obj.optString("q_msg");
		rec.mFlagEdit = 0;
		return rec;
	}

	public static ArrayList<GameCommentDescr> parseJSONArr(JSONArray arr)
			throws JSONException {
		ArrayList<GameCommentDescr> list = new ArrayList<GameCommentDescr>();
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			list.add(parseJSONObj(arr.getJSONObject(i)));
		}
		return list;
	}
	
	/**
	 * Columns 0-6 follow the field order: id, parent, login, image, date, message, edit flag.
	 */
	public static GameCommentDescr parseCursor(Cursor pCursor) {
		GameCommentDescr rec = new GameCommentDescr();
		rec.mId = pCursor.getInt(0);
		rec.mParentId = pCursor.getInt(1);
		rec.mLogin = pCursor.getString(2);
		rec.mImage = pCursor.getString(3);
		rec.mDate = pCursor.getString(4);
		rec.mMsg = pCursor.getString(5);
		rec.mFlagEdit = pCursor.getInt(6);
		return rec;
	}
	
	/**
	 * A comment counts as a parent when its parent id equals its own id: id 7 with parent 7
	 * returns true, and parent 3 returns false.
	 */
	public boolean isParent(){
		return (mParentId == mId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Seven values are written in field order, and the Parcel constructor reads them back in
		// exactly this sequence.
		dest.writeInt(mId);
		dest.writeInt(mParentId);
		dest.writeString(mLogin);
		dest.writeString(mImage);
		dest.writeString(mDate);
		dest.writeString(mMsg);				
		dest.writeInt(mFlagEdit);
	}

	public static final Parcelable.Creator<GameCommentDescr> CREATOR = new Parcelable.Creator<GameCommentDescr>() {
		public GameCommentDescr createFromParcel(Parcel in) {
			return new GameCommentDescr(in);
		}

		public GameCommentDescr[] newArray(int size) {
			return null;
		}
	};

	private GameCommentDescr(Parcel in) {
		mId = in.readInt();
		mParentId = in.readInt();
		mLogin = in.readString();
		mImage = in.readString();
		mDate = in.readString();
		mMsg = in.readString();		
		mFlagEdit = in.readInt();
	}
}
