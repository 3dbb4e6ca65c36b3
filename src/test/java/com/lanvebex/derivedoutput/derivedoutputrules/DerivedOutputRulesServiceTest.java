/*
 * Checks the getconversionrules and getconversionformats endpoints against the seeded rule page.
 * Rule filters can be posted as a JSON body or given as query parameters. The expectations show
 * that category and rule type match without regard to case. Formats are drawn from the declared
 * targets and output streams, then narrowed by converter, category and downloadableOnly. Each test
 * starts a new WebApplication and closes it afterwards.
 */
package com.lanvebex.derivedoutput.derivedoutputrules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanvebex.derivedoutput.derivedoutputrules.utils.DerivedOutputFormat;
import com.lanvebex.derivedoutput.examples.WebApplication;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DerivedOutputRulesServiceTest {

    private static final String BASE = "/resources/v1/derivedoutput/derivedoutputrules";

    private WebApplication app;

    @BeforeEach
    void start() throws Exception {
        app = new WebApplication();
    }

    @AfterEach
    void stop() throws Exception {
        app.close();
    }

    @Test
    void postedFiltersSelectThePageRules() throws Exception {
        // "catiav5" and "ONDEMAND" still select the two on-demand rules of that category, with
        // STEP first. STEP carries its stream id and a parameter with a display name.
        WebApplication.Answer answer = app.post(BASE + "/getconversionrules", "{\"category\":\"catiav5\",\"ruleType\":\"ONDEMAND\"}");

        assertEquals(200, answer.status());
        JsonNode rules = answer.body().get("derivedOutputRules");
        assertEquals(List.of("STEP", "ExactGeometry"), rules.findValuesAsText("target"));
        assertEquals("STEP_AP242", rules.get(0).get("outputStreamId").asText());
        assertEquals("Application protocol", rules.get(0).get("parameters").get(0).get("displayName").asText());
    }

    @Test
    void queryFiltersSelectThePageRules() throws Exception {
        // With no filter the answer holds all four page rules.
        JsonNode all = app.get(BASE + "/getconversionrules").body().get("derivedOutputRules");
        assertEquals(4, all.size());

        JsonNode office = app.get(BASE + "/getconversionrules?converter=officedocumentconverter").body().get("derivedOutputRules");
        assertEquals(List.of("docx"), office.findValuesAsText("source"));

        // Rule type promote leaves a single rule, whose state is RELEASED.
        JsonNode promote = app.get(BASE + "/getconversionrules?ruleType=promote").body().get("derivedOutputRules");
        assertEquals(List.of("RELEASED"), promote.findValuesAsText("state"));

        // the ExactGeometry rule writes stream catiav5, never offered for download
        JsonNode downloadable = app.get(BASE + "/getconversionrules?category=CATIAV5&downloadableOnly=yes").body().get("derivedOutputRules");
        assertEquals(List.of("STEP"), downloadable.findValuesAsText("target"));
    }

    @Test
    void formatsComeFromTheDeclaredTargets() throws Exception {
        // Converter ALL with category CATIAV5 gives four formats, counting the stream id
        // STEP_AP242 as well as the targets.
        WebApplication.Answer answer = app.get(BASE + "/getconversionformats?converter=ALL&category=CATIAV5");

        assertEquals(200, answer.status());
        List<String> formats = answer.body().get("derivedOutputFormats").findValuesAsText("format");
        assertEquals(4, formats.size());
        assertTrue(formats.containsAll(List.of("STEP", "ExactGeometry", "PDF", "STEP_AP242")));

        List<String> downloadable = app.get(BASE + "/getconversionformats?converter=3DEXPERIENCE&category=CATIAV5&downloadableOnly=true")
                .body().get("derivedOutputFormats").findValuesAsText("format");
        // Restricting to downloadable formats takes the four down to three by removing
        // ExactGeometry.
        assertEquals(3, downloadable.size());
        assertTrue(downloadable.containsAll(List.of("STEP", "PDF", "STEP_AP242")));

        // With no category, the office converter gives two formats, PDF and STEP_AP242.
        List<String> office = app.get(BASE + "/getconversionformats?converter=OfficeDocumentConverter").body().get("derivedOutputFormats").findValuesAsText("format");
        assertEquals(2, office.size());
        assertTrue(office.containsAll(List.of("PDF", "STEP_AP242")));

        // a format of the same name for other objects is another format
        assertNotEquals(new DerivedOutputFormat("3DShape", "PDF", "PDF", "PDF", "3DEXPERIENCE"),
                new DerivedOutputFormat("Drawing", "PDF", "PDF", "PDF", "3DEXPERIENCE"));
    }
}
