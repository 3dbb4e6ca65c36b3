/*
 * Tests how rules and conversion jobs are forwarded to a conversion administration service on
 * cloud. onCloud sets system properties that point the tenant's registry and service URLs at the
 * same WebApplication, so forwarded calls land on its /conversionadministration endpoints and can
 * be read back through STORED. signedIn opens an HTTP session and binds a Context to it.
 * ENODOConvAdminFwd and ENODORestServiceManager then use that Context to authenticate, either with
 * a ticket or with a session captured beforehand. stop clears every property, so a test that never
 * calls onCloud runs on premise.
 */
package com.lanvebex.derivedoutput.docommonservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvebex.derivedoutput.examples.ConversionJob;
import com.lanvebex.derivedoutput.examples.WebApplication;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.db.Context;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConversionAdministrationForwardingTest {

    private static final String RULES = "/resources/v1/modeler/conversionAdmin/derivedformatmanagement/derivedoutputrule";
    private static final String STORED = "/conversionadministration/resources/v1/conversionrules";
    /**
     * These are all the system properties the tests set. They outlive the WebApplication and would
     * carry into later tests if stop did not clear them.
     */
    private static final List<String> SETTINGS = List.of("TENANT", "REGISTRY_URL", "SERVICE_URL_conversionadministration", "SERVICE_URL_3DSpace");

    private WebApplication app;

    @BeforeEach
    void start() throws Exception {
        app = new WebApplication();
    }

    @AfterEach
    void stop() throws Exception {
        SETTINGS.forEach(System::clearProperty);
        app.close();
    }

    private void onCloud() {
        System.setProperty("TENANT", "R1132100000");
        // Both URLs point at the application's own base URL, so no outside service is reached.
        System.setProperty("REGISTRY_URL", app.baseUrl());
        System.setProperty("SERVICE_URL_conversionadministration", app.baseUrl() + "/conversionadministration");
    }

    /** A context of this client's signed-in HTTP session, as the platform gives one to a web service. */
    private Context signedIn() throws Exception {
        // This GET only serves to open the HTTP session whose id sessionId returns. The Context
        // reads TENANT, so signedIn must come after onCloud.
        app.get("/resources/v1/derivedoutput/derivedoutputrules/getconversionformats");
        Context context = new Context("admin_platform", Locale.ENGLISH, System.getProperty("TENANT"), "VPLMAdmin.Company Name.Default");
        context.setSessionId(app.sessionId());
        return context;
    }

    @Test
    void aRulesSyncOnCloudForwardsTheConversionServiceRules() throws Exception {
        onCloud();
        app.get(RULES);
        // An empty sync changes no rule but still forwards the current rules. Only the one
        // on-demand rule with a target declared for the service arrives.
        assertEquals(200, app.post(RULES, "{\"data\":[]}").status());

        JsonNode stored = app.get(STORED).body();
        // the on-demand rule whose target is declared for the conversion service
        assertEquals(1, stored.size());
        // The forwarded ruleId equals that of the first CATIAV5 rule served by getconversionrules,
        // so both sides name the same rule.
        String sentId = stored.get(0).get("ruleId").asText();
        JsonNode served = app.get("/resources/v1/derivedoutput/derivedoutputrules/getconversionrules?category=CATIAV5").body();
        assertEquals(sentId, served.get("derivedOutputRules").get(0).get("ruleId").asText());
        assertEquals("ondemand", stored.get(0).get("ruleType").asText());
    }

    @Test
    void onPremiseNothingIsForwarded() throws Exception {
        app.get(RULES);
        assertEquals(200, app.post(RULES, "{\"data\":[]}").status());
        // Without onCloud no tenant is set, and the sync stores nothing on the service.
        assertEquals(0, app.get(STORED).body().size());
    }

    @Test
    void aConversionJobIsDelivered() throws Exception {
        onCloud();
        Context context = signedIn();
        // Only the STEP job on the default converter is supported. A PDF target, or STEP from
        // another converter, is refused.
        ENODOConvAdminFwd forward = new ENODOConvAdminFwd(context);
        ConversionJob step = new ConversionJob("job-7", "CATIAV5", "CATPart", "3DShape", "rep-1", "STEP", "3DEXPERIENCE",
                Map.of("ApplicationProtocol", "AP242"));

        assertTrue(forward.checkSupportbyConvAdmin(step));
        assertFalse(forward.checkSupportbyConvAdmin(new ConversionJob("job-8", "CATIAV5", "CATPart", "3DShape", "rep-1", "PDF",
                "3DEXPERIENCE", Map.of())));
        assertFalse(forward.checkSupportbyConvAdmin(new ConversionJob("job-9", "CATIAV5", "CATPart", "3DShape", "rep-1", "STEP",
                "Elysium", Map.of())));

        // The forward returns the service's JSON answer. "ticket" shows that it authenticated with
        // a ticket, since no session was captured first. The job repeats the job id and reuses the
        // source object as the target object of the first target operation.
        JsonNode answer = new ObjectMapper().readTree(forward.ForwardToConversionService(new ENODORestServiceManager(context), step));
        assertEquals("ticket", answer.get("authentication").asText());
        JsonNode job = answer.get("job");
        assertEquals("job-7", job.get("doJob").get("job_physicalid").asText());
        assertEquals(job.get("sourceObject"), job.get("targetOperations").get(0).get("targetObject"));
        assertEquals("rep-1", job.get("sourceObject").get("id").asText());
    }

    @Test
    void aSessionOfTheServiceIsReusedInsteadOfATicket() throws Exception {
        onCloud();
        Context context = signedIn();
        ENODORestServiceManager login = new ENODORestServiceManager(context);
        // The forward below gets a new manager instance, yet answers "session". This shows the
        // captured session is held beyond the manager that captured it.
        assertTrue(login.captureSessionForConversionAdmin());

        ENODOConvAdminFwd forward = new ENODOConvAdminFwd(context);
        String answer = forward.forwardDORulesToConversionService(new ENODORestServiceManager(context), List.of());
        assertEquals("session", new ObjectMapper().readTree(answer).get("authentication").asText());
    }

    @Test
    void anErrorStatusIsNoAnswer() throws Exception {
        onCloud();
        // no HTTP session: no CAS assertion, no ticket, and the service refuses
        Context context = new Context("admin_platform", Locale.ENGLISH, "R1132100000", "VPLMAdmin.Company Name.Default");
        // No HTTP session has the id "unknown", so the service refuses. The refusal comes back as
        // an empty string rather than an exception.
        context.setSessionId("unknown");
        assertEquals("", new ENODOConvAdminFwd(context).forwardDORulesToConversionService(new ENODORestServiceManager(context), List.of()));
    }

    @Test
    void cookiesCapturedByTheLogonAreReused() throws Exception {
        onCloud();
        // Only this test needs the 3DSpace URL, and stop clears it like the others.
        System.setProperty("SERVICE_URL_3DSpace", app.baseUrl() + "/3DSpace");
        Context context = signedIn();
        // the request that the platform's logon servlet hands in, with the 3DSpace session cookies
        HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpSession.class },
                (proxy, method, args) -> "getId".equals(method.getName()) ? context.getSession().getSessionId() : null);
        // The request supplies two cookies, the session and the server name, and returns null for
        // anything else.
        HttpServletRequest logon = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> switch (method.getName()) {
                    case "getCookies" -> new Cookie[] { new Cookie("JSESSIONID", "abc"), new Cookie("SERVERID", "s1") };
                    case "getSession" -> session;
                    case "getServerName" -> "localhost";
                    default -> null;
                });
        // A request whose every method returns null has no session, so the capture reports false.
        assertTrue(ENODORestServiceManager.capture3DSpaceSession(logon));
        // a request with no HTTP session has nothing to capture
        assertFalse(ENODORestServiceManager.capture3DSpaceSession((HttpServletRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null)));

        ENODORestServiceManager manager = new ENODORestServiceManager(context);
        String space = manager.getServiceUrl("3DSpace");
        // For the 3DSpace URL, getProxyUrl only appends the path.
        assertEquals(space + "/resources/v1/x", manager.getProxyUrl(space, "/resources/v1/x"));
    }
}
