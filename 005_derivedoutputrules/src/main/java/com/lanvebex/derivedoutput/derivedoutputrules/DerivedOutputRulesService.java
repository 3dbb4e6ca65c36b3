/*
 * Serves derived output rules and formats as JSON over REST: two getconversionrules handlers (POST
 * with a JSON body, GET with query parameters) and one getconversionformats GET handler. Each
 * handler gets an authenticated context from the request, turns its filters into plain values,
 * asks a new ENOGetDORules for the data and wraps the result in a one-key map. Any exception from
 * that call is logged and turned into an empty 500 response. The context lookup happens before the
 * try block, so its failures are not handled here.
 */
package com.lanvebex.derivedoutput.derivedoutputrules;

import com.lanvebex.derivedoutput.derivedoutputrules.utils.ENOGetDORules;
import com.lanvebex.platform.restServices.RestService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/derivedoutputrules")
public class DerivedOutputRulesService extends RestService {

    /**
     * Logger
     */
    static final private Logger log = LoggerFactory.getLogger(DerivedOutputRulesService.class);

    /**
     * CONSTANT
     */
    final static String YES = "yes";
    /**
     * YES and TRUE are compared ignoring case when reading downloadableOnly.
     */
    final static String TRUE = "true";
    /**
     * These names serve both as JSON body keys for the POST handler and as query parameter names
     * for the GET rules handler.
     */
    final static String categoryAttr = "category";
    final static String ruleTypeAttr = "ruleType";
    final static String converterAttr = "converter";
    final static String objectTypeAttr = "objectType";
    final static String downloadableOnlyAttr = "downloadableOnly";

    /**
     * The derived format rules key in the returned json
     */
    final static String DERIVEDOUTPUTRULES = "derivedOutputRules";
    /**
     * Key under which getConversionFormats returns its result, in place of derivedOutputRules.
     */
    final static String DERIVEDOUTPUTFORMATS = "derivedOutputFormats";
	
    /**
     * A POST RESTful web service that retrieves and returns the derived format
     * rules based on the parameters
     * 
     * @param request, the current HttpServletRequest
     * @param JSProgramObject, the filters: category, ruleType, converter and downloadableOnly (value should be true)
     * @return Response, return OK if the rules are returned properly else return ERROR
     */
    @POST
    @Path("/getconversionrules")
    @Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
    public Response getConversionRules(@Context HttpServletRequest request,Map<String,String> JSProgramObject) {
        log.debug(" POST getConversionRules - enter");

        Response response = null;
        Object result = null;

        // Capacity 1 because the map only ever holds the single result key, so it is serialized to
        // a JSON object with that one key.
        Map<String, Object> contentToReturn = new HashMap<String, Object>(1);

        matrix.db.Context context = super.getAuthenticatedContext(request, true);

        // Missing keys give null, which is passed on unchanged to the rule lookup.
        String category = JSProgramObject.get(categoryAttr);
        String ruleType = JSProgramObject.get(ruleTypeAttr);
        String converter = JSProgramObject.get(converterAttr);
        // Only "true" in any case counts here, unlike the GET handlers which also take "yes"; a
        // present key with a null value counts as false.
        boolean isDownloadable=JSProgramObject.containsKey(downloadableOnlyAttr) ? TRUE.equalsIgnoreCase(JSProgramObject.get(downloadableOnlyAttr)) : false;

        try {
        	 ENOGetDORules doRules = new ENOGetDORules();
        	 // Same lookup and arguments as the GET handler, so both routes return the same data
        	 // for the same filters; only the reading of downloadableOnly differs.
        	 result = doRules.getderivedformatrules(context, category, ruleType, converter,isDownloadable, true);
            contentToReturn.put(DERIVEDOUTPUTRULES, result);
            response = Response.ok(contentToReturn).build();
        } catch (Exception e) {
            log.error("ERROR - Cannot fetch derived format rules ", e);
            // The response carries no body; the cause is only in the log.
            response = Response.serverError().build();
        }

        log.debug(" POST getConversionRules - exit");
        return response;
    }
    /**
     * Same lookup as the POST handler, with filters taken from the query string; absent parameters
     * arrive as null.
     */
    @GET
    @Path("/getconversionrules")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversionRules(@Context HttpServletRequest request, @QueryParam(ruleTypeAttr) String ruleType,
    		@QueryParam(categoryAttr) String category, @QueryParam(converterAttr) String converter,
            @QueryParam(downloadableOnlyAttr) String downloadableOnlyStr) {
        log.debug(" GET getConversionRules - enter");

        Response response = null;
        Object result = null;

        Map<String, Object> contentToReturn = new HashMap<String, Object>(1);

        // Absent gives false; "yes" or "true" in any case give true, e.g. "YES" is true and "1" is
        // false.
        boolean downloadableOnly = downloadableOnlyStr != null
            && (YES.equalsIgnoreCase(downloadableOnlyStr) || TRUE.equalsIgnoreCase(downloadableOnlyStr));
        matrix.db.Context context = super.getAuthenticatedContext(request, true);

        try {
        	 ENOGetDORules doRules = new ENOGetDORules();
            result = doRules.getderivedformatrules(context, category, ruleType, converter,downloadableOnly, true);
            contentToReturn.put(DERIVEDOUTPUTRULES, result);
            response = Response.ok(contentToReturn).build();
        } catch (Exception e) {
            log.error("ERROR - Cannot fetch derived format rules ", e);
            response = Response.serverError().build();
        }

        log.debug(" GET getConversionRules - exit");
        return response;
    }
    @GET
    @Path("/getconversionformats")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConversionFormats(@Context HttpServletRequest request, @QueryParam("converter") String converter, @QueryParam("category") String category,
            @QueryParam("downloadableOnly") String downloadableOnlyStr) {
        log.debug(" GET getConversionFormats - enter (onlyDownloadable={})", downloadableOnlyStr);

        
        boolean downloadableOnly = downloadableOnlyStr != null
            && (YES.equalsIgnoreCase(downloadableOnlyStr) || TRUE.equalsIgnoreCase(downloadableOnlyStr));
        
        String convertorName = converter;
        // "ALL" in any case becomes an empty string before the call; null and other values pass
        // unchanged, so converter=all sends "".
        if (convertorName != null && convertorName.equalsIgnoreCase("ALL")){
        	convertorName = "";
        }
        log.debug("converter={}, category={}",convertorName, category);
        
        Response response = null;
        Object result = null;

        Map<String, Object> contentToReturn = new HashMap<String, Object>(1);

        matrix.db.Context context = super.getAuthenticatedContext(request, true);

        try {
            ENOGetDORules doRules = new ENOGetDORules();
            // The fourth argument is always an empty string here, and no ruleType query parameter
            // is read by this endpoint.
            result = doRules.getDerivedOutputFormats2(context, convertorName, category, "", downloadableOnly, true);
            contentToReturn.put(DERIVEDOUTPUTFORMATS, result);
            response = Response.ok(contentToReturn).build();
        } catch (Exception e) {
            log.error("ERROR - Cannot fetch DO formats ", e);
            response = Response.serverError().build();
        }

        log.debug(" GET getConversionFormats - exit");
        return response;
    }    
}
