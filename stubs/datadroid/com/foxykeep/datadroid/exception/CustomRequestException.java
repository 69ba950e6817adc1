// Stand-in for the DataDroid library, written from the app's calls.
package com.foxykeep.datadroid.exception;

/**
 * Base of an app's own operation errors; the service turns them into a result through
 * onCustomRequestException.
 */
public abstract class CustomRequestException extends Exception {
}
