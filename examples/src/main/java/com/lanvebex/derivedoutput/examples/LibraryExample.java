/*
 * Runs the numbered sections in order, each building its own service on the one admin context and
 * printing what it gets back. Section 11 first loads rep-1 and drw-1 into the database accessor,
 * and only then asks its sync questions. Sections 14 and 15 start a WebApplication, whose
 * constructor resets the database, cache, XP store and conversion administration. They point the
 * TENANT, REGISTRY_URL and conversion-service system properties at that server before the
 * forwarding calls. The try-with-resources stops the server at the end, also when a call throws.
 */
package com.lanvebex.derivedoutput.examples;

import com.lanvebex.derivedoutput.RepDOinCV.ENODOCVAccess;
import com.lanvebex.derivedoutput.RepDOinCV.ENODOCVAccess2;
import com.lanvebex.derivedoutput.RepDOinCV.RepWith1DO;
import com.lanvebex.derivedoutput.RepDOinDB.ENODOM1Access;
import com.lanvebex.derivedoutput.docommonservices.ENODOCommon;
import com.lanvebex.derivedoutput.docommonservices.ENODOConvAdminFwd;
import com.lanvebex.derivedoutput.docommonservices.ENODOJobQuery;
import com.lanvebex.derivedoutput.docommonservices.ENODORestServiceManager;
import com.lanvebex.derivedoutput.docommonservices.ENODOSecurityContextFilter;
import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.derivedoutput.dointerfaces.IENOGetDORules;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.stream.XMLStreamWriter;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Calls each job of the library (002, 003) once on the stand-in database seeded from
 * stubs/src/main/resources/stub-database.txt, and prints what it gets; the forwarding jobs run
 * against the web application and the conversion administration replacement started here.
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        // The null third argument gives this context no tenant, unlike the cloud context built in
        // section 15.
        Context context = new Context("admin_platform", Locale.ENGLISH, null, "VPLMAdmin.Company Name.Default");

        // 7. derived output rules for callers
        IENOGetDORules rules = ENODOFactory.CreateIENOGetDORules();
        List<String> ruleIds = rules.getDORulesID(context, "CATIAV5", "ondemand", "3DEXPERIENCE", false);
        System.out.println("7. rule ids (CATIAV5, ondemand): " + ruleIds);
        // ruleIds.get(0) throws IndexOutOfBoundsException if no rule matches CATIAV5 on demand.
        System.out.println("   first rule: " + rules.getDORulesCAA(context, ruleIds.get(0)));

        // 8. naming
        ENODOCommon common = new ENODOCommon(context);
        System.out.println("8. name of rep-1's PDF: " + common.computeDOTitle("rep-1", ".pdf"));
        System.out.println("   name of drw-1's PDF: " + common.computeDOTitle("drw-1", ".pdf"));

        // 9. representations' derived outputs from the index
        ENODOCVAccess cv = new ENODOCVAccess(context);
        // Maps each given part to its representation, here prd-1 to rep-1.
        System.out.println("9. part to representation: " + cv.retrieveAllDOsfromIndex(List.of("prd-1")));
        for (IENODOStream stream : cv.getRepDOs("rep-1")) {
            System.out.println("   rep-1 " + stream.getFormat() + " " + stream.getName() + " sync=" + stream.getSynchroStatus());
        }
        // Format plus parameters picks one stream; the next line reaches a stream through the
        // single name STEP_AP242, which joins format and protocol.
        System.out.println("   STEP AP242: " + cv.getRepDO("rep-1", "STEP", Map.of("ApplicationProtocol", "AP242")).getName());
        System.out.println("   unified STEP_AP242: " + cv.getRepDOUnifiedFormat("rep-1", "STEP_AP242").getName());
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        // initXMLWriter must come before any writeinXMLWrite, and endXMLWriter after the last one,
        // which closes the Representations element the reps are written into.
        XMLStreamWriter writer = RepWith1DO.initXMLWriter(xml);
        for (RepWith1DO rep : cv.getRepByType("3D", "PDF")) {
            rep.writeinXMLWrite(writer);
        }
        RepWith1DO.endXMLWriter(writer);
        System.out.println("   bulk download: " + xml.toString(StandardCharsets.UTF_8));

        // 10. the same through the V2 query
        ENODOCVAccess2 cv2 = new ENODOCVAccess2(context);
        System.out.println("10. reference to representation: " + cv2.retrieveAllDOsfromIndex(List.of("prd-1")));
        System.out.println("    sub-assembly of asm-1: " + cv2.subAssemblyScope(List.of("asm-1"), null, true));
        System.out.println("    references: " + cv2.getallReferences().keySet());
        System.out.println("    drw-1 is a drawing: " + cv2.isADrawing("drw-1") + ", its PDF: " + cv2.getRepDOUnifiedFormat("drw-1", "PDF").getName());

        // 11. from the database
        ENODOM1Access m1 = new ENODOM1Access();
        // ComputeForRepresentations must run before IsAuthoringVisuSync and IsLinkableSync, which
        // answer from what it read.
        m1.ComputeForRepresentations(context, new StringList(List.of("rep-1", "drw-1")), true);
        System.out.println("11. rep-1 authoring visu in sync: " + m1.IsAuthoringVisuSync("rep-1")
                + ", linkable in sync: " + m1.IsLinkableSync("rep-1"));

        // 12. job query
        ENODOJobQuery jobs = new ENODOJobQuery(context);
        // Both filters narrow the same query, so only Waiting jobs of at most 1000 bytes are
        // counted; 10 is passed to the bulk read.
        jobs.setFilterOnENOJobStatus(new StringList(List.of("Waiting")));
        jobs.setFilterOnMaxDataSize(1000);
        System.out.println("12. waiting jobs up to 1000 bytes: " + jobs.getQueryCount() + " " + jobs.getJobInfoBulk(10));

        // 13. security context
        ENODOSecurityContextFilter filter = new ENODOSecurityContextFilter();
        // The same right is asked with two roles, VPLMAdmin here and VPLMViewer below, so the
        // printed answers show how the role changes the filter's result.
        System.out.println("13. VPLMAdmin may export: " + filter.filterSC(context, "vplm::EXPORT"));
        Context reader = new Context("reader", Locale.ENGLISH, null, "VPLMViewer.Company Name.Default");
        System.out.println("    VPLMViewer may export: " + filter.filterSC(reader, "vplm::EXPORT"));

        // 14 and 15: the web application on this machine, for a cloud tenant, beside the
        // conversion administration replacement that the registry setting points at
        try (WebApplication app = new WebApplication()) {
            // baseUrl is only known once the server has started on its free port, so these
            // properties are set inside the try.
            System.setProperty("TENANT", "R1132100000");
            System.setProperty("REGISTRY_URL", app.baseUrl());
            System.setProperty("SERVICE_URL_conversionadministration", app.baseUrl() + "/conversionadministration");
            String rulesPath = "/resources/v1/modeler/conversionAdmin/derivedformatmanagement/derivedoutputrule";
            // A GET and then a POST of an empty data list to the rules service; the GET after them
            // reads what conversion administration received.
            app.get(rulesPath);
            app.post(rulesPath, "{\"data\":[]}");
            System.out.println("14. rules received by conversion administration: "
                    + app.get("/conversionadministration/resources/v1/conversionrules").body());

            // a web service of the platform, in the HTTP session the application signed in
            Context cloud = new Context("admin_platform", Locale.ENGLISH, "R1132100000", "VPLMAdmin.Company Name.Default");
            // sessionId returns null until a request has set the JSESSIONID cookie; after the
            // calls above, the cloud context reuses that signed-in HTTP session.
            cloud.setSessionId(app.sessionId());
            ENODOConvAdminFwd forward = new ENODOConvAdminFwd(cloud);
            // Arguments in constructor order: job id, category CATIAV5, source CATPart, model type
            // 3DShape, model rep-1, target STEP, converter 3DEXPERIENCE, then the conversion
            // inputs.
            ConversionJob job = new ConversionJob("job-7", "CATIAV5", "CATPart", "3DShape", "rep-1", "STEP", "3DEXPERIENCE",
                    Map.of("ApplicationProtocol", "AP242"));
            // The support check comes first; the forward then sends the same job through a REST
            // manager bound to the cloud context.
            System.out.println("15. STEP job for the conversion service: " + forward.checkSupportbyConvAdmin(job));
            System.out.println("    delivered: " + forward.ForwardToConversionService(new ENODORestServiceManager(cloud), job));
        }
    }
}
