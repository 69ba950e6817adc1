// Stand-in for the DataDroid library, written from the app's calls.
package com.foxykeep.datadroid.exception;

/**
 * Thrown by an operation when the server's reply cannot be used.
 */
public class DataException extends Exception {
}
