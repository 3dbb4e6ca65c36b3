/*
 * Stand-in for the platform's web service exception: an HTTP status and a message.
 */
package com.lanvebex.platform.model;

public class CommonWebException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommonWebException(String status, String message) {
        super(status + " " + message);
    }
}
