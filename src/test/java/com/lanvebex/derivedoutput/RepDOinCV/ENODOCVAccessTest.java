/*
 * Checks representation look-ups in two ways. The first test uses the index accessor on reset
 * seeded data. It walks from part to representation to its streams, picks one stream by format and
 * parameters, checks it against the unified-format name, and writes the bulk-download XML. The
 * second test fills a RepDerivedOutput from a manifest string alone. It shows a representation
 * with no type, and a RepWith1DO that is given its stream after construction.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLStreamWriter;

import matrix.db.Context;
import matrix.db.StubDatabase;

import org.junit.jupiter.api.Test;

class ENODOCVAccessTest {

    @Test
    void derivedOutputsOfThePartsRepresentations() throws Exception {
        StubDatabase.reset();
        ENODOCVAccess cv = new ENODOCVAccess(new Context("user", Locale.ENGLISH, null, "VPLMAdmin.Company Name.Default"));

        assertEquals(Map.of("prd-1", "rep-1"), cv.retrieveAllDOsfromIndex(List.of("prd-1")));
        // the authoring visu and linkable streams, then the two derived outputs of the manifest
        List<String> names = cv.getRepDOs("rep-1").stream().map(IENODOStream::getName).toList();
        assertEquals(List.of("bracket.cgr", "bracket_v5.CATPart", "bracket.stp", "bracket.pdf"), names);
        // Lower-case "step" still finds the STEP output, so the format matches here regardless of
        // case.
        IENODOStream step = cv.getRepDO("rep-1", "step", Map.of("ApplicationProtocol", "AP242"));
        assertEquals("Bracket STEP", step.getTitle());
        assertTrue(step.getSynchroStatus());
        // each attribute of the manifest is read once, whatever the white space between them
        assertEquals(List.of(Map.of("author", "converter1")), step.get_otherAttributes());
        // Same format but another protocol: nothing matches, and the answer is null rather than an
        // exception.
        assertNull(cv.getRepDO("rep-1", "STEP", Map.of("ApplicationProtocol", "AP214")));
        assertEquals("bracket.stp", cv.getRepDOUnifiedFormat("rep-1", "STEP_AP242").getName());
        assertEquals("bracket.pdf", cv.getRepDOUnifiedFormat("rep-1", "PDF").getName());

        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        XMLStreamWriter writer = RepWith1DO.initXMLWriter(xml);
        // Only 3D representations with a STEP_AP242 output are listed; rep-1 is the single one
        // written.
        for (RepWith1DO rep : cv.getRepByType("3D", "STEP_AP242")) {
            rep.writeinXMLWrite(writer);
        }
        RepWith1DO.endXMLWriter(writer);
        // The element text is the stream's title, not its file name; the representation's title
        // attribute is empty, and isSync comes from the stream.
        assertTrue(xml.toString(StandardCharsets.UTF_8).endsWith("<Representations><!--This is Representation rep-1-->"
                + "<Representation id=\"rep-1\" type=\"3DShape\" title=\"\"><DerivedOutput format=\"STEP\" isSync=\"true\">Bracket STEP"
                + "</DerivedOutput></Representation></Representations>"));
    }

    @Test
    void aRepresentationKnownFromItsManifestAlone() throws Exception {
        RepDerivedOutput reps = new RepDerivedOutput();
        // an attribute without a kind is one more attribute of the derived output
        assertNotNull(reps.addNewDO2("rep-x", "<file><attr><name>format</name><value>PDF</value></attr>"
                + "<attr><name>title</name><value>Bracket PDF</value></attr><attr><name>author</name><value>converter1</value></attr></file>"));
        // it has no type: only a look-up for every type lists it
        assertEquals(1, reps.getRepByType(null, "PDF").size());
        // A null type matches any type, while "3D" leaves out a representation whose type was
        // never set.
        assertTrue(reps.getRepByType("3D", "PDF").isEmpty());

        // built without a stream, then given one, it writes that stream
        RepWith1DO rep = new RepWith1DO("rep-x", null);
        // addDO attaches the stream found by unified format, so rep-x writes it even though it was
        // built with null.
        rep.addDO(reps.getRepDOUnifiedFormat("rep-x", "PDF"));
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        XMLStreamWriter writer = RepWith1DO.initXMLWriter(xml);
        rep.writeinXMLWrite(writer);
        RepWith1DO.endXMLWriter(writer);
        // This stream, known only from the manifest, reports isSync false.
        assertTrue(xml.toString(StandardCharsets.UTF_8).contains("<DerivedOutput format=\"PDF\" isSync=\"false\">Bracket PDF</DerivedOutput>"));
    }
}
