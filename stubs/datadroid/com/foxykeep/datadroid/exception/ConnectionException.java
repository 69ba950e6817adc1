// Stand-in for the DataDroid library, written from the app's calls.
package com.foxykeep.datadroid.exception;

/**
 * Thrown by an operation when the server cannot be reached or answers with an error status.
 */
public class ConnectionException extends Exception {

    private final int mStatusCode;

    /** An HTTP error status from the server. */
    public ConnectionException(int pStatusCode) {
        super("HTTP status " + pStatusCode);
        mStatusCode = pStatusCode;
    }

    /** An I/O failure; the status is -1. */
    public ConnectionException(Throwable pCause) {
        super(pCause);
        mStatusCode = -1;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
