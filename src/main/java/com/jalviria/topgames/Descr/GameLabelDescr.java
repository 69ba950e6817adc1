/*
 * Turns a JSON array of per-concept counts into label records and carries them between Android
 * components as Parcelables. parseJSONArr is the entry point: each array slot becomes one record
 * whose concept is the slot index. The sign of each value is split off into a positive mCount and
 * the mFlagMy flag. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.jalviria.topgames.Descr;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameLabelDescr implements Parcelable {
    public int mCount;
    public int mConcept;
    public boolean mFlagMy;

    // A negative count marks the current user's own label
    static public ArrayList<GameLabelDescr> parseJSONArr(JSONArray arr) throws JSONException {
        ArrayList<GameLabelDescr> result = new ArrayList<GameLabelDescr>();
        GameLabelDescr rec;
        int size = arr.length();
        for (int i = 0; i < size; i++) {
            rec = new GameLabelDescr();
            // The concept is the position in the array, so the server's order decides which
            // concept each count belongs to.
            rec.mConcept = i;
            // Example: [3, -5] gives concept 0 with count 3 and mFlagMy false, then concept 1 with
            // count 5 and mFlagMy true.
            if (arr.getInt(i) < 0) {
                rec.mCount = -arr.getInt(i);
                rec.mFlagMy = true;
            }
            else {
                rec.mCount = arr.getInt(i);
                rec.mFlagMy = false;
            }
            result.add(rec);
        }
        return result;
    }

    public GameLabelDescr() {
        super();
    }

    /**
     * Reads concept, count and flag in the same order writeToParcel writes them. The flag travels
     * as 1 or 0.
     */
    private GameLabelDescr(Parcel in) {
        mConcept = in.readInt();
        mCount = in.readInt();
        mFlagMy = (in.readInt() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mConcept);
        dest.writeInt(mCount);
        dest.writeInt(mFlagMy ? 1 : 0);
    }

    public static final Parcelable.Creator<GameLabelDescr> CREATOR
            = new Parcelable.Creator<GameLabelDescr>() {
        public GameLabelDescr createFromParcel(Parcel in) {
            return new GameLabelDescr(in);
        }

        public GameLabelDescr[] newArray(int size) {
            return null;
        }
    };
}
