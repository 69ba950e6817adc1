/*
 * Describes a signed-in user, parsed from JSON, read from a database row or passed through a
 * Parcel. parseJSONObj fills gaps with defaults and derives the token from the id. parseCursor
 * instead reads a stored token and leaves mImage unset. The Parcel constructor and writeToParcel
 * share an eight-field order that ends with mImage.
 */
package com.jalviria.topgames.Descr;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalviria.topgames.Api.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDescr implements Parcelable {
    public int mId;
    public String mLogin;
    public String mToken;
    public String mEmail;
    public int mEmailStatus;
    public String mLoginNew;
    public int mFlagShowGames;
    public String mImage;

    public UserDescr() {
        super();
    }

    static public UserDescr parseJSONObj(JSONObject obj) throws JSONException {
        UserDescr rec = new UserDescr();
        // "u_id" is the only required key. Its absence throws before any defaults are applied.
        rec.mId = obj.getInt("u_id");
        if (obj.has("u_login")) {
            rec.mLogin = obj.getString("u_login");
        } else {
            // Without a login, the id stands in. Example: id 42 gives login "42".
            rec.mLogin = String.valueOf(rec.mId);
        }
        // Token is the MD5 of the user id followed by a fixed salt
        rec.mToken = Utils.md5(String.valueOf(rec.mId) + "YOUR_TOKEN_SALT");

        if (obj.has("u_email")) {
            rec.mEmail = obj.getString("u_email");
            // The email status is 1 only when the JSON carried an email, regardless of its
            // contents.
            rec.mEmailStatus = 1;
        } else {
            rec.mEmail = "";
            rec.mEmailStatus = 0;
        }
        // Parsing always clears the pending new login. Only the cursor path can restore a stored
        // one.
        rec.mLoginNew = "";
        if (obj.has("u_visible")) {
            rec.mFlagShowGames = obj.getInt("u_visible");
        } else {
            rec.mFlagShowGames = 0;
        }
        if (obj.has("u_image")) {
            rec.mImage = obj.getString("u_image");
        }else{
            rec.mImage = "";
        }
        return rec;
    }

    /**
     * Reads seven columns by position. mImage is not read here and stays null, and the token comes
     * from storage rather than being recomputed.
     */
    static public UserDescr parseCursor(Cursor pCursor) {
        UserDescr rec = new UserDescr();
        rec.mId = pCursor.getInt(0);
        rec.mLogin = pCursor.getString(1);
        rec.mToken = pCursor.getString(2);
        rec.mEmail = pCursor.getString(3);
        rec.mEmailStatus = pCursor.getInt(4);
        rec.mLoginNew = pCursor.getString(5);
        rec.mFlagShowGames = pCursor.getInt(6);
        return rec;
    }

    /**
     * Reads back the eight values in exactly the order writeToParcel writes them, ending with
     * mImage.
     */
    private UserDescr(Parcel in) {
        mId = in.readInt();
        mLogin = in.readString();
        mToken = in.readString();
        mEmail = in.readString();
        mEmailStatus = in.readInt();
        mLoginNew = in.readString();
        mFlagShowGames = in.readInt();
        mImage = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mLogin);
        dest.writeString(mToken);
        dest.writeString(mEmail);
        dest.writeInt(mEmailStatus);
        dest.writeString(mLoginNew);
        dest.writeInt(mFlagShowGames);
        dest.writeString(mImage);
    }

    public static final Parcelable.Creator<UserDescr> CREATOR
            = new Parcelable.Creator<UserDescr>() {
        public UserDescr createFromParcel(Parcel in) {
            return new UserDescr(in);
        }

        public UserDescr[] newArray(int size) {
            return null;
        }
    };
}
