/*
 * Exercises the derived format management REST service through a WebApplication started fresh
 * before each test and stopped after it, so each test sees reset data and an empty cache. One test
 * reads the declarative tree of converters, connectors, actions, states and targets together with
 * its label table. It reads that tree twice, so the second answer comes from the cache. The other
 * test posts a conversion request and checks the stream ids computed for it.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.lanvebex.derivedoutput.examples.WebApplication;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DerivedFormatManagementServiceTest {

    private static final String BASE = "/resources/v1/modeler/conversionAdmin/derivedformatmanagement";

    /**
     * A new server for each test; close in stop frees its port.
     */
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
    void declarativeListsConvertersWithLabels() throws Exception {
        WebApplication.Answer answer = app.get(BASE + "/declarative");

        assertEquals(200, answer.status());
        // The paths index the declarative order: converter 0 is 3DEXPERIENCE, its connector 1 is
        // CATIAV5, and then comes its first supported format.
        JsonNode converter = answer.body().get("data").get(0);
        assertEquals("3DEXPERIENCE", converter.get("name").asText());
        JsonNode catia = converter.get("connectors").get(1);
        assertEquals("CATIAV5", catia.get("name").asText());
        assertEquals("On demand", catia.get("actions").get(0).get("value").asText());
        JsonNode targets = catia.get("supportedformats").get(0).get("targets");
        // the cloud-only target is left out on premise
        assertEquals(3, targets.size());
        assertEquals("AP242", targets.get(0).get("parameters").get(0).get("value").asText());
        // The second target is declared not downloadable; the flag is compared as the text
        // "false".
        assertEquals("false", targets.get(1).get("downloadable").asText());
        JsonNode promote = converter.get("connectors").get(0).get("actions").get(1);
        // Connector 0's second action is forced active, and it lists the Part states, with
        // RELEASED as the third.
        assertEquals("forcedactive", promote.get("activation").asText());
        assertEquals("RELEASED", promote.get("states").get("Part").get(2).get("name").asText());
        assertEquals("PDF document", answer.body().get("nlsData").get("target").get("PDF").asText());
        // the same labels when the declaratives come from the cache
        assertEquals("PDF document", app.get(BASE + "/declarative").body().get("nlsData").get("target").get("PDF").asText());
    }

    @Test
    void conversionDetailsComputeTheStreamIds() throws Exception {
        WebApplication.Answer answer = app.post(BASE + "/getconversiondetails",
                "{\"category\":\"CATIAV5\",\"source\":\"CATPart\",\"target\":\"STEP\",\"parameters\":{\"ApplicationProtocol\":\"AP242\"}}");

        assertEquals(200, answer.status());
        // Target STEP with ApplicationProtocol AP242 gives output stream STEP_AP242, and with no
        // input stream sent, the input stream is authoring.
        assertEquals("STEP_AP242", answer.body().get("outputStreamId").asText());
        assertEquals("authoring", answer.body().get("inputStreamId").asText());
        assertFalse(answer.body().get("deployed").asBoolean());
    }
}
