/*
 * Stand-in for the platform's index expand of several roots in one query: see CVExpandGeneric.
 */
package com.lanvebex.cv.query.multiexpand;

import com.lanvebex.cv.query.expand.CVExpandGeneric;

import matrix.db.Context;

public class CVMultiExpand extends CVExpandGeneric {

    public CVMultiExpand(Context context) {
        super(context);
    }
}
