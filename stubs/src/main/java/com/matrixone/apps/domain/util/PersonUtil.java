/*
 * Stand-in for the platform's PersonUtil: the security context the sign-in gave the context.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PersonUtil {

    public static String getDefaultSecurityContext(Context context) throws MatrixException {
        return context.getSecurityContext();
    }

    public static String getActiveSecurityContext(Context context) {
        return context.getSecurityContext();
    }
}
