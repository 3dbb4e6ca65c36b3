/*
 * Pins down the stream id rules of the static computeStreamID, and the per-target declarations
 * read by DerivedFormatMgtUtils. Output ids follow the target and its parameters unless one is
 * given. Input ids follow the category and source unless a real one is given. The declaration
 * checks run on reset data with a cleared cache, so they read the declarations afresh.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.matrixone.apps.domain.util.CacheUtil;

import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.db.StubDatabase;

import org.junit.jupiter.api.Test;

class DerivedFormatMgtUtilsTest {

    /**
     * Wraps computeStreamID, keeping its argument order: the input stream id, then the output
     * stream id, before the parameters.
     */
    private static Map<String, String> ids(String category, String source, String target, String in, String out,
            Map<String, String> parameters) {
        return DerivedFormatMgtUtils.computeStreamID(category, source, target, in, out, parameters);
    }

    @Test
    void outputStreamIdFollowsTargetAndParameters() {
        // An empty or "*" output id is computed: AP214E3 shortens to STEP_AP214, and protocol none
        // leaves plain STEP.
        assertEquals("STEP_AP214", ids("CATIAV5", "CATPart", "STEP", null, "", Map.of("ApplicationProtocol", "AP214E3")).get("outputStreamId"));
        assertEquals("STEP", ids("CATIAV5", "CATPart", "STEP", null, "*", Map.of("ApplicationProtocol", "none")).get("outputStreamId"));
        // The same ExactGeometry target gives catiav5 from 3DEXPERIENCE but linkable from CATIAV5,
        // so the category decides the id.
        assertEquals("catiav5", ids("3DEXPERIENCE", "CATPart", "ExactGeometry", null, null, null).get("outputStreamId"));
        assertEquals("linkable", ids("CATIAV5", "CATPart", "ExactGeometry", null, null, null).get("outputStreamId"));
        assertEquals("acis_powerby", ids("CATIAV5", "CATPart", "ACIS", null, null, null).get("outputStreamId"));
        // Save mode PDF_A_1B gives PDF/A, while Standard leaves plain PDF.
        assertEquals("PDF/A", ids("3DEXPERIENCE", "CATDrawing", "PDF", null, null, Map.of("PDFSaveMode", "PDF_A_1B")).get("outputStreamId"));
        assertEquals("PDF", ids("3DEXPERIENCE", "CATDrawing", "PDF", null, null, Map.of("PDFSaveMode", "Standard")).get("outputStreamId"));
        // Level CATIAV5R21 becomes the suffix V5R21 after the target, giving CATPart_V5R21.
        assertEquals("CATPart_V5R21", ids("3DEXPERIENCE", "CATPart", "CATPart", null, null, Map.of("level", "CATIAV5R21")).get("outputStreamId"));
        // a given id is kept
        assertEquals("mine", ids("CATIAV5", "CATPart", "STEP", null, "mine", Map.of("ApplicationProtocol", "AP242")).get("outputStreamId"));
    }

    @Test
    void inputStreamIdFollowsCategoryAndSource() {
        // With no input id given, AutoCAD DWG reads authoringvisu and 3DEXPERIENCE reads
        // authoring; SolidWorks reads linkable even for "*", an empty id falls back to authoring,
        // and a real id such as visu is kept.
        assertEquals("authoringvisu", ids("AutoCAD", "DWG", "PDF", null, null, null).get("inputStreamId"));
        assertEquals("authoring", ids("3DEXPERIENCE", "CATDrawing", "PDF", null, null, null).get("inputStreamId"));
        assertEquals("linkable", ids("SolidWorks", "SLDPRT", "STEP", "*", null, null).get("inputStreamId"));
        assertEquals("authoring", ids("CATIAV5", "CATPart", "STEP", "", null, null).get("inputStreamId"));
        assertEquals("visu", ids("CATIAV5", "CATPart", "STEP", "visu", null, null).get("inputStreamId"));
    }

    @Test
    void declaredTargetsTellDownloadAndConversionService() {
        StubDatabase.reset();
        CacheUtil.clear();
        Context context = new Context("user", Locale.ENGLISH, null, "ctx");
        DerivedFormatMgtUtils utils = new DerivedFormatMgtUtils(context);

        // ExactGeometry from category catiav5 is declared not downloadable, while PDF from CATIAV5
        // is downloadable.
        assertFalse(utils.IsDownloadable("catiav5", "CATPart", "ExactGeometry"));
        assertTrue(utils.IsDownloadable("CATIAV5", "CATPart", "PDF"));
        // nothing declared: downloadable
        assertTrue(utils.IsDownloadable("CATIAV5", "CATPart", "IGES"));
        // Lower-case "step" is still sent to the conversion service, while PDF is not.
        assertTrue(utils.IsForConversionService("CATIAV5", "CATPart", "step"));
        assertFalse(utils.IsForConversionService("CATIAV5", "CATPart", "PDF"));
    }
}
