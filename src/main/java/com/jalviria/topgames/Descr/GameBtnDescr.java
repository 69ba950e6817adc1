/*
 * Describes a game button by a concept number, label and text, parsed from server JSON and passed
 * as a Parcelable.
 */
package com.jalviria.topgames.Descr;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameBtnDescr implements Parcelable {
	public int mConcept;
	public String mLabel;
	public String mText;

	public GameBtnDescr() {
	}

	/**
	 * All three keys b_concept, b_label and b_text are required; a missing one throws
	 * JSONException.
	 */
	public static GameBtnDescr parseJSONObj(JSONObject obj)
			throws JSONException {
		GameBtnDescr rec = new GameBtnDescr();
		rec.mConcept = obj.getInt("b_concept");
		rec.mLabel = obj.getString("b_label");
		rec.mText = obj.getString("b_text");
		return rec;
	}

	/**
	 * Elements are parsed in array order, and any failure aborts the whole list.
	 */
	public static ArrayList<GameBtnDescr> parseJSONArr(JSONArray arr)
			throws JSONException {
		ArrayList<GameBtnDescr> list = new ArrayList<GameBtnDescr>();
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			list.add(parseJSONObj(arr.getJSONObject(i)));
		}
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order concept, label, text must match the read order in the Parcel constructor
		// below.
		dest.writeInt(mConcept);
		dest.writeString(mLabel);
		dest.writeString(mText);
		
	}

	public static final Parcelable.Creator<GameBtnDescr> CREATOR = new Parcelable.Creator<GameBtnDescr>() {
		public GameBtnDescr createFromParcel(Parcel in) {
			return new GameBtnDescr(in);
		}

		public GameBtnDescr[] newArray(int size) {
			return null;
		}
	};

	private GameBtnDescr(Parcel in) {
		mConcept = in.readInt();
		mLabel = in.readString();
		mText = in.readString();
	}
}
