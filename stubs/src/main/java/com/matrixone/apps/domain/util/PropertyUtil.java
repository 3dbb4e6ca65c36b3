/*
 * Stand-in for the platform's schema properties: a symbolic name's value from the StubDatabase.
 */
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.StubDatabase;

public class PropertyUtil {

    public static String getSchemaProperty(Context context, String symbolicName) {
        return StubDatabase.get().property(symbolicName);
    }
}
