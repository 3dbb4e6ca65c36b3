/*
 * Stand-in for the platform foundation's exception.
 */
package com.lanvebex.enovia.e6wv2.foundation;

public class FoundationException extends Exception {

    private static final long serialVersionUID = 1L;

    public FoundationException(Throwable cause) {
        super(cause);
    }
}
