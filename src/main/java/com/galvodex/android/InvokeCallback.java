/*
 * Receives the outcome of an invoked operation: a response, an error code with message, or
 * cancellation.
 */
package com.galvodex.android;

public interface InvokeCallback {
    void onSuccess(Object response);
    void onError(int errorCode, String errorMsg);
    void onCancel();
}
