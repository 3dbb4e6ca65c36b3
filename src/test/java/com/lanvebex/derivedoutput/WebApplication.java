package com.lanvebex.derivedoutput;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lanvebex.derivedoutput.derivedformatmanagement.rest.v1.DerivedFormatManagementModeler;
import com.lanvebex.derivedoutput.derivedoutputrules.DerivedOutputRulesModeler;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.vplm.ParameterizationInfrastructure.XPHandlerBase;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import matrix.db.StubDatabase;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.glassfish.jersey.servlet.init.JerseyServletContainerInitializer;

/**
 * The web application in a servlet container, as mvn jetty:run starts it: Jersey's container
 * initializer is handed the two modelers, with a fresh stand-in database, cache and XP store.
 */
public final class WebApplication implements AutoCloseable {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Server server = new Server(0);
    private final HttpClient client = HttpClient.newHttpClient();

    /** A status and its JSON body (null when the body is no JSON). */
    public record Answer(int status, JsonNode body) {
    }

    public WebApplication() throws Exception {
        StubDatabase.reset();
        CacheUtil.clear();
        XPHandlerBase.clearAll();
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServletContainerInitializer(new JerseyServletContainerInitializer(),
                DerivedFormatManagementModeler.class, DerivedOutputRulesModeler.class);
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

    private URI uri(String path) {
        return URI.create("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path);
    }

    private Answer send(HttpRequest.Builder request) throws Exception {
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        boolean json = response.headers().firstValue("Content-Type").orElse("").contains("json");
        return new Answer(response.statusCode(), json ? JSON.readTree(response.body()) : null);
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
