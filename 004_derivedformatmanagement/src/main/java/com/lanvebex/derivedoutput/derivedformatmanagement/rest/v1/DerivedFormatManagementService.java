/*
 * Exposes REST endpoints that read and save derived-format rules and derived-output title rules,
 * list declarative converters, and compute conversion details for one rule. Most endpoints get an
 * authenticated context from the request and build a DerivedFormatManagement on it for the work.
 * They wrap the result, together with the CSRF key for that context and request, in a response
 * object whose status code becomes the HTTP status. A caught exception is logged and turned into a
 * 500 response with no data. buildResponse and buildTitleResponse do the wrapping, while
 * getConversionDetails returns the rule object itself.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement.rest.v1;

import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatManagement;
import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatManagementResponse;
import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatMgtUtils;
import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatRule;
import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedOutputTitleResponse;
import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedOutputTitleRule;
import com.lanvebex.enovia.e6wv2.foundation.db.ContextUtil;
import com.lanvebex.enovia.openapi.documentation.annotation.ApiMethodInfo;
import com.lanvebex.platform.restServices.RestService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service class for Format Mgmt App. This app provides functionality for
 * Admin to manage derived outputs
 */
@Path("/derivedformatmanagement")
public class DerivedFormatManagementService extends RestService {

    private static final Logger _log = LoggerFactory.getLogger(DerivedFormatManagementService.class);

    /**
     * readDeclarative(false) supplies the converter list, and the NLS data from the same
     * management object is returned beside it.
     */
    @GET
    @Path("/declarative")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiMethodInfo (summary = "Gets all pdms.", schema = "pdms", exposition = ApiMethodInfo.Visibility.Internal)

    public Response getDeclaratives(@Context HttpServletRequest request) throws MatrixException {
        _log.info(" get /declarative - enter");
        DerivedFormatManagementResponse response = null;
        // The context is obtained outside the try, so an exception thrown by
        // getAuthenticatedContext does not reach the 500 response built in the catch.
        matrix.db.Context ctx = getAuthenticatedContext(request, false);
        try {
            DerivedFormatManagement formatMgtObj = new DerivedFormatManagement(ctx);
            List<Map<String, Object>> converters = formatMgtObj.readDeclarative(false);
            response = new DerivedFormatManagementResponse(ctx, true, Response.Status.OK, ContextUtil.getCSRFKey(ctx, request), converters, formatMgtObj.getNlsData());
        } catch (Exception ex) {
            _log.error(" Error while getting PDMS from declarative file - ", ex);
            response = new DerivedFormatManagementResponse(ctx, false, Response.Status.INTERNAL_SERVER_ERROR, null, null, null);
        }
        _log.info(" getDeclaratives - exit");
        return buildResponse(response);
    }

    @GET
    @Path("/derivedoutputrule")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiMethodInfo (summary = "Gets all the derived format rules from XPParams.", schema = "rules", exposition = ApiMethodInfo.Visibility.Internal)
    public Response getDerivedOutputRule(@Context HttpServletRequest request) throws MatrixException {
        _log.info(" getDerivedOutputRule - enter ");
        DerivedFormatManagementResponse response = null;
        matrix.db.Context ctx = getAuthenticatedContext(request, false);
        try {
            DerivedFormatManagement formatMgtObj = new DerivedFormatManagement(ctx);
            List<DerivedFormatRule> resultDfRuleObjs = formatMgtObj.getRules();
            // The trailing false goes into the response as the toggle value; only the POST route
            // sends a computed one.
            response = new DerivedFormatManagementResponse(true, Response.Status.OK, ContextUtil.getCSRFKey(ctx, request), resultDfRuleObjs, false);
        } catch (Exception ex) {
            _log.error(" Error while getting DFM rules - ", ex);
            response = new DerivedFormatManagementResponse(false, Response.Status.INTERNAL_SERVER_ERROR, null, null, false);
        }
        _log.info(" getDerivedOutputRule - exit");
        return buildResponse(response);
    }

    @POST
    @Path("/derivedoutputrule")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiMethodInfo (summary = "Gets all the derived format rules from XPParams.", schema = "rules", exposition = ApiMethodInfo.Visibility.Internal)
    public Response syncDORules( @Context HttpServletRequest request, Map<String , List<DerivedFormatRule>> dfrules) throws MatrixException {
        _log.info(" syncDORule - enter");
        DerivedFormatManagementResponse response = null;
        List<DerivedFormatRule> resultDfRuleObjs = null;
        matrix.db.Context ctx = getAuthenticatedContext(request, false);
        try {
            DerivedFormatManagement formatMgtObj = new DerivedFormatManagement(ctx);
            // A body without a "data" key passes null to syncRules.
            List<DerivedFormatRule> dfRules = dfrules.get("data");
            resultDfRuleObjs = formatMgtObj.syncRules(dfRules);
            boolean toggleTrigger = formatMgtObj.toggleTrigger(resultDfRuleObjs);
            response = new DerivedFormatManagementResponse(true, Response.Status.OK, ContextUtil.getCSRFKey(ctx, request), resultDfRuleObjs, toggleTrigger);
        } catch (Exception ex) {
            _log.error(" Error while syncing DFM rules - ", ex);
            response = new DerivedFormatManagementResponse(false, Response.Status.INTERNAL_SERVER_ERROR, null, null, false);
        }
        _log.info(" syncDORule - exit");
        return buildResponse(response);

    }

