package com.misarel.gsp.android.exception;

/**
 * Checked exception for a failed GSP call (e.g. the environment created twice, an empty user id).
 */
public class GspException extends Exception {
    public GspException(String message) {
        super(message);
    }
}
