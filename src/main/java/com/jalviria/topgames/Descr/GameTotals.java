/*
 * Holds one integer read from the "mark" key of a JSON object, and can pass it through a Parcel.
 * parseJSONObj builds it from server data, and the Parcel constructor rebuilds it from
 * writeToParcel's single int.
 */
package com.jalviria.topgames.Descr;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTotals implements Parcelable {
    public int mFlagMarked;

    static public GameTotals parseJSONObj(JSONObject obj) throws JSONException {
        GameTotals rec = new GameTotals();
        // getInt throws JSONException if "mark" is absent or not numeric, so parsing fails rather
        // than defaulting.
        rec.mFlagMarked = obj.getInt("mark");
        return rec;
    }

    public GameTotals() {
        super();
    }

    /**
     * Reads back the single int that writeToParcel writes.
     */
    private GameTotals(Parcel in) {
        mFlagMarked = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFlagMarked);
    }

    public static final Parcelable.Creator<GameTotals> CREATOR
            = new Parcelable.Creator<GameTotals>() {
        public GameTotals createFromParcel(Parcel in) {
            return new GameTotals(in);
        }

        public GameTotals[] newArray(int size) {
            return null;
        }
    };
}
