/*
 * Reads the page rules through the IENOGetDORules that ENODOFactory creates. getDORulesID filters
 * by category, rule type and converter. getDORulesCAA returns one rule map for an id, or a list of
 * maps for a list of ids. The database and CacheUtil are reset first so that earlier changes or
 * cached rules don't count.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.matrixone.apps.domain.util.CacheUtil;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.db.StubDatabase;

import org.junit.jupiter.api.Test;

class IENOGetDORulesTest {

    @Test
    void rulesOfThePageByIdAndFilters() throws Exception {
        StubDatabase.reset();
        CacheUtil.clear();
        Context context = new Context("user", Locale.ENGLISH, null, "VPLMAdmin.Company Name.Default");
        IENOGetDORules rules = ENODOFactory.CreateIENOGetDORules();

        List<String> ids = rules.getDORulesID(context, "CATIAV5", "ondemand", "3DEXPERIENCE", false);
        // Two rules match, and the STEP rule comes first.
        assertEquals(2, ids.size());
        Map<String, Object> step = rules.getDORulesCAA(context, ids.get(0));
        assertEquals("STEP", step.get("target"));
        assertEquals("STEP_AP242", step.get("outputStreamId"));
        assertEquals(List.of("ExactGeometry"), rules.getDORulesCAA(context, List.of(ids.get(1))).stream().map(r -> r.get("target")).toList());
        // An id that matches no rule gives null.
        assertNull(rules.getDORulesCAA(context, "unknown"));
        // An empty category and rule type filter nothing, leaving the one office converter rule.
        assertEquals(1, rules.getDORulesID(context, "", "", "OfficeDocumentConverter", false).size());
    }
}
