/*
 * Stand-in for the platform's FrameworkException.
 */
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {

    private static final long serialVersionUID = 1L;

    public FrameworkException(Throwable cause) {
        super(cause);
    }
}
