/*
 * Stand-in for the conversion administration service's routes. A request is signed in by a proxy
 * ticket that the sign-in stand-in issued for its URL, or by the session of an earlier login;
 * others get 401. Rules are kept by ruleId; jobs are kept in order.
 */
package com.lanvebex.platform.conversionadministration;

import com.lanvebex.platform.signin.ProxyTickets;

import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Path("/resources/v1")
@Produces(MediaType.APPLICATION_JSON)
public class ConversionAdministrationService {

    private static final String SIGNED_IN = "conversionadministration.signedin";
    private static final Map<String, Map<String, Object>> RULES = new LinkedHashMap<>();
    private static final List<Map<String, Object>> JOBS = new ArrayList<>();

    /** Forgets every rule and job. */
    public static synchronized void clear() {
        RULES.clear();
        JOBS.clear();
    }

    private static String signIn(HttpServletRequest request, String ticket) {
        if (ProxyTickets.isValid(ticket, request.getRequestURL().toString())) {
            return "ticket";
        }
        HttpSession session = request.getSession(false);
        return session != null && session.getAttribute(SIGNED_IN) != null ? "session" : null;
    }

    private static Response refused() {
        return Response.status(Response.Status.UNAUTHORIZED).entity(Map.of("error", "not signed in")).build();
    }

    @GET
    @Path("/conversion/login")
    public Response login(@Context HttpServletRequest request, @Context HttpServletResponse response,
            @QueryParam("ticket") String ticket) {
        String how = signIn(request, ticket);
        if (how == null) {
            return refused();
        }
        request.getSession(true).setAttribute(SIGNED_IN, Boolean.TRUE);
        // the sticky-session cookie of the load balancer in front of the service
        Cookie serverId = new Cookie("SERVERID", "conversionadministration1");
        serverId.setPath("/");
        response.addCookie(serverId);
        return Response.ok(Map.of("authentication", how)).build();
    }

    @POST
    @Path("/conversionrules")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response storeRules(@Context HttpServletRequest request, @QueryParam("ticket") String ticket,
            List<Map<String, Object>> rules) {
        String how = signIn(request, ticket);
        if (how == null) {
            return refused();
        }
        synchronized (ConversionAdministrationService.class) {
            rules.forEach(rule -> RULES.put(String.valueOf(rule.get("ruleId")), rule));
            return Response.ok(Map.of("authentication", how, "rules", new ArrayList<>(RULES.values()))).build();
        }
    }

    @GET
    @Path("/conversionrules")
    public List<Map<String, Object>> rules() {
        synchronized (ConversionAdministrationService.class) {
            return new ArrayList<>(RULES.values());
        }
    }

    @POST
    @Path("/conversion/submitconversion")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response submit(@Context HttpServletRequest request, @QueryParam("ticket") String ticket, Map<String, Object> job) {
        String how = signIn(request, ticket);
        if (how == null) {
            return refused();
        }
        synchronized (ConversionAdministrationService.class) {
            JOBS.add(job);
            return Response.ok(Map.of("authentication", how, "jobNumber", JOBS.size(), "job", job)).build();
        }
    }
}
