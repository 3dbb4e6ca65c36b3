/*
 * Stand-in for the platform's index expand from each root: see CVExpandGeneric.
 */
package com.lanvebex.cv.query.expand;

import matrix.db.Context;

public class CVExpand extends CVExpandGeneric {

    public CVExpand(Context context) {
        super(context);
    }
}
