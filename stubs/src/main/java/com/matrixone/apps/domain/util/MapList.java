/*
 * Stand-in for the platform's MapList: a list of maps.
 */
package com.matrixone.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class MapList extends ArrayList<Map> {

    private static final long serialVersionUID = 1L;

    public MapList() {
        super();
    }

    public MapList(int initialCapacity) {
        super(initialCapacity);
    }
}
