/*
 * Moves promo records between JSON from the server, database cursor rows and ContentValues for
 * writing. parseJSONArr delegates each element to parseJSONObj. parseCursor expects columns in the
 * same order that toCV lists its keys. toCV adds two view counters that are not fields of the
 * object.
 */
package com.jalviria.topgames.Descr;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoDescr {
    public int mCode;
    public int mType;
    public String mLabel;
    public String mHead;
    public String mText;
    public String mImage;
    public String mName;

    /**
     * One bad element throws JSONException out of the loop, so no partial list is returned.
     */
    static public ArrayList<PromoDescr> parseJSONArr(JSONArray arr) throws JSONException {
        ArrayList<PromoDescr> result = new ArrayList<PromoDescr>();
        PromoDescr rec;
        int size = arr.length();
        for (int i = 0; i < size; i++) {
            rec = parseJSONObj(arr.getJSONObject(i));
            result.add(rec);
        }
        return result;
    }

    /**
     * Every key is read with getInt or getString, so a missing "p_" key throws instead of leaving
     * a default.
     */
    static public PromoDescr parseJSONObj(JSONObject obj) throws JSONException {
        PromoDescr rec = new PromoDescr();
        rec.mCode = obj.getInt("p_code");
        rec.mType = obj.getInt("p_type");
        rec.mLabel = obj.getString("p_label");
        rec.mHead = obj.getString("p_head");
        rec.mText = obj.getString("p_text");
        rec.mImage = obj.getString("p_image");
        rec.mName = obj.getString("p_name");
        return rec;
    }

    /**
     * Columns are read by position 0 to 6. The query must select code, type, label, head, text,
     * image and name in that order.
     */
    static public PromoDescr parseCursor(Cursor pCursor) {
        PromoDescr rec = new PromoDescr();
        rec.mCode = pCursor.getInt(0);
        rec.mType = pCursor.getInt(1);
        rec.mLabel = pCursor.getString(2);
        rec.mHead = pCursor.getString(3);
        rec.mText = pCursor.getString(4);
        rec.mImage = pCursor.getString(5);
        rec.mName = pCursor.getString(6);
        return rec;
    }

    /**
     * Both view counters are always written as zero, so any row stored from these values starts
     * its counts at zero.
     */
    public ContentValues toCV() {
        ContentValues result = new ContentValues();
        result.put("p_code", mCode);
        result.put("p_type", mType);
        result.put("p_label", mLabel);
        result.put("p_head", mHead);
        result.put("p_text", mText);
        result.put("p_image", mImage);
        result.put("p_name", mName);
        result.put("p_cnt_view", 0);
        result.put("p_cnt_view_uniq", 0);
        return result;
    }

}
