// Stand-in for the Facebook SDK 3.x: the error of a graph request, with its HTTP status.
package com.facebook;

public class FacebookRequestError {
    private final int requestStatusCode;
    private final String errorMessage;

    FacebookRequestError(int requestStatusCode, String errorMessage) {
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorMessage: " + errorMessage + "}";
    }
}
