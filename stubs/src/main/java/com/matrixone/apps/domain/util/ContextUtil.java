/*
 * Stand-in for the platform's ContextUtil: switches a context to the super-user and back.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ContextUtil {

    public static void pushContext(Context context) throws FrameworkException {
        context.pushUser();
    }

    public static void popContext(Context context) throws FrameworkException {
        try {
            context.popUser();
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
    }
}