    @POST
    @Path("/getconversiondetails")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public Response getConversionDetails( @Context HttpServletRequest request, DerivedFormatRule dfRule) {
        _log.info(" getConversionDetails - enter");
        // The returned context is not kept; only the call itself is made.
        getAuthenticatedContext(request, false);
        try {
            DerivedFormatMgtUtils.computeStreamID(dfRule);
            _log.info(" getConversionDetails - exit");
            return Response.ok(dfRule).build();
        } catch (Exception ex) {
            _log.error(" Error while getConversionDetails for DFM rule - ", ex);
            return Response.serverError().build();
        }

    }

    @GET
    @Path("/derivedoutputtitlerule")
    @Produces(MediaType.APPLICATION_JSON)
    @ApiMethodInfo (summary = "Gets all the derived output title rules from XPParams.", schema = "rules", exposition = ApiMethodInfo.Visibility.Internal)
    public Response getDerivedOutputTitleRule(@Context HttpServletRequest request) throws MatrixException {
        _log.info(" getDerivedOutputTitleRule - enter ");
        DerivedOutputTitleResponse response = null;
        matrix.db.Context ctx = getAuthenticatedContext(request, false);
        try {
            DerivedFormatManagement formatMgtObj = new DerivedFormatManagement(ctx);
            // Title rules come from getTitleRules on a fresh management object bound to this
            // request's context.
            List<DerivedOutputTitleRule> resultDotRuleObjs = formatMgtObj.getTitleRules();
            response = new DerivedOutputTitleResponse(true, Response.Status.OK, ContextUtil.getCSRFKey(ctx, request), resultDotRuleObjs);
        } catch (Exception ex) {
            _log.error(" Error while getting DOT rules - ", ex);
            response = new DerivedOutputTitleResponse(false, Response.Status.INTERNAL_SERVER_ERROR, null, null);
        }
        _log.info(" getDerivedOutputTitleRule - exit");
        return buildTitleResponse(response);
    }

    @POST
    @Path("/derivedoutputtitlerule")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    @ApiMethodInfo (summary = "Add all the derived output title rules from XPParams.", schema = "rules", exposition = ApiMethodInfo.Visibility.Internal)
    public Response syncDerivedOutputTitleRule( @Context HttpServletRequest request, Map<String , List<DerivedOutputTitleRule>> dotitlerules) throws MatrixException {
        _log.info("syncDerivedOutputTitleRule - enter");
        DerivedOutputTitleResponse response = null;
        List<DerivedOutputTitleRule> resultDotRuleObjs = null;
        matrix.db.Context ctx = getAuthenticatedContext(request, false);
        try {
            DerivedFormatManagement formatMgtObj = new DerivedFormatManagement(ctx);
            // Rules are read from the "dotitlerules" key; a missing key passes null to syncTitleRules.
            List<DerivedOutputTitleRule> dotRules = dotitlerules.get("dotitlerules");
            _log.debug("dotRules : {}", dotRules);
            resultDotRuleObjs = formatMgtObj.syncTitleRules(dotRules);
            response = new DerivedOutputTitleResponse(true, Response.Status.OK, ContextUtil.getCSRFKey(ctx, request), resultDotRuleObjs);
        } catch (Exception ex) {
            _log.error(" Error while syncing DOT rules - ", ex);
            response = new DerivedOutputTitleResponse(false, Response.Status.INTERNAL_SERVER_ERROR, null, null);
        }
        _log.info("syncDerivedOutputTitleRule - exit");
        return buildTitleResponse(response);
    }

    /* --- Private methods --- */

    /**
     * Utility method used to build the Rest Response
     * 
     * @param response DerivedFormatManagementResponse
     * @return Response
     */
    private Response buildResponse(DerivedFormatManagementResponse response) {
        // The HTTP status is taken from the response object, and Content-Type is set to JSON
        // explicitly in addition to @Produces.
        return Response.status(response.getStatusCode())
                .entity(response)
                .header("Content-Type", MediaType.APPLICATION_JSON)
                .build();
    }

    /**
     * Builds the title-rule response the same way as buildResponse, with the status code from the
     * response object and JSON as the Content-Type.
     */
    private Response buildTitleResponse(DerivedOutputTitleResponse response) {
        return Response.status(response.getStatusCode())
                .entity(response)
                .header("Content-Type", MediaType.APPLICATION_JSON)
                .build();
    }
}
