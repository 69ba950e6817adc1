/*
 * Turns a JSON array of per-category vote counts into records, with the array index as the
 * category concept. Each record gets its share of the total, whether it ties for the top count,
 * and whether it carries the user's own vote.
 */
package com.jalviria.topgames.Descr;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameCategoryDescr implements Parcelable {
	public int mConcept;
	public int mCount;
	public int mPercent;
	public boolean mFlagBest;
	public boolean mFlagMy;

	public GameCategoryDescr() {
	}

	/**
	 * Works in two passes: the first collects counts, the maximum and the sum, and the second
	 * needs both to set the percent and best flags.
	 */
	public static ArrayList<GameCategoryDescr> parseJSONArr(JSONArray arr)
			throws JSONException {
		ArrayList<GameCategoryDescr> list = new ArrayList<GameCategoryDescr>();
		int len = arr.length();
		int max = 0;
		int sum = 0;
		for (int i = 0; i < len; i++) {
			GameCategoryDescr rec = new GameCategoryDescr();
			rec.mConcept = i;
			// a negative count marks the current user's own vote
			if (arr.getInt(i) < 0) {
				rec.mCount = -arr.getInt(i);
				rec.mFlagMy = true;
			} else {
				rec.mCount = arr.getInt(i);
				rec.mFlagMy = false;
			}
			rec.mPercent = 0;
			rec.mFlagBest = false;
			list.add(rec);
			if (rec.mCount > max) {
				max = rec.mCount;
			}
			sum += rec.mCount;
		}
		for (GameCategoryDescr rec : list) {
			if (rec.mCount > 0) {
				// Uses integer division, so counts [1, 2] give 1*100/3 = 33 and 2*100/3 = 66. The
				// sum is non-zero here because this count is positive.
				rec.mPercent = Math.round(rec.mCount * 100 / sum);
			}
			// Every category tied at the maximum is marked best; an all-zero array marks none.
			if (rec.mCount == max && max > 0) rec.mFlagBest = true;
		}
		return list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mConcept);
		dest.writeInt(mCount);
		dest.writeInt(mPercent);
		dest.writeInt(mFlagBest ? 1 : 0);
		dest.writeInt(mFlagMy ? 1 : 0);
	}

	public static final Parcelable.Creator<GameCategoryDescr> CREATOR = new Parcelable.Creator<GameCategoryDescr>() {
		public GameCategoryDescr createFromParcel(Parcel in) {
			return new GameCategoryDescr(in);
		}

		public GameCategoryDescr[] newArray(int size) {
			return null;
		}
	};

	private GameCategoryDescr(Parcel in) {
		mConcept = in.readInt();
		mCount = in.readInt();
		mPercent = in.readInt();
		mFlagBest = (in.readInt() == 1);
		mFlagMy = (in.readInt() == 1);
	}

}
