/*
 * Stand-in for the platform foundation's MqlUtil: runs the command on the in-memory StubDatabase.
 */
package com.lanvebex.enovia.e6wv2.foundation.db;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;

import matrix.db.Context;
import matrix.db.StubDatabase;
import matrix.util.MatrixException;

public class MqlUtil {

    public static String mqlCommand(Context context, String command, String[] args) throws FoundationException {
        try {
            return StubDatabase.get().mql(command, args);
        } catch (MatrixException e) {
            throw new FoundationException(e);
        }
    }
}
