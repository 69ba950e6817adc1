// Stand-in for the DataDroid library, written from the app's calls.
package com.foxykeep.datadroid.requestmanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * A request type with its int and String parameters. Two requests are equal when the type and all
 * parameters are equal, which lets the manager merge equal requests still in flight.
 */
public final class Request implements Parcelable {

    private final int mRequestType;
    private final HashMap<String, Object> mParams;

    public Request(int pRequestType) {
        this(pRequestType, new HashMap<String, Object>());
    }

    private Request(int pRequestType, HashMap<String, Object> pParams) {
        mRequestType = pRequestType;
        mParams = pParams;
    }

    public int getRequestType() {
        return mRequestType;
    }

    /**
     * Only int and String values can be put in this stub; DataDroid's Request also has put methods
     * for other types such as boolean, long and Parcelable.
     */
    public Request put(String pName, int pValue) {
        mParams.put(pName, pValue);
        return this;
    }

    public Request put(String pName, String pValue) {
        mParams.put(pName, pValue);
        return this;
    }

    /** A missing or non-int parameter gives 0. */
    public int getInt(String pName) {
        Object value = mParams.get(pName);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /** A missing or non-String parameter gives null. */
    public String getString(String pName) {
        Object value = mParams.get(pName);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof Request)) return false;
        Request other = (Request) pOther;
        return mRequestType == other.mRequestType && mParams.equals(other.mParams);
    }

    @Override
    public int hashCode() {
        return 31 * mRequestType + mParams.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags) {
        pDest.writeInt(mRequestType);
        // Values are Integer or String (or null), which writeMap handles.
        pDest.writeMap(mParams);
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        @SuppressWarnings("unchecked")
        public Request createFromParcel(Parcel pSource) {
            int type = pSource.readInt();
            return new Request(type, pSource.readHashMap(Request.class.getClassLoader()));
        }

        @Override
        public Request[] newArray(int pSize) {
            return new Request[pSize];
        }
    };
}
