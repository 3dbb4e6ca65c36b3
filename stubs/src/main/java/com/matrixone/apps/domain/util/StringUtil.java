/*
 * Stand-in for the platform's StringUtil.
 */
package com.matrixone.apps.domain.util;

import matrix.util.StringList;

public class StringUtil {

    public static StringList split(String value, String delimiter) {
        return FrameworkUtil.split(value, delimiter);
    }
}
