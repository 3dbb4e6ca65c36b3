/*
 * Stand-in for the platform's MqlUtil: runs the command on the in-memory StubDatabase.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.StubDatabase;
import matrix.util.MatrixException;

public class MqlUtil {

    /** A command with no $n arguments. */
    public static String mqlCommand(Context context, boolean pushContext, String command, boolean historyOff) throws FrameworkException {
        return mqlCommand(context, command);
    }

    public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
        try {
            return StubDatabase.get().mql(command, args);
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
    }
}
