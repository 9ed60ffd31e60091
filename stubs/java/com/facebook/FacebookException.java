// Stand-in for the Facebook SDK's error type (the Facebook SDK can't be had).
package com.facebook;

public class FacebookException extends RuntimeException {
    /**
     * Takes a message only; the SDK's class also accepts a cause.
     */
    public FacebookException(String message) {
        super(message);
    }
}
