/*
 * Stand-in for the platform's FrameworkUtil: splitting on a literal delimiter.
 */
package com.matrixone.apps.domain.util;

import matrix.util.StringList;

public class FrameworkUtil {

    /** Splits on the delimiter taken literally; empty fields are kept in place. */
    public static StringList split(String value, String delimiter) {
        StringList fields = new StringList();
        int from = 0;
        int at;
        while ((at = value.indexOf(delimiter, from)) >= 0) {
            fields.add(value.substring(from, at));
            from = at + delimiter.length();
        }
        fields.add(value.substring(from));
        return fields;
    }
}
