/*
 * Builds one record of code, name and image bytes from columns 0, 1 and 2 of the cursor's current
 * row.
 */
package com.jalviria.topgames.Descr;

import android.database.Cursor;

public class LocalGameDescr {
    public String mCode;
    public String mName;
    public byte[] mImage;

    public LocalGameDescr(Cursor pCursor) {
        mCode = pCursor.getString(0);
        mName = pCursor.getString(1);
        mImage = pCursor.getBlob(2);
    }
}
