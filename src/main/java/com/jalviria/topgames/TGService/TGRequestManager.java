/*
 * Lazily creates, under the class lock, one shared RequestManager bound to TGRequestService; only
 * the first from() call's Context reaches the base class.
 */
package com.jalviria.topgames.TGService;

import android.content.Context;

import com.foxykeep.datadroid.requestmanager.RequestManager;

public final class TGRequestManager extends RequestManager {

    private static TGRequestManager sInstance;

    public synchronized static TGRequestManager from(Context context) {
        if (sInstance == null) {
            sInstance = new TGRequestManager(context);
        }
        return sInstance;
    }

    private TGRequestManager(Context context) {
        super(context, TGRequestService.class);
    }
}
