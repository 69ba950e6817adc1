/*
 * Holds the user's status counters from JSON or a database row and passes them between components
 * as a Parcelable. parseJSONObj fills all eight fields. parseCursor fills only five, and the other
 * three keep Java's default of 0. The Parcel constructor and writeToParcel must stay in the same
 * eight-int order.
 */
package com.jalviria.topgames.Descr;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusDescr implements Parcelable {
    public int mFriendCount;
    public int mFriendNewCount;
    public int mGameNewCount;
    public int mUpdate;
    public int mPromoCnt;
    public int mPromoUpd;
    public int mRating;
    public int mDrating;

    /**
     * All eight keys are required by getInt, and a missing one throws JSONException. The last key
     * uses a "u_" prefix, unlike the other seven "s_" keys.
     */
    static public StatusDescr parseJSONObj(JSONObject obj) throws JSONException {
        StatusDescr rec = new StatusDescr();
        rec.mFriendCount = obj.getInt("s_friend");
        rec.mFriendNewCount = obj.getInt("s_friend_new");
        rec.mGameNewCount = obj.getInt("s_game_new");
        rec.mUpdate = obj.getInt("s_upd");
        rec.mPromoCnt = obj.getInt("s_promo_cnt");
        rec.mPromoUpd = obj.getInt("s_promo_upd");
        rec.mRating = obj.getInt("s_rating");
        rec.mDrating = obj.getInt("u_drating");
        return rec;
    }

    public StatusDescr() {
        super();
    }

    /**
     * Reads back the eight ints in exactly the order writeToParcel writes them.
     */
    private StatusDescr(Parcel in) {
        mFriendCount = in.readInt();
        mFriendNewCount = in.readInt();
        mGameNewCount = in.readInt();
        mUpdate = in.readInt();
        mPromoCnt = in.readInt();
        mPromoUpd = in.readInt();
        mRating = in.readInt();
        mDrating = in.readInt();
    }

    /**
     * Column positions do not follow the JSON order: column 3 is the promo count and column 4 the
     * rating. mUpdate, mPromoUpd and mDrating are not read here, so they remain 0.
     */
    static public StatusDescr parseCursor(Cursor pCursor) {
        StatusDescr rec = new StatusDescr();
        rec.mFriendCount = pCursor.getInt(0);
        rec.mFriendNewCount = pCursor.getInt(1);
        rec.mGameNewCount = pCursor.getInt(2);
        rec.mPromoCnt = pCursor.getInt(3);
        rec.mRating = pCursor.getInt(4);
        return rec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFriendCount);
        dest.writeInt(mFriendNewCount);
        dest.writeInt(mGameNewCount);
        dest.writeInt(mUpdate);
        dest.writeInt(mPromoCnt);
        dest.writeInt(mPromoUpd);
        dest.writeInt(mRating);
        dest.writeInt(mDrating);
    }

    public static final Parcelable.Creator<StatusDescr> CREATOR
            = new Parcelable.Creator<StatusDescr>() {
        public StatusDescr createFromParcel(Parcel in) {
            return new StatusDescr(in);
        }

        public StatusDescr[] newArray(int size) {
            return null;
        }
    };
}
