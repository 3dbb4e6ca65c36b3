/*
 * Checks the V2 index queries against freshly reset seeded data. Starting from assembly asm-1, the
 * sub-assembly scope reaches a part and a drawing with their representations. The drawing and
 * representation checks, the unified-format look-ups and the reference-to-representation maps must
 * all agree with that scope.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.StubDatabase;

import org.junit.jupiter.api.Test;

class ENODOCVAccess2Test {

    private final ENODOCVAccess2 cv = new ENODOCVAccess2(new Context("user", Locale.ENGLISH, null, "VPLMAdmin.Company Name.Default"));

    @Test
    void subAssemblyGivesReferencesRepresentationsAndDrawings() {
        StubDatabase.reset();

        // Both kinds of reference under asm-1 appear, each keyed to its representation: prd-1 to
        // rep-1, and drwref-1 to drw-1.
        assertEquals(Map.of("prd-1", "rep-1", "drwref-1", "drw-1"), cv.subAssemblyScope(List.of("asm-1"), null, true));
        assertEquals(Set.of("asm-1", "prd-1", "drwref-1"), cv.getallReferences().keySet());
        assertTrue(cv.isADrawing("drw-1"));
        assertTrue(cv.IsARep("rep-1"));
        assertEquals("bracket_drw.pdf", cv.getRepDOUnifiedFormat("drw-1", "PDF").getName());
        assertEquals("bracket.stp", cv.getRepDOUnifiedFormat("rep-1", "STEP_AP242").getName());
        assertEquals(Map.of("prd-1", "rep-1"), cv.retrieveAllDOsfromIndex(List.of("prd-1")));
        assertEquals(Map.of("prd-1", "rep-1"), cv.getRepFromRef(List.of("prd-1")));
    }
}
