package com.lanvebex.derivedoutput.RepDOinDB;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.derivedoutput.RepDOinCV.RepDerivedOutput;

import java.util.List;
import java.util.Locale;

import matrix.db.Context;
import matrix.db.StubDatabase;
import matrix.util.StringList;

import org.junit.jupiter.api.Test;

class ENODOM1AccessTest {

    @Test
    void streamsAndSyncFromTheDatabase() throws Exception {
        StubDatabase.reset();
        ENODOM1Access m1 = new ENODOM1Access();
        // A reference and an unknown id are passed with the representations; neither makes the
        // call throw.
        RepDerivedOutput reps = m1.ComputeForRepresentations(new Context("user", Locale.ENGLISH, null, "ctx"),
                new StringList(List.of("rep-1", "drw-1", "prd-1", "missing")), true);

        // rep-1: an old visu descriptor with no stamp, before the authoring one, is not in sync;
        // the linkable stream has the authoring watermark
        assertFalse(m1.IsAuthoringVisuSync("rep-1"));
        assertTrue(m1.IsLinkableSync("rep-1"));
        assertTrue(m1.IsAuthoringVisuSync("drw-1"));
        assertEquals("bracket.stp", reps.getRepDOUnifiedFormat("rep-1", "STEP_AP242").getName());
        // only existing representations are read
        assertEquals(null, reps.getRepDOs("prd-1"));
        // An unknown id answers false rather than throwing.
        assertFalse(m1.IsLinkableSync("missing"));
    }
}
