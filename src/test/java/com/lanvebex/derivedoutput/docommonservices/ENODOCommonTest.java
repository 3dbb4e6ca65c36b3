/*
 * Checks how ENODOCommon names derived outputs. computeDOTitle builds a title from the
 * DerivedOutputTitleRules page and uses a fixed pattern when the page has no rules.
 * generateDOFileName turns the streams handed to setFileExtension into file names.
 * StubDatabase.reset before each test restores the seeded page, because one test empties it.
 */
package com.lanvebex.derivedoutput.docommonservices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.List;
import java.util.Locale;

import matrix.db.Context;
import matrix.db.StubDatabase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ENODOCommonTest {

    private final Context context = new Context("user", Locale.ENGLISH, null, "VPLMAdmin.Company Name.Default");

    @BeforeEach
    void seed() {
        StubDatabase.reset();
    }

    @Test
    void namesFollowTheTitleRulesOfThePage() {
        ENODOCommon common = new ENODOCommon(context);
        // Part rule: V_Name and revision of the reference, joined by "_"
        assertEquals("Bracket_A.1", common.computeDOTitle("rep-1", ".pdf"));
        // Drawing rule: name and revision, joined by "-"
        assertEquals("drw-00001-B.1", common.computeDOTitle("drw-1", ".pdf"));
    }

    @Test
    void namesFallBackWithoutTitleRules() throws Exception {
        // With empty content there is no title rule. The fallback joins reference title, name and
        // revision with "_" and appends the extension, which the rule-based titles above leave
        // out.
        StubDatabase.get().mql("mod page $1 content $2", "DerivedOutputTitleRules", "");
        ENODOCommon common = new ENODOCommon(context);
        // a part's rep: reference title, name and revision, with the extension
        assertEquals("Bracket_prd-00001_A.1.pdf", common.computeDOTitle("rep-1", ".pdf"));
    }

    @Test
    void fileNamesTakeTheStreamTitleAndExtension() {
        IENODOStream titled = ENODOFactory.CreateENODOStream("rep-1");
        titled.setFileName("bracket.stp");
        titled.setTitle("Bracket STEP");
        IENODOStream sameExtension = ENODOFactory.CreateENODOStream("rep-1");
        sameExtension.setFileName("bracket_ap214.stp");
        sameExtension.setTitle("Bracket AP214");
        IENODOStream untitled = ENODOFactory.CreateENODOStream("drw-1");
        untitled.setFileName("bracket_drw.pdf");
        ENODOCommon common = new ENODOCommon(context);
        // A titled stream gives its title plus the extension of its file name, even when two
        // streams share .stp. The untitled drw-1 stream falls back to its computed title, with no
        // extension.
        common.setFileExtension(List.of(titled, sameExtension, untitled));

        List<String> names = common.generateDOFileName().getValuesAs(jakarta.json.JsonString::getString);
        assertEquals(3, names.size());
        assertEquals(true, names.containsAll(List.of("Bracket STEP.stp", "Bracket AP214.stp", "drw-00001-B.1")));
    }
}
