// Stand-in for the DataDroid library, written from the app's calls.
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.foxykeep.datadroid.service.RequestService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs requests through the RequestService and calls each listener back once, on the main thread.
 * Meant to be used from the main thread.
 */
public abstract class RequestManager {

    /**
     * Receives exactly one of these calls per executed request, on the main thread.
     */
    public static interface RequestListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private static final int RESULT_FINISHED = 0;
    private static final int RESULT_CONNECTION_ERROR = 1;
    private static final int RESULT_DATA_ERROR = 2;
    private static final int RESULT_CUSTOM_ERROR = 3;

    private final Context mContext;
    private final RequestService mService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The listeners of each request in flight; an equal request joins the running one. */
    private final HashMap<Request, ArrayList<Waiting>> mInFlight = new HashMap<Request, ArrayList<Waiting>>();

    protected RequestManager(Context pContext, Class<? extends RequestService> pServiceClass) {
        // Only the application context is kept, so no activity is held.
        mContext = pContext.getApplicationContext();
        try {
            // DataDroid's RequestManager keeps the service class and starts the RequestService as
            // an Android service with an Intent on every execute, so each request passes through
            // the system. This stub builds one instance here, when the manager is created, and
            // calls that same instance directly for every request.
            mService = pServiceClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + pServiceClass, e);
        }
    }

    public final void execute(final Request pRequest, RequestListener pListener) {
        ArrayList<Waiting> waiting = mInFlight.get(pRequest);
        if (waiting != null) {
            // A listener that already waits for this request is called back once only.
            for (Waiting w : waiting) if (w.mListener.get() == pListener) return;
            waiting.add(new Waiting(pRequest, pListener));
            return;
        }
        waiting = new ArrayList<Waiting>();
        waiting.add(new Waiting(pRequest, pListener));
        mInFlight.put(pRequest, waiting);

        // The service calls this relay on a worker thread.
        mService.execute(mContext, pRequest, new RequestListener() {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                deliver(pRequest, RESULT_FINISHED, 0, resultData);
            }

            @Override
            public void onRequestConnectionError(Request request, int statusCode) {
                deliver(pRequest, RESULT_CONNECTION_ERROR, statusCode, null);
            }

            @Override
            public void onRequestDataError(Request request) {
                deliver(pRequest, RESULT_DATA_ERROR, 0, null);
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                deliver(pRequest, RESULT_CUSTOM_ERROR, 0, resultData);
            }
        });
    }

    /**
     * On the main thread, gives the outcome to every listener still alive that waits for pRequest,
     * each with the request it executed. A null Bundle becomes an empty one.
     */
    private void deliver(final Request pRequest, final int pResult, final int pStatusCode, Bundle pData) {
        final Bundle data = pData != null ? pData : new Bundle();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Waiting waiting : mInFlight.remove(pRequest)) {
                    RequestListener listener = waiting.mListener.get();
                    if (listener == null) continue;
                    switch (pResult) {
                        case RESULT_FINISHED:
                            listener.onRequestFinished(waiting.mRequest, data);
                            break;
                        case RESULT_CONNECTION_ERROR:
                            listener.onRequestConnectionError(waiting.mRequest, pStatusCode);
                            break;
                        case RESULT_DATA_ERROR:
                            listener.onRequestDataError(waiting.mRequest);
                            break;
                        default:
                            listener.onRequestCustomError(waiting.mRequest, data);
                    }
                }
            }
        });
    }

    /** A listener, held weakly, with the request it executed. */
    private static final class Waiting {
        final Request mRequest;
        final WeakReference<RequestListener> mListener;

        Waiting(Request pRequest, RequestListener pListener) {
            mRequest = pRequest;
            mListener = new WeakReference<RequestListener>(pListener);
        }
    }
}
