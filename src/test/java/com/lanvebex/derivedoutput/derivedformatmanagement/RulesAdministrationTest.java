/*
 * Tests the derived format management service end to end through an in-process WebApplication,
 * which start creates before each test and stop closes after it. The rule tests read the rule
 * list, post created, updated and deleted entries back, and then check three things: the
 * DerivedOutputGenerationRules page through mql, the rules served by the getconversionrules
 * endpoint, and the state of the trigger object. The title rule test does the same against the
 * DerivedOutputTitleRules page. The helpers mql, find and trigger read the database directly so
 * the tests can compare it with the HTTP answers.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lanvebex.derivedoutput.examples.WebApplication;

import java.util.List;

import matrix.db.StubDatabase;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RulesAdministrationTest {

    /**
     * BASE is the admin service that edits rules. RULES is the read endpoint that other code uses
     * to get conversion rules, so the tests call it to see whether a sync reached that side.
     */
    private static final String BASE = "/resources/v1/modeler/conversionAdmin/derivedformatmanagement";
    private static final String RULES = "/resources/v1/derivedoutput/derivedoutputrules/getconversionrules";

    private WebApplication app;

    @BeforeEach
    void start() throws Exception {
        app = new WebApplication();
    }

    @AfterEach
    void stop() throws Exception {
        app.close();
    }

    /**
     * Passes a command with $1..$n placeholders and its arguments to the shared StubDatabase and
     * returns the text of the dump.
     */
    private static String mql(String command, String... args) throws Exception {
        return StubDatabase.get().mql(command, args);
    }

    /**
     * Returns the first rule, in list order, whose target equals the given text exactly. With two
     * PDF rules seeded, find(rules, "PDF") gives the promote rule checked below. When no rule
     * matches it throws AssertionError, so the test fails with the missing target in the message.
     */
    private static JsonNode find(JsonNode rules, String target) {
        for (JsonNode rule : rules) {
            if (rule.get("target").asText().equals(target)) {
                return rule;
            }
        }
        throw new AssertionError("no rule for " + target);
    }

    /**
     * Selects the current state of the trigger object of type eService Trigger Program Parameters,
     * name DerivedFormatTransactionAction and revision GenDOJobs. The tests expect this state to
     * be "Active" or "Inactive".
     */
    private static String trigger() throws Exception {
        return mql("print bus $1 $2 $3 select $4 dump", "eService Trigger Program Parameters",
                "DerivedFormatTransactionAction", "GenDOJobs", "current");
    }

    @Test
    void rulesAreSeededFromThePageThenSynced() throws Exception {
        // The first GET returns the four seeded rules. Only the promote PDF rule is expected to
        // carry deployed true, action "deployed" and display texts for its event and state.
        JsonNode rules = app.get(BASE + "/derivedoutputrule").body().get("data");
        assertEquals(4, rules.size());
        JsonNode promote = find(rules, "PDF");
        assertTrue(promote.get("deployed").asBoolean());
        assertEquals("deployed", promote.get("action").asText());
        assertEquals("On promote", promote.get("eventToDisplay").asText());
        assertEquals("RELEASED", promote.get("stateToDisplay").asText());

        // update STEP to AP214, delete ExactGeometry, create a DXF rule with an empty parameter value
        ObjectNode step = (ObjectNode) find(rules, "STEP");
        step.put("action", "updated").putObject("parameters").put("ApplicationProtocol", "AP214");
        step.put("outputStreamId", "");
        ObjectNode exact = ((ObjectNode) find(rules, "ExactGeometry")).put("action", "deleted");
        String created = "{\"category\":\"3DEXPERIENCE\",\"event\":\"ondemand\",\"source\":\"CATDrawing\",\"target\":\"DXF\","
                + "\"converter\":\"3DEXPERIENCE\",\"activation\":\"defaultactive\",\"sourceType\":\"Drawing\","
                + "\"parameters\":{\"Layer\":\"\"},\"action\":\"created\"}";
        // All three changes go in one post under "data". ObjectNode.toString yields their JSON
        // text.
        WebApplication.Answer synced = app.post(BASE + "/derivedoutputrule", "{\"data\":[" + step + "," + exact + "," + created + "]}");

        assertEquals(200, synced.status());
        // After the sync the answer still lists four rules: ExactGeometry is gone and the new DXF
        // rule comes last.
        assertEquals(List.of("PDF", "PDF", "STEP", "DXF"), synced.body().get("data").findValuesAsText("target"));
        assertEquals("STEP_AP214", find(synced.body().get("data"), "STEP").get("outputStreamId").asText());
        String page = mql("print page $1 select content dump", "DerivedOutputGenerationRules");
        // The page holds one line per rule, so four lines. Fields are separated by "|" and
        // parameters are written as name=value.
        assertEquals(4, page.split("\n").length);
        assertTrue(page.contains("|STEP|false|ApplicationProtocol=AP214|"));
        assertFalse(page.contains("ExactGeometry"));

        // 005 reads the rewritten page, the empty parameter value included
        JsonNode served = app.post(RULES, "{\"category\":\"3DEXPERIENCE\",\"ruleType\":\"ondemand\"}").body().get("derivedOutputRules");
        // Filtering the read endpoint by category and on-demand type leaves only the DXF rule.
        // This shows that the rewritten page is what readers now see.
        assertEquals(List.of("DXF"), served.findValuesAsText("target"));
        assertEquals("", served.get(0).get("parameters").get(0).get("value").asText());
    }

    @Test
    void aConflictingCreatedRuleLeavesTheRulesAsTheyWere() throws Exception {
        JsonNode rules = app.get(BASE + "/derivedoutputrule").body().get("data");
        String served = app.get(RULES).body().toString();

        // the updated STEP rule is stored first, then its created copy conflicts with it
        ObjectNode step = ((ObjectNode) find(rules, "STEP").deepCopy()).put("action", "updated");
        // The copy equals the updated STEP rule except that its action is "created". Because it
        // conflicts with the rule stored just before it in the same batch, the post answers 500.
        ObjectNode copy = step.deepCopy().put("action", "created");
        assertEquals(500, app.post(BASE + "/derivedoutputrule", "{\"data\":[" + step + "," + copy + "]}").status());

        // Neither the admin list nor the served rules change, so a failing batch leaves no partial
        // result.
        assertEquals(rules, app.get(BASE + "/derivedoutputrule").body().get("data"));
        assertEquals(served, app.get(RULES).body().toString());

        // a rule stored in the short form (seven values) is compared as well
        DerivedFormatRuleArguments shortForm = new DerivedFormatRuleArguments();
        shortForm.setArguments(new String[] { "CATIAV5", "ondemand", "", "CATPart", "PDF", "false", "" });
        // The full form has two more trailing values than the seven-value short form.
        // isConflictual still reports a conflict when the seven shared values agree.
        DerivedFormatRuleArguments full = new DerivedFormatRuleArguments();
        full.setArguments(new String[] { "CATIAV5", "ondemand", "", "CATPart", "PDF", "false", "", "3DEXPERIENCE", "defaultactive" });
        assertTrue(full.isConflictual(shortForm));
    }

    @Test
    void triggerFollowsTheForcedRules() throws Exception {
        JsonNode rules = app.get(BASE + "/derivedoutputrule").body().get("data");

        // Judging by the expectations, toggleTrigger is true when a post sets the trigger state.
        // The first empty post leaves it Active and answers true.
        WebApplication.Answer kept = app.post(BASE + "/derivedoutputrule", "{\"data\":[]}");
        assertEquals(200, kept.status());
        assertTrue(kept.body().get("toggleTrigger").asBoolean());
        assertEquals("Active", trigger());

        // Deleting the promote rule turns the trigger Inactive. A following empty post changes
        // nothing and answers false.
        ObjectNode promote = ((ObjectNode) find(rules, "PDF")).put("action", "deleted");
        WebApplication.Answer deleted = app.post(BASE + "/derivedoutputrule", "{\"data\":[" + promote + "]}");
        assertTrue(deleted.body().get("toggleTrigger").asBoolean());
        assertEquals("Inactive", trigger());

        WebApplication.Answer unchanged = app.post(BASE + "/derivedoutputrule", "{\"data\":[]}");
        assertFalse(unchanged.body().get("toggleTrigger").asBoolean());
        assertEquals("Inactive", trigger());
    }

    @Test
    void titleRulesKeepASpaceSeparator() throws Exception {
        // The title rules come under "dotitlerules": Part first, then Drawing, whose attributes
        // are selectables such as attribute[PLMEntity.V_Name].
        JsonNode rules = app.get(BASE + "/derivedoutputtitlerule").body().get("dotitlerules");
        assertEquals(List.of("Part", "Drawing"), rules.findValuesAsText("type"));
        assertEquals("attribute[PLMEntity.V_Name]", rules.get(0).get("attributes").get(0).asText());

        // The Drawing separator becomes a single space, and the test checks that the space is kept
        // rather than dropped as blank.
        ObjectNode drawing = ((ObjectNode) rules.get(1)).put("action", "updated").put("separator", " ");
        String created = "{\"type\":\"Document\",\"attributes\":[\"title\",\"revision\"],\"separator\":\" \",\"action\":\"created\"}";
        WebApplication.Answer synced = app.post(BASE + "/derivedoutputtitlerule", "{\"dotitlerules\":[" + drawing + "," + created + "]}");

        assertEquals(200, synced.status());
        // subList(1, 3) picks indexes 1 and 2, the separators of Drawing and of the created
        // Document rule.
        assertEquals(List.of(" ", " "), synced.body().get("dotitlerules").findValuesAsText("separator").subList(1, 3));
        // Each page line is type|comma-joined attributes|separator, and lines are joined by "\n".
        // The trailing space after the last "|" is the kept separator, while Part keeps "_".
        assertEquals("Part|attribute[PLMEntity.V_Name],revision|_\nDrawing|name,revision| \nDocument|title,revision| ",
                mql("print page $1 select content dump", "DerivedOutputTitleRules"));

        // an empty list changes nothing
        WebApplication.Answer unchanged = app.post(BASE + "/derivedoutputtitlerule", "{\"dotitlerules\":[]}");
        assertEquals(200, unchanged.status());
        // An empty list returns the same rules as the previous sync.
        assertEquals(synced.body().get("dotitlerules"), unchanged.body().get("dotitlerules"));
    }
}
