/*
 * Describes one game in a top list, built from JSON, a database row, a Parcel or the four-argument
 * constructor. JSON parsing is lenient: missing keys get defaults instead of throwing, and an
 * empty review becomes null. The cursor reader expects a fixed column order. The Parcel reader and
 * writer share a separate fixed field order.
 */
package com.jalviria.topgames.Descr;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopGamesDescr implements Parcelable {
    public String mCode;
    public String mName;
    public String mCompany;
    public int mTopPos;
    public int mRating;
    public int mChange;
    public int mComment;
    public Boolean mFree;
    public Boolean mNew;
    public String mReview;
    public String mImage;
    public int mId;
    public int mGroup;
    public int mGooglePlay;

    public TopGamesDescr() {
        super();
    }

    /**
     * Fills every field so no Boolean is left null. mCompany is set from pCode, not from a
     * separate argument.
     */
    public TopGamesDescr(String pCode, String pTitle, String pImage, int pId) {
        super();
        mCode = pCode;
        mName = pTitle;
        mCompany = pCode;
        mImage = pImage;
        mGroup = 0;
        mReview = "";
        mFree = true;
        mNew = false;
        mTopPos = 0;
        mRating = 0;
        mChange = 0;
        mComment = 0;
        mId = pId;
        mGooglePlay = 0;
    }

    /**
     * optString and optInt return "" or 0 for missing keys. Example: {"g_code":"a","g_review":""}
     * gives mReview null, mId -1, mGooglePlay 1, mComment 0, mFree false and mNew false.
     */
    static public TopGamesDescr parseJSONObj(JSONObject obj) throws JSONException {
        TopGamesDescr rec = new TopGamesDescr();
        rec.mCode = obj.optString("g_code");
        rec.mName = obj.optString("g_name");
        rec.mCompany = obj.optString("g_company");
        rec.mImage = obj.optString("g_image");
        rec.mGroup = obj.optInt("g_group_id");
        rec.mReview = obj.optString("g_review");
        rec.mFree = (obj.optInt("g_free") == 1);
        rec.mTopPos = obj.optInt("t_id");
        rec.mRating = obj.optInt("t_count");
        rec.mChange = obj.optInt("t_change");
        // Any non-empty "g_new" value counts as new, including "0".
        rec.mNew = !obj.optString("g_new").equals("");
        if (obj.has("g_id")) {
            rec.mId = obj.optInt("g_id");
        }
        else {
            rec.mId = -1;
        }
        if (obj.has("g_play")) {
            rec.mGooglePlay = obj.optInt("g_play");
        }
        else {
            // A missing "g_play" defaults to 1, while a present key is taken as sent.
            rec.mGooglePlay = 1;
        }
        if (obj.has("g_comment")) {
            rec.mComment = obj.optInt("g_comment");
        }
        else {
            rec.mComment = 0;
        }
        // The empty review from optString is turned into null, so callers test for null rather
        // than for "".
        if (rec.mReview.equals("")) {
            rec.mReview = null;
        }
        Log.d("test3", rec.mCode+" group - "+String.valueOf(rec.mGroup));
        return rec;
    }

    /**
     * getJSONObject throws if an element is not an object, and the whole parse then fails.
     */
    static public ArrayList<TopGamesDescr> parseJSONArr(JSONArray arr) throws JSONException {
        ArrayList<TopGamesDescr> result = new ArrayList<TopGamesDescr>();
        TopGamesDescr rec;
        int size = arr.length();
        for (int i = 0; i < size; i++) {
            rec = parseJSONObj(arr.getJSONObject(i));
            result.add(rec);
        }
        return result;
    }

    /**
     * Reads fourteen columns by position. The select list must match this order, which differs
     * from the Parcel order (for example, rating is column 3). Free and new are true only for the
     * value 1.
     */
    static public TopGamesDescr parseCursor(Cursor pCursor) {
        TopGamesDescr rec = new TopGamesDescr();
        rec.mCode = pCursor.getString(0);
        rec.mName = pCursor.getString(1);
        rec.mCompany = pCursor.getString(2);
        rec.mRating = pCursor.getInt(3);
        rec.mGroup = pCursor.getInt(4);
        rec.mReview = pCursor.getString(5);
        rec.mFree = (pCursor.getInt(6) == 1);
        rec.mTopPos = pCursor.getInt(7);
        rec.mChange = pCursor.getInt(8);
        rec.mNew = (pCursor.getInt(9) == 1);
        rec.mImage = pCursor.getString(10);
        rec.mId = pCursor.getInt(11);
        rec.mGooglePlay = pCursor.getInt(12);
        rec.mComment = pCursor.getInt(13);
        return rec;
    }

    /**
     * Mirrors writeToParcel field for field. Booleans arrive as 1 or 0, and mReview may be null
     * because the writer passes it as is.
     */
    private TopGamesDescr(Parcel in) {
        mCode = in.readString();
        mName = in.readString();
        mCompany = in.readString();
        mImage = in.readString();
        mGroup = in.readInt();
        mReview = in.readString();
        mFree = (in.readInt() == 1);
        mNew = (in.readInt() == 1);
        mTopPos = in.readInt();
        mRating = in.readInt();
        mChange = in.readInt();
        mId = in.readInt();
        mGooglePlay = in.readInt();
        mComment = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCode);
        dest.writeString(mName);
        dest.writeString(mCompany);
        dest.writeString(mImage);
        dest.writeInt(mGroup);
        dest.writeString(mReview);
        dest.writeInt(mFree ? 1 : 0);
        dest.writeInt(mNew ? 1 : 0);
        dest.writeInt(mTopPos);
        dest.writeInt(mRating);
        dest.writeInt(mChange);
        dest.writeInt(mId);
        dest.writeInt(mGooglePlay);
        dest.writeInt(mComment);
    }

    public static final Parcelable.Creator<TopGamesDescr> CREATOR
            = new Parcelable.Creator<TopGamesDescr>() {
        public TopGamesDescr createFromParcel(Parcel in) {
            return new TopGamesDescr(in);
        }

        public TopGamesDescr[] newArray(int size) {
            return null;
        }
    };
}
