// Stand-in for the DataDroid library, written from the app's calls.
package com.foxykeep.datadroid.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager.RequestListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Maps request types to operations and runs them on a pool of worker threads. A plain class, not
 * an Android service: the RequestManager creates it through its no-argument constructor.
 */
public abstract class RequestService {

    /**
     * One kind of request; runs on a worker thread.
     */
    public interface Operation {
        Bundle execute(Context context, Request request) throws ConnectionException, DataException,
                CustomRequestException;
    }

    private ExecutorService mExecutor;

    /** May return null for an unknown type; that request ends as a data error. */
    public abstract Operation getOperationForType(int pRequestType);

    protected int getMaximumNumberOfThreads() {
        return 1;
    }

    /** The result delivered to onRequestCustomError; null means an empty Bundle. */
    protected Bundle onCustomRequestException(Request pRequest, CustomRequestException pException) {
        return null;
    }

    /**
     * Runs pRequest's operation on a worker and reports the outcome to pListener exactly once, on
     * that worker thread. Called by the RequestManager.
     */
    public final synchronized void execute(final Context pContext, final Request pRequest,
            final RequestListener pListener) {
        if (mExecutor == null) mExecutor = Executors.newFixedThreadPool(getMaximumNumberOfThreads());

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The outer catch also covers a RuntimeException from onCustomRequestException,
                // so no exception leaves the worker.
                try {
                    try {
                        // A null Operation throws NullPointerException here: a data error.
                        Bundle result = getOperationForType(pRequest.getRequestType()).execute(pContext, pRequest);
                        pListener.onRequestFinished(pRequest, result);
                    } catch (ConnectionException e) {
                        pListener.onRequestConnectionError(pRequest, e.getStatusCode());
                    } catch (DataException e) {
                        pListener.onRequestDataError(pRequest);
                    } catch (CustomRequestException e) {
                        pListener.onRequestCustomError(pRequest, onCustomRequestException(pRequest, e));
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    pListener.onRequestDataError(pRequest);
                }
            }
        });
    }
}
