/*
 * Describes a company by id, name, game count, image, rating and message. It is filled from server
 * JSON or a cursor row and passed between components as a Parcelable that carries only part of its
 * fields.
 */
package com.jalviria.topgames.Descr;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDescr implements Parcelable {
	public int mId;
	public String mName;
	public int mCntGames;
	public String mImage;
	public int mRating;
	public String mMsg;
	
	public CompanyDescr(){}

	/**
	 * Sets only id and name; the other fields keep Java defaults.
	 */
	public CompanyDescr(int pId, String pName){
		mId = pId;
		mName = pName;						
	}
	
	/**
	 * d_id and d_rating are required and throw if absent; d_cnt_games stays 0 when missing.
	 */
	public static CompanyDescr parseJSONObj(JSONObject obj)
			throws JSONException {
		CompanyDescr rec = new CompanyDescr();
		rec.mId = obj.getInt("d_id");
		rec.mName = obj.optString("d_name");
		rec.mMsg = obj.optString("d_msg");
		rec.mImage = obj.optString("d_image");
		// An empty or literal "null" image string becomes a real null, so both cases read as no
		// image.
		if (rec.mImage.equals("") || rec.mImage.equals("null")){
			rec.mImage = null;
		}
		if (obj.has("d_cnt_games")) rec.mCntGames = obj.getInt("d_cnt_games");
		rec.mRating = obj.getInt("d_rating");
		return rec;
	}

	public static ArrayList<CompanyDescr> parseJSONArr(JSONArray arr)
			throws JSONException {
		ArrayList<CompanyDescr> list = new ArrayList<CompanyDescr>();
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			list.add(parseJSONObj(arr.getJSONObject(i)));
		}
		return list;
	}
	
	/**
	 * Columns 0-5 map to id, name, game count, image, rating and message.
	 */
	public static CompanyDescr parseCursor(Cursor pCursor){
		CompanyDescr rec = new CompanyDescr();
		rec.mId = pCursor.getInt(0);
		rec.mName = pCursor.getString(1);
		rec.mCntGames = pCursor.getInt(2);
		rec.mImage = pCursor.getString(3);
		rec.mRating = pCursor.getInt(4);
		rec.mMsg = pCursor.getString(5);
		return rec;
	}	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mName);
		dest.writeInt(mRating);
		dest.writeString(mImage);
	}

	public static final Parcelable.Creator<CompanyDescr> CREATOR = new Parcelable.Creator<CompanyDescr>() {
		public CompanyDescr createFromParcel(Parcel in) {
			return new CompanyDescr(in);
		}

		public CompanyDescr[] newArray(int size) {
			return null;
		}
	};

	private CompanyDescr(Parcel in) {
		mId = in.readInt();
		mName = in.readString();
		mRating = in.readInt();
		mImage = in.readString();
	}


}
