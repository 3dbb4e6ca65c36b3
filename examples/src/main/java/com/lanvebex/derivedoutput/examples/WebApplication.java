package com.lanvebex.derivedoutput.examples;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvebex.derivedoutput.docommonservices.ENODOSessionMgtMap;
import com.lanvebex.derivedoutput.derivedformatmanagement.rest.v1.DerivedFormatManagementModeler;
import com.lanvebex.derivedoutput.derivedoutputrules.DerivedOutputRulesModeler;
import com.matrixone.apps.domain.util.CacheUtil;
import com.lanvebex.platform.conversionadministration.ConversionAdministration;
import com.lanvebex.platform.conversionadministration.ConversionAdministrationService;
import com.lanvebex.platform.signin.SignInFilter;
import com.matrixone.vplm.ParameterizationInfrastructure.XPHandlerBase;

import jakarta.servlet.DispatcherType;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.EnumSet;

import matrix.db.StubDatabase;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.servlet.init.JerseyServletContainerInitializer;

/**
 * The web application in a servlet container, as mvn jetty:run starts it, on a free port of this
 * machine: Jersey's container initializer is handed the two modelers and the conversion
 * administration replacement, and the session listener and sign-in filter are registered; the
 * stand-in database, cache, XP store and replacement start afresh.
 */
public final class WebApplication implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Port 0 binds any free port; baseUrl reads the actual port, known only once the server has
     * started.
     */
    private final Server server = new Server(0);
    private final CookieManager cookies = new CookieManager();
    /**
     * The cookie manager keeps JSESSIONID between requests, so every request after the first stays
     * in the signed-in session.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(cookies).build();

    /** A status and its JSON body (null when the body is no JSON). */
    public record Answer(int status, JsonNode body) {
    }

    public WebApplication() throws Exception {
        // All four stores are reset before the server starts, so every instance, one per test,
        // begins from the seeded data with empty cache, XP store and conversion administration.
        StubDatabase.reset();
        CacheUtil.clear();
        XPHandlerBase.clearAll();
        ConversionAdministrationService.clear();
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServletContainerInitializer(new JerseyServletContainerInitializer(),
                DerivedFormatManagementModeler.class, DerivedOutputRulesModeler.class, ConversionAdministration.class);
        context.addEventListener(new ENODOSessionMgtMap());
        // Only requests under /resources/ pass the sign-in filter, and only on REQUEST dispatch,
        // not on forwards or includes.
        context.addFilter(SignInFilter.class, "/resources/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
    }

    public Answer get(String path) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).GET());
    }

    public Answer post(String path, String json) throws Exception {
        return send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)));
    }

    /** http://localhost:PORT */
    public String baseUrl() {
        return "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    private URI uri(String path) {
        return URI.create(baseUrl() + path);
    }

    /** The id of this client's HTTP session (signed in on its first request), or null. */
    public String sessionId() {
        for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
            if ("JSESSIONID".equals(cookie.getName())) {
                // Drops the last dot and what follows: "abc123.node0" gives "abc123"; an id
                // without a dot is returned unchanged.
                return cookie.getValue().replaceFirst("\\.[^.]*$", "");
            }
        }
        return null;
    }

    private Answer send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // A body is parsed only when the content type mentions json; any other body gives null,
        // and malformed JSON throws.
        boolean json = response.headers().firstValue("Content-Type").orElse("").contains("json");
        return new Answer(response.statusCode(), json ? JSON.readTree(response.body()) : null);
    }

    @Override
    public void close() throws Exception {
        // Static stores are not reset here; the next constructor resets them.
        server.stop();
    }
}
