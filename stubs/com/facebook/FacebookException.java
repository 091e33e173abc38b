// Stand-in for the Facebook SDK 3.x (not served by Maven Central): the error a Facebook call hands
// to its callback.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
