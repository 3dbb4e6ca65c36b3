/*
 * Reads and writes derived outputs through a REST service whose base URL is looked up under
 * derivedformataccess in a shared rest service manager. A locate call is built from physical ids
 * and formats, posted, and decoded into a map from source physical id to stream lists. The
 * download and delete calls reuse that lookup, match the caller's streams against the returned
 * ones, and then send one request per match. Upload has a ticket call and a commit call that
 * serializes a DFACommitRequest. Ticket and delete replies go through getDFABodyAnswer, which
 * accepts only 2xx statuses, and most failures are logged and returned as null rather than thrown.
 */
package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.dopojo.ConversionSpecifications;
import com.lanvebex.dopojo.DFACommitRequest;
import com.lanvebex.dopojo.DFALocateResponse;
import com.lanvebex.dopojo.DerivedOutputFormats;
import com.lanvebex.dopojo.DerivedOutputs;
import com.lanvebex.dopojo.ENODOInputReps;
import com.lanvebex.dopojo.FileInfo;
import com.lanvebex.dopojo.LastOKConversionResult;
import com.lanvebex.dopojo.Receipt;
import com.lanvebex.dopojo.ReferencedObject;
import com.lanvebex.dopojo.SourceVersion;
import com.lanvebex.dopojo.TargetObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.AccessDeniedException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to give access (read/write) to DFA services.
 *
 */
public class ENODODFAAccess {
    private static final Logger _log = LoggerFactory.getLogger(ENODODFAAccess.class);

    /**
     * Relative paths appended to the service base URL by getProxyUrl. DO_ID and DOF_ID in the
     * download and delete paths are literal placeholders swapped with String.replace before each
     * call, e.g. a derived output id 12 and file id 7 give
     * .../DerivedOutputs/12/DerivedOutputFiles/7/DownloadTicket.
     */
    private static final String querypath = "/api/v2/modeler/dsdo/DerivedOutputs/locate";
    private static final String DownloadTicketpath = "/api/v2/modeler/dsdo/DerivedOutputs/DO_ID/DerivedOutputFiles/DOF_ID/DownloadTicket";
    private static final String deletepath = "/api/v2/modeler/dsdo/DerivedOutputs/DO_ID/DerivedOutputFiles/DOF_ID";
    private static final String checkinTicketpath = "/api/v2/modeler/dsdo/DerivedOutputs/checkinticket";
    private static final String commitcheckIntpath = "/api/v2/modeler/dsdo/DerivedOutputs/commit";

    /**
     * Log texts shared by the methods that give up when no service URL is registered or when the
     * reply is null.
     */
    private static final String noDFAURL = "invalid (empty) URL for DFA service";
    private static final String invalidInputJSON = "Can not read JSON Input Stream";

    // variables used in JSON replies
    private static final String status = "status";
    /**
     * Keys read from service replies: status and message drive getDFABodyAnswer, data and
     * dataelements wrap ticket payloads, and created, updated and notupdated name the three arrays
     * of a commit reply.
     */
    private static final String message = "message";
    private static final String data = "data";
    private static final String dataelements = "dataelements";
    private static final String created = "created";
    private static final String updated = "updated";
    private static final String notupdated = "notupdated";
    /**
     * Public keys of the download ticket answer built by DecodeDownloadTicketAnswer, where
     * FILENAMES and DISPLAYFILENAMES are its two arrays. CORRELATIONID has the same text as the
     * key dfaCommit looks up in the upload object.
     */
    public static final String TICKET = "ticket";
    public static final String TICKETURL = "ticketURL";
    public static final String FILENAMES = "filenames";
    public static final String DISPLAYFILENAMES = "displayfilenames";
    public static final String SUCCESS = "success";
    public static final String FILENAME = "filename";
    public static final String FORMAT = "format";
    public static final String CHECKSUM = "checksum";
    public static final String CORRELATIONID = "corelationID";
    public static final String RECEIPT = "receipt";

    /**
     * REST calls go through this manager, which supplies the service URL lookup, proxy URL
     * building, request creation and JSON execution; the database context used for type lookups
     * and file naming also comes from it.
     */
    private ENODORestServiceManager _restServiceManager;

    /**
     * Builds its own rest service manager around the given context.
     */
    public ENODODFAAccess(Context iContext) {
        _restServiceManager = new ENODORestServiceManager(iContext);
    }

    /**
     * Uses the given manager as is.
     */
    public ENODODFAAccess(ENODORestServiceManager restServiceManager) {
        _restServiceManager = restServiceManager;
    }

    /**
     * give a BodyPart for querying the DFA DB with GetDerivedOutput
     * 
     * @param iRepPhysicalIds : physical ids to query
     * @param iFormats : formats to filter on, may be null
     * @return smaller JSON stream with only needed parameters
     */
    private String buildPayloadForGetDO(List<String> iRepPhysicalIds, List<String> iFormats) {        
        // Assembles the locate request body by hand. Example with formats [STEP_AP214, PDF] and
        // one id: {"specificationFilter": [{"format":"STEP","filterConversionParams":
        // [{"key":"streamId","value":"STEP_AP214"}]},{"format":"PDF"}],"referencedObject":
        // [{"source":..., "type":..., "id":..., "relativepath":""}]}.
        _log.debug("BuildPayloadForGetDO for : {}" , iRepPhysicalIds);
        int nbPhysIds = iRepPhysicalIds.size();
        int nbFormats = iFormats == null ? 0 : iFormats.size();
        _log.debug("Formats : {}",iFormats);
        // The initial capacity is only a size estimate of 140 chars per id and 25 per format plus
        // 200, e.g. 3 ids and 2 formats give 670; the buffer grows past it when needed.
        StringBuffer jsonBuilder = new StringBuffer(nbPhysIds * (30 + 40 + 40 + 30) + nbFormats * (15 + 10) + 200);

        jsonBuilder.append('{');
        // A null or empty format list leaves out specificationFilter entirely, so the locate call
        // then returns every format of the ids.
        if (nbFormats > 0) {
            jsonBuilder.append("\"specificationFilter\": [");// works for >= 1
            for (String format : iFormats) {
                jsonBuilder.append('{');
                jsonBuilder.append("\"format\":");
                // The three STEP protocol names are sent as format STEP and told apart by a
                // streamId conversion parameter carrying the exact requested name; names
                // containing CATPart_V5 or acis_powerby are sent the same way under CATPart and
                // ACIS. Any other name is sent as the format itself with no parameters. The STEP
                // names are compared ignoring case, while the two substring tests are
                // case-sensitive.
                if (format.equalsIgnoreCase("STEP_AP203") || format.equalsIgnoreCase("STEP_AP214") ||  format.equalsIgnoreCase("STEP_AP242")) {
                    jsonBuilder.append("\"STEP\"");
                    jsonBuilder.append(",\"filterConversionParams\": [").append("{\"key\":\"streamId\",\"value\":");
                    jsonBuilder.append("\"").append(format);
                    jsonBuilder.append("\"}]");
                } else {
                    if (format.contains("CATPart_V5")) {
                        jsonBuilder.append("\"CATPart\"");
                        jsonBuilder.append(",\"filterConversionParams\": [").append("{\"key\":\"streamId\",\"value\":");
                        jsonBuilder.append("\"").append(format);
                        jsonBuilder.append("\"}]");
                    }else if (format.contains("acis_powerby")) {
                        jsonBuilder.append("\"ACIS\"");
                        jsonBuilder.append(",\"filterConversionParams\": [").append("{\"key\":\"streamId\",\"value\":");
                        jsonBuilder.append("\"").append(format);
                        jsonBuilder.append("\"}]");
                    } else
                       jsonBuilder.append("\"").append(format).append("\"");
                }
                // Every entry ends with a comma; the one after the last entry is removed below by
                // shortening the buffer by one char, which holds because this branch only runs
                // with at least one format.
                jsonBuilder.append("}").append(",");
            }
            // close the filter array after the last format
            jsonBuilder.setLength(jsonBuilder.length() - 1);
            jsonBuilder.append("],");
        }

        jsonBuilder.append("\"referencedObject\": [");
        // Ids go through a database lookup returning id to type; ids it did not resolve are left
        // out, duplicate ids collapse into one key, and entries follow HashMap order rather than
        // input order.
        Map<String, String> mapPhyIdToType = ComputeInputBOAttributes(_restServiceManager.getContext(), iRepPhysicalIds);
        _log.debug("BuildPayloadForGetDO mapPhyIdToType: {}",mapPhyIdToType);
        for (String physid : mapPhyIdToType.keySet()) {// don't use the list
                                                       // since PhysId can be
                                                       // null
            jsonBuilder.append("{\"source\":\"3DSpace\", ");
            // The type may be an interface name instead of the object type, as chosen in
            // ComputeInputBOAttributes; relativepath is always sent empty.
            jsonBuilder.append("\"type\":\"").append(mapPhyIdToType.get(physid)).append("\", ");
            jsonBuilder.append("\"id\":\"").append(physid).append("\", ");
            jsonBuilder.append("\"relativepath\":\"").append("").append("\"}, ");
        }
        // If the map is empty there is no trailing ", " to drop, and the array stays empty.
        if (!mapPhyIdToType.isEmpty()) {
            jsonBuilder.setLength(jsonBuilder.length() - 2);// don't add the ", "
                                                            // after the last object
        }
        jsonBuilder.append(']');

        jsonBuilder.append('}');
        _log.debug("BuildPayloadForGetDO buffer is: {}", jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    /**
     * Call DFA derivedoutputs/locate service
     * 
     * @param iRepPhysicalIds
     * @param iFormats
     * @return map of source id to its DO streams, null on any error
     */
    public Map<String, List<IENODOStream>> RunGetDO(List<String> iRepPhysicalIds, List<String> iFormats, boolean withSyncStatus) {
        // Posts the locate request and decodes the reply into a map from source physical id to
        // streams. Returns null when no service URL is registered, and also on any exception while
        // building, sending or decoding, since all of them are caught and logged here.
        int nbRep = iRepPhysicalIds.size();

        _log.debug("RunQueryOnDFA with {} representations", nbRep);

        String dfaUrl = _restServiceManager.getServiceUrl("derivedformataccess");
        if (dfaUrl == null || dfaUrl.isEmpty()) {
            _log.error(noDFAURL);
            return null;
        }

        Map<String, List<IENODOStream>> res = null;
        try {
            String requestBody = buildPayloadForGetDO(iRepPhysicalIds, iFormats);
            _log.debug("request Body for DFA RunGetDO : {}", requestBody);

            String url = _restServiceManager.getProxyUrl(dfaUrl, querypath);
            URIBuilder uriBuilder = new URIBuilder(url);

            // withSyncStatus is sent as the query parameter yes or no; every call from the
            // download and delete methods of this class passes false.
            uriBuilder.setParameter("withSyncStatus", withSyncStatus ? "yes" : "no");

            _log.debug("DFA URL = {}", uriBuilder);
            HttpPost postRequest = _restServiceManager.createPostServiceRequest(uriBuilder.toString());
            postRequest.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
            postRequest.setEntity(new StringEntity(requestBody, ContentType.APPLICATION_JSON));
            // JsonExecute gives the parsed reply; a null reply reaches DecodeLocateAnswer, which
            // returns null for it.
            JsonObject jsonResponse = _restServiceManager.JsonExecute(postRequest);

            _log.debug("RunGetDO response : {}", jsonResponse);

            res = DecodeLocateAnswer(jsonResponse);

        } catch (Exception ex) {
            _log.error("Exception in RunGetDO", ex);
        }

        return res;
    }

    /**
     * is json response correct optionally check for the name of the data
     * attribute; return the jsonResponse if the data tag is there, or a
     * minimal success answer if NO data tag expected
     * 
     * @param jsonResponse
     * @return jsonResponse Object else null
     */
    private JsonObject getDFABodyAnswer(JsonObject jsonResponse, final String dataTag) {
        // Shared check of raw replies. Null is returned for a null reply, a missing status, a
        // status outside 200..299 (the message is logged if present) or a missing dataTag key, and
        // also when reading throws a JsonException. Example: {"status":404,"message":"x"} logs 404
        // and x and gives null.
        int statusCode = 0;
        String msg = null;
        try {
            if (null == jsonResponse) {
                _log.error(invalidInputJSON);
                return null;
            }

            if (jsonResponse.getValueType() != JsonValue.ValueType.OBJECT) {
                _log.error(invalidInputJSON);
                return null;
            }

            if (!jsonResponse.containsKey(status)) {
                _log.error("no status in json answer");
                return null;// something wrong happen
            }

            statusCode = jsonResponse.getInt(status);
            if (statusCode < 200 || statusCode > 299) {// there was an error in DFA call
                if (jsonResponse.containsKey(message)) {
                    msg = jsonResponse.getString(message);
                    _log.error("DFA error {}, msg: {}", statusCode, msg);
                } else
                    _log.error("DFA failure  {} without message ??", statusCode);
                return null;
            }

            // With a dataTag the whole reply is returned unchanged, so callers read the tag
            // themselves.
            if (dataTag != null) {
                if (!jsonResponse.containsKey(dataTag)) {// there's no data
                    _log.error("Tag {} not found in answer", dataTag);
                    return null;
                }

                return jsonResponse;
            }

            // With no dataTag, the answer is cut down to success plus message, empty if missing.
            _log.info("success without data: create a minimal JSON answer");
            // Example: {"status":204} with no dataTag becomes {"success":true,"message":""}.
            // deleteDOs relies on this non-null result to tell a successful delete from a failed
            // one.
            JsonObjectBuilder jsonOK = Json.createObjectBuilder();
            jsonOK.add(SUCCESS, true);
            jsonOK.add(message, jsonResponse.getString(message, ""));
            return jsonOK.build();

        } catch (JsonException earg) {
            _log.error(" JsonException : Can not read JSON Object attributes", earg);
            return null;
        }
    }

    /**
     * Decode a JSonStream that has been returned by DFA locate service
     * 
     * @param jsonResponse
     * @return null if anything went wrong, else a map of source id to its DO streams
     */
    private Map<String, List<IENODOStream>> DecodeLocateAnswer(JsonObject jsonResponse) {

        // Maps the reply with Jackson onto DFALocateResponse, ignoring unknown properties, then
        // joins each derived output format to the conversion specifications of the whole reply by
        // join_id, compared ignoring case. Specifications of format ExactGeometry are skipped. A
        // stream is only kept when its last OK conversion result names a non-empty file. Any
        // exception, such as a missing field read during the join, makes the whole result null
        // instead of a partial map.
        IENODOStream stream=null;
        Map<String, List<IENODOStream>> allDOs = null;

        _log.debug(" DecodeLocateAnswer - enter");
        if (jsonResponse == null) {
            _log.error(invalidInputJSON);
            return null;
        }

        try {
            final ObjectMapper mapper = new ObjectMapper();
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            DFALocateResponse dfaLocateResponse = mapper.readValue(jsonResponse.toString(), DFALocateResponse.class);

            _log.debug("dfaLocateResponse : {}", dfaLocateResponse);

            // nbDO only sizes the map; the loop walks getDerivedOutputs() itself.
            int nbDO = dfaLocateResponse.getNbDerivedOutputs();

            allDOs = new HashMap<>(nbDO);// to store result

            for ( DerivedOutputs derivedOutputs : dfaLocateResponse.getDerivedOutputs()) {
                if (null != derivedOutputs) {
                    // The result key is the referenced object id; a later derived output with the
                    // same id replaces the earlier list when it is put below.
                    String source3DSpaceID = derivedOutputs.getReferencedObject().getId();
                    int nbStreams = derivedOutputs.getNbDerivedOutputFormats();

                    List<IENODOStream> listDOsStream = new ArrayList<>(nbStreams);
                    for (DerivedOutputFormats derivedoutputformats : derivedOutputs.getDerivedOutputFormats()) {
                       // Each format is compared with every specification of the reply, so one
                       // format can yield several streams if several specifications share its
                       // join_id.
                       for(ConversionSpecifications conversionSpecifications : dfaLocateResponse.getConversionSpecifications()){
                            if(derivedoutputformats != null)
                            {
                                _log.debug("conversionSpecifications Join_id() : {}",conversionSpecifications.getJoin_id());
                                _log.debug("derivedOutputFormats Join_id() : {}" ,derivedoutputformats.getJoin_id());

                                if(conversionSpecifications != null && !(conversionSpecifications.getFormat().equalsIgnoreCase("ExactGeometry")) && conversionSpecifications.getJoin_id().equalsIgnoreCase(derivedoutputformats.getJoin_id()))
                                {
                                    _log.debug("conversionSpecifications : {}" , conversionSpecifications);

                                    // A new stream is made for each matching pair, but it is only
                                    // added to the list if the filename check below passes.
                                    String title = derivedoutputformats.getTitle();
                                    LastOKConversionResult status = derivedoutputformats.getLastOKConversionResult();
                                    //create new stream for the new source object
                                    stream = ENODOFactory.CreateENODOStream(source3DSpaceID);

                                    //set attributes for each DO
                                    stream.setDOID(derivedOutputs.getId());
                                    if (title != null) {
                                        stream.setTitle(title);
                                    }
                                    else
                                    {
                                        _log.debug("no title attribute in DFA");
                                    }

                                    if (status != null && (status.getDerivedOutputFile() != null) && (status.getDerivedOutputFile().getFilename() != null) && !(status.getDerivedOutputFile().getFilename().isEmpty())){
                                        String fileName = status.getDerivedOutputFile().getFilename();
                                        _log.debug("dfaLocateResponse fileName : {}" , fileName);
                                        stream.setFileName(fileName);
                                        if (null != status.getIsSync()) {
                                            stream.setSynchroStatus(status.getIsSync());
                                        }
                                        String format = conversionSpecifications.getFormat();
                                        stream.setFormat(format);

                                        String cksum = status.getDerivedOutputFile().getChecksum();
                                        final String MD5 = "{MD5}";
                                        int md5Index = cksum.indexOf(MD5);
                                        // Checksums and watermark stamps may carry an {MD5}
                                        // marker; everything up to and including it is cut, e.g.
                                        // {MD5}9f2c becomes 9f2c, while a value without the marker
                                        // is kept whole.
                                        stream.setChecksum(md5Index > -1 ? cksum.substring(md5Index + MD5.length()) : cksum);
                                        stream.setConverter(conversionSpecifications.getConverterName());
                                        String watermarkStamp = status.getSourceFileWatermarkStamp();
                                        if (null != watermarkStamp)
                                            stream.setSynchroStamp(watermarkStamp.contains(MD5) ? watermarkStamp.substring(watermarkStamp.indexOf(MD5) + MD5.length())
                                                    : watermarkStamp);

                                        stream.setDOFID(derivedoutputformats.getId());

                                        stream.setDeletable(! format.equalsIgnoreCase("ExactGeometry"));

                                        // Only an access of public, ignoring case, makes the
                                        // stream downloadable; getDownloadTicket checks this flag
                                        // before asking for a ticket.
                                        if ((conversionSpecifications.getAccess()).equalsIgnoreCase("public"))
                                            stream.setDownloadable(true);
                                        else
                                            stream.setDownloadable(false);

                                        //adding attributes
                                        for(Map<String, String> mapParams : conversionSpecifications.getConversionParams()){
                                            _log.debug("mapParams : {}" , mapParams);

                                            String key = mapParams.get("key");
                                            String value = mapParams.get("value");

                                            // streamId and isExternal are also copied into their
                                            // own fields; isExternal is true only for the text
                                            // true, ignoring case. Every pair, including those
                                            // two, is stored as a convert attribute as well.
                                            if ("streamId".equalsIgnoreCase(key))
                                                stream.setStreamId(value);
                                            if(key.equalsIgnoreCase("isExternal"))
                                                stream.setExternal( Boolean.parseBoolean(value));
                                            stream.add_convertAttribute(key, value);
                                        }
                                        // add DO[stream]
                                        listDOsStream.add(stream);
                                    }
                                }
                            }
                        }
                    }
                    // Put even when no format matched, so an id present in the reply maps to an
                    // empty list rather than being absent.
                    allDOs.put(source3DSpaceID, listDOsStream);
                }
            }
        }
        catch (Exception jsonEx) {
            _log.error(" Exception : Can not read JSON Object attributes", jsonEx);
            return null;
        }

        _log.debug(" DecodeLocateAnswer - exit");
        _log.debug("AllDOs : {}" , allDOs);
        return allDOs;
    }

    /**
     * Decode a JSON Stream answer from DFA download service and generate the
     * reply expected by the BS: {"ticketURL":"..","ticket":"..","filenames":[..],"displayfilenames":[..]}
     * 
     * DFA does not return the displayfilenames, they are added before returning the JSON answer
     * @param jsonResponse JSON Stream sent by DFA
     * @param arlDisplayNames name of files to be packaged in zip
     *  @return {"ticketURL":"..","ticket":"..","filenames":[..],"displayfilenames":[..]}
     */
    private JsonObject DecodeDownloadTicketAnswer(JsonObject jsonResponse, JsonArray arlDisplayNames) {
        // Needs a valid reply with a non-empty data array. Each entry carrying a dataelements
        // object must hold ticketURL, ticket and fileName, otherwise the whole answer is null.
        // ticketURL and ticket are single keys in the builder, so with several entries the last
        // one wins, while fileName values accumulate in order in filenames.
        _log.debug("Inside DecodeDownloadTicketAnswer");

        JsonObject dataAnswer = getDFABodyAnswer(jsonResponse, data);
        if (dataAnswer == null)
            return null;

        JsonArray arlData = dataAnswer.getJsonArray(data);
        int nbReps = arlData == null ? 0 : arlData.size();
        if (nbReps < 1)
            return null;// no data

        JsonObjectBuilder reponses = Json.createObjectBuilder();
        try {
            JsonObject curRep;
            JsonArrayBuilder jsbFileNames = Json.createArrayBuilder();

            _log.debug("The number of data is: {}", nbReps);
            for (int iRep = 0; iRep < nbReps; iRep++) {
                curRep = arlData.getJsonObject(iRep);

                _log.debug("curRep : {}" , curRep);
                if (curRep.getValueType() != JsonValue.ValueType.OBJECT)
                    continue;

                if (curRep.containsKey(dataelements)) {
                    JsonObject dataelement = curRep.getJsonObject(dataelements);
                    if (dataelement.getValueType() == JsonValue.ValueType.OBJECT) {

                        if (!dataelement.containsKey(TICKETURL) || !dataelement.containsKey(TICKET) || !dataelement.containsKey("fileName")) {
                            _log.error("ticketURL or ticket or fileName not found");
                            return null;
                        }

                        if (dataelement.containsKey(TICKETURL))
                            reponses.add(TICKETURL, dataelement.getString(TICKETURL));
                        if (dataelement.containsKey(TICKET))
                            reponses.add(TICKET, dataelement.getString(TICKET));
                        if (dataelement.containsKey("fileName"))
                            jsbFileNames.add(dataelement.getString("fileName"));
                    }
                }
                // doid is read as a number and stored as its text form; with several entries the
                // last one holding it wins.
                if (curRep.containsKey("doid")) {
                    _log.error("doid curRep {}" , curRep.getJsonNumber("doid"));
                    reponses.add("doid", curRep.getJsonNumber("doid").toString());
                }
            }

            //let's add displayfilenames, array of strings where each string is the filename proposed to the user for download
            reponses.add(FILENAMES, jsbFileNames);
            // Display names come from the caller unchanged, and nothing here ties their count to
            // the number of filenames.
            reponses.add(DISPLAYFILENAMES, arlDisplayNames);
        } catch (JsonException jsonEx) {
            _log.error(" JsonException : Can not read JSON Object attributes", jsonEx);
            return null;
        }

        _log.debug(" DecodeDownloadTicketAnswer - exit");
        // build() empties the builder, so it is called once.
        JsonObject ticketAnswer = reponses.build();
        _log.debug("jsonResponseMessage.build() : {}", ticketAnswer);
        return ticketAnswer;
    }

    /**
     * Gets from DFA a temporary ticket to download the files of the
     * elements in listInputDOStreams
     *
     *  @param listInputDOStreams Inputs 
     *  @param allowNotDownloadable do we force iStream to be downloadable ??
     *  @return {"ticketURL":"..","ticket":"..","filenames":[..],"displayfilenames":[..]}
     */
    public JsonObject getDownloadTicket(List<IENODOStream> listInputDOStreams, boolean allowNotDownloadable) throws AccessDeniedException {

        // Collects ids and formats from the inputs, runs one locate call, matches each input
        // against the streams found for its physical id, asks for a ticket for each match, then
        // decodes the last ticket reply together with display names. A matching stream that is not
        // downloadable aborts the whole call with AccessDeniedException named after that stream.
        int nbInputDOStreams = listInputDOStreams.size();
        _log.debug("enter getDownloadTicket with listInputDOStreams for {} streams", nbInputDOStreams);

        String dfaUrl = _restServiceManager.getServiceUrl("derivedformataccess");
        if (dfaUrl == null || dfaUrl.isEmpty()) {
            _log.error(noDFAURL);
            return null;
        }

        // list of formats requested
        Set<String> hashFormats = new HashSet<>(16);
        // list of physical ids to search in DFA
        List<String> iRepPhysicalIds = new ArrayList<>(nbInputDOStreams);
        // list of DOF ids given by the inputs
        List<String> idelements = new ArrayList<>(nbInputDOStreams);

        _log.debug("looping on listInputDOStreams ");

        for (IENODOStream doStream : listInputDOStreams) {
            _log.debug("doStream: {}", doStream);
            String doID = doStream.getDOFID();
            // Empty DOF ids are ignored; this list only decides whether to query without a format
            // filter below.
            if (doID != null && !doID.isEmpty() && !doID.equals(""))
                idelements.add(doID);

            iRepPhysicalIds.add(doStream.getPhysicalId());

            String myFormat = doStream.getFormat();
            // Formats go through a HashSet, so each distinct non-empty format is sent once and the
            // filter order does not follow the inputs.
            if (!myFormat.isEmpty() && !myFormat.equals("")) {
                if (!hashFormats.add(myFormat))
                    _log.debug("{} format is a dup", myFormat);
            }
        }

        List<String> iFormats = new ArrayList<>(hashFormats);
        _log.debug("iRepPhysicalIds: {}", iRepPhysicalIds);
        _log.debug("iFormats: {}", iFormats);

        Map<String, List<IENODOStream>> allDOs = null;
        String myDownloadTicketPath = "";

        // Three cases: with formats, locate is filtered by them; with no format but some DOF id,
        // every format of the ids is located; with neither, no call is made, allDOs stays null,
        // every input is skipped and the method returns null because no ticket reply exists to
        // decode.
        if (iRepPhysicalIds.size() > 0 && iFormats.size() > 0) {
            allDOs = RunGetDO(iRepPhysicalIds, iFormats, false);
            if (allDOs == null || allDOs.isEmpty()) {
                _log.error("Response from RunGetDO is empty or null (iFormats={}", iFormats);
                return null;
            }
        } else if (idelements.size() > 0) {
            // no format given: search all DOs of the physical ids
            allDOs = RunGetDO(iRepPhysicalIds, null, false);
            if (allDOs == null || allDOs.isEmpty()) {
                _log.error("Response from RunGetDO is empty or null (no iFormats)");
                return null;
            }
        }

        _log.debug("AllDOs: {}", allDOs);
        JsonObject jsonResponse = null;
        List<IENODOStream> listDOStreams;

        for (IENODOStream inDOStream : listInputDOStreams) {
            _log.debug("Input doStream = {}" , inDOStream );

            // The DFA result is keyed by physical id. An input whose id is not in the result, or
            // with no DFA query at all, is skipped.
            listDOStreams = allDOs == null ? null : allDOs.get(inDOStream.getPhysicalId());// is there stream for the refObject ??
            if (listDOStreams == null) {
                continue;
            }
            for (IENODOStream dfastream : listDOStreams) {
                boolean isSuitable=false;
                _log.debug("dfaStream from DFA = {}" , dfastream);
                // Reset for each candidate, so only a stream matched in this iteration sends a
                // ticket request.
                myDownloadTicketPath = "";

                // Inputs with both DO and DOF id empty are matched on format and name, all others
                // on both ids; every comparison ignores case.
                if (inDOStream.getDOID().isEmpty() && inDOStream.getDOFID().isEmpty()) {
                    // with empty DODOF, match on format and name
                    if (inDOStream.getFormat().equalsIgnoreCase(dfastream.getFormat()) && inDOStream.getName().equalsIgnoreCase(dfastream.getName())) {
                        // Allowed when the stored stream is downloadable and the input's streamId
                        // passes ENODOCommon.isDownloadable, or when allowNotDownloadable forces
                        // it.
                        if ((dfastream.getDownloadable() && ENODOCommon.isDownloadable(inDOStream.getStreamId())) || allowNotDownloadable){
                            isSuitable=true;
                        }
                        else {
                            _log.debug("{} is not Downloadable ", dfastream);
                            throw new AccessDeniedException(dfastream.getName());
                        }
                    }
                } else {
                    // with DODOF, match on DO and DOF ids
                    if (inDOStream.getDOID().equalsIgnoreCase(dfastream.getDOID()) && inDOStream.getDOFID().equalsIgnoreCase(dfastream.getDOFID())) {
                        if ((dfastream.getDownloadable() && ENODOCommon.isDownloadable(inDOStream.getStreamId())) || allowNotDownloadable){
                            isSuitable=true;
                        }
                        else {
                            _log.debug("{} is not Downloadable ", dfastream);
                            throw new AccessDeniedException(dfastream.getName());
                        }
                    }
                }

                if(isSuitable){
                    myDownloadTicketPath = DownloadTicketpath.replace("DO_ID", dfastream.getDOID());
                    myDownloadTicketPath = myDownloadTicketPath.replace("DOF_ID", dfastream.getDOFID());
                }

                _log.debug("MyDownloadTicketpath after replacing IDs: {}" , myDownloadTicketPath);

                if (!myDownloadTicketPath.isEmpty()) {
                    String myURL = _restServiceManager.getProxyUrl(dfaUrl, myDownloadTicketPath);
                    HttpGet getRequest = _restServiceManager.createGetServiceRequest(myURL);
                    getRequest.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
                    // Each match sends its own request and overwrites jsonResponse, so with
                    // several matches only the last reply reaches DecodeDownloadTicketAnswer.
                    jsonResponse = _restServiceManager.JsonExecute(getRequest);

                    _log.debug("DFA Download response: {}",jsonResponse);
                }

                // Runs for every returned stream of the physical id, matched or not, so the input
                // keeps the last non-empty title seen.
                if (dfastream.getTitle() != null && !dfastream.getTitle().isEmpty())
                    inDOStream.setTitle(dfastream.getTitle());
            }
        }

        /*
         *  Computing names of files to be used for display (and hence downloaded or packaged on disk by client)
         *  Always create this list (array of display names) even if ticket to download is ONE and not a ZIP
         */
        ENODOCommon utils = new ENODOCommon(_restServiceManager.getContext());
        // Display names are computed from all inputs, including those that found no match.
        utils.setFileExtension(listInputDOStreams);// get from the source file under 3DSpace a format the user is expecting
        JsonArray jsbDisplayNames = utils.generateDOFileName();
        _log.debug("Display Name : {}",jsbDisplayNames);

        jsonResponse =  DecodeDownloadTicketAnswer(jsonResponse, jsbDisplayNames);
        _log.debug("DFA Download Ticket output: {}", jsonResponse);
        return jsonResponse;
    }

    /**
     * Passes onlyDOID as the id to locate with an empty format list, which buildPayloadForGetDO
     * treats as no filter. The first stream whose DOF id equals onlyDOFID exactly, case included,
     * decides: if downloadable, the raw ticket reply is returned without going through
     * DecodeDownloadTicketAnswer; otherwise a plain Exception is thrown. No match gives null.
     */
    @Deprecated
    public JsonObject getDownloadTicket(String onlyDOID, String onlyDOFID) throws Exception {

        JsonObject jsonResponse = null;

        String dfaUrl = _restServiceManager.getServiceUrl("derivedformataccess");
        if (dfaUrl == null || dfaUrl.isEmpty()) {
            _log.error("invalid (empty) URL");
            return null;
        }

        String myDownloadTicketPath = "";
        List<String> iRepIdsList = new ArrayList<>();
        List<String> iFormatsList = new ArrayList<>();

        Map<String, List<IENODOStream>> allDOs = null;
        List<IENODOStream> listDOStreams;

        iRepIdsList.add(onlyDOID);
        allDOs = RunGetDO(iRepIdsList, iFormatsList, false);
        if (allDOs == null || allDOs.isEmpty()) {
            _log.error("Response from RunGetDO is empty or null");
            return null;
        }

        for (Map.Entry<String, List<IENODOStream>> entry : allDOs.entrySet()) {
            listDOStreams = entry.getValue();

            for (IENODOStream dfastream : listDOStreams) {
                if (dfastream.getDOFID().equals(onlyDOFID)) {
                    if (dfastream.getDownloadable() && ENODOCommon.isDownloadable(dfastream.getStreamId())) {

                        // The path is built from the arguments, not from the ids stored on the
                        // stream.
                        myDownloadTicketPath = DownloadTicketpath.replace("DO_ID", onlyDOID);
                        myDownloadTicketPath = myDownloadTicketPath.replace("DOF_ID", onlyDOFID);

                        _log.debug("MyDownloadTicketpath after replacing DOF_ID: {}", myDownloadTicketPath);

                        String myURL = _restServiceManager.getProxyUrl(dfaUrl, myDownloadTicketPath);

                        HttpGet getRequest = _restServiceManager.createGetServiceRequest(myURL);
                        getRequest.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
                        JsonObject response = _restServiceManager.JsonExecute(getRequest);

                        _log.debug("response: {}",response);
                        return response;
                    }
                    throw new Exception("Download can't be done because downloadable flag is false for requested format");
                }

            }
        }

        return jsonResponse;
    }

    /**
     * Deletes DOs for representations
     * 
     * @param iRepsList representation list
     * @return DFA answer
     * @throws Exception
     */
    public String deleteDOs(List<ENODOInputReps> iRepsList, boolean allowNotDeletable) throws Exception {
        // Same lookup-and-match scheme as getDownloadTicket, but one DELETE per match. Physical
        // ids and formats are taken from every stream of every rep without removing duplicates, so
        // a repeated format appears more than once in the filter.
        int nbRep = iRepsList.size();

        _log.debug("enter deleteDOs with {} Reps", nbRep);

        String dfaUrl = _restServiceManager.getServiceUrl("derivedformataccess");
        if (dfaUrl == null || dfaUrl.isEmpty()) {
            _log.error(noDFAURL);
            return null;
        }

        List<IENODOStream> listDOStreams = new ArrayList<>();
        List<String> iRepPhysicalIds = new ArrayList<>();
        List<String> iFormats = new ArrayList<>();

        for (ENODOInputReps curRep : iRepsList) {

            for (IENODOStream doStream : curRep.getDOStreams()) {
                _log.debug("doStream: {}", doStream.toString());
                listDOStreams.add(doStream);
                iRepPhysicalIds.add(doStream.getPhysicalId());
                iFormats.add(doStream.getFormat());
            }
        }

        _log.debug("iRepPhysicalIds: {}", iRepPhysicalIds);
        _log.debug("iFormats: {}", iFormats);

        Map<String, List<IENODOStream>> allDOs = null;
        // The locate call only happens when at least one stream was given; a null or empty result
        // then ends the method with null. With no streams the loop below does nothing and the
        // result is null.
        if (iRepPhysicalIds.size() > 0 && iFormats.size() > 0) {
            allDOs = RunGetDO(iRepPhysicalIds, iFormats, false);
            if (allDOs == null || allDOs.isEmpty()) {
                _log.error("Response from RunGetDO is empty or null");
                return null;
            }
        }

        _log.debug("deleteDOs : RunQueryOnDFA with {} representations", nbRep);

        JsonObject dfaResponse = null;
        for (IENODOStream inDOStream : listDOStreams) {
            _log.debug("Input doStream = {}" , inDOStream );
            String myDeletePath;
            // Lookup is by physical id. An input not returned by DFA is skipped.
            List<IENODOStream> dfastreams = allDOs.get(inDOStream.getPhysicalId());// is there stream for the refObject ??
            if (dfastreams == null) {
                continue;
            }
            for (IENODOStream dfastream : dfastreams) {
                _log.debug("dfaStream from DFA = {}" , dfastream);
                myDeletePath = "";
                boolean isSuitable=false;

                if (inDOStream.getDOID().isEmpty() && inDOStream.getDOFID().isEmpty()) {
                    // with empty DODOF, match on format and name
                    if (inDOStream.getFormat().equalsIgnoreCase(dfastream.getFormat()) && inDOStream.getName().equalsIgnoreCase(dfastream.getName())) {
                        // Allowed when the stored stream is deletable or allowNotDeletable is set,
                        // and also for a PDF whose streamId is visualization. Any other match
                        // throws AccessDeniedException and stops the loop, leaving the deletes
                        // already sent in place.
                        if ((dfastream.getDeletable()) || allowNotDeletable){
                            isSuitable=true;
                        }
                        else if(dfastream.getFormat().equalsIgnoreCase("PDF") && dfastream.getStreamId().equalsIgnoreCase("visualization"))
                            isSuitable=true;
                        else {
                            _log.debug("{} is not deletable ", dfastream);
                            throw new AccessDeniedException(dfastream.getName());
                        }
                    }
                } else {
                    // with DODOF, match on DO and DOF ids
                    if (inDOStream.getDOID().equalsIgnoreCase(dfastream.getDOID()) && inDOStream.getDOFID().equalsIgnoreCase(dfastream.getDOFID())) {
                        if ((dfastream.getDeletable()) || allowNotDeletable){
                            isSuitable=true;
                        }
                        else if(dfastream.getFormat().equalsIgnoreCase("PDF") && dfastream.getStreamId().equalsIgnoreCase("visualization"))
                            isSuitable=true;
                        else {
                            _log.debug("{} is not deletable ", dfastream);
                            throw new AccessDeniedException(dfastream.getName());
                        }
                    }
                }

                if(isSuitable){
                    myDeletePath = deletepath.replace("DO_ID", dfastream.getDOID());
                    myDeletePath = myDeletePath.replace("DOF_ID", dfastream.getDOFID());
                }

                _log.debug("Mydeletepath after replacing IDs: {}" , myDeletePath);

                if (!myDeletePath.isEmpty()) {
                    String myURL = _restServiceManager.getProxyUrl(dfaUrl, myDeletePath);

                    HttpDelete deleteRequest = _restServiceManager.createDeleteServiceRequest(myURL);
                    deleteRequest.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
                    // A failed answer is kept, so the check below reports it whatever follows.
                    JsonObject deleteResponse = _restServiceManager.JsonExecute(deleteRequest);
                    // Trace: if the first delete fails, dfaResponse holds it and later answers are
                    // ignored; if it succeeds, each new answer replaces it until one fails.
                    if (dfaResponse == null || getDFABodyAnswer(dfaResponse, null) != null) {
                        dfaResponse = deleteResponse;
                    }
                }
            }
        }
        _log.debug("DFAResponse : {}",dfaResponse);
        // The result is null if nothing was deleted or the kept answer failed; otherwise it is the
        // raw text of the kept reply, not the minimal form built by getDFABodyAnswer.
        JsonObject myJSON = getDFABodyAnswer(dfaResponse, null);

        if((myJSON == null) || (myJSON.isEmpty())){
            return null;
        }else{
            String out = myJSON.toString();
            _log.debug("output: {}" , out );
            return dfaResponse.toString();
        }
    }

    /**
     * This method generates tickets for checkIn call from Business Service on
     * DFA
     * 
     * @param numTickets
     *            number of tickets to generate
     * @return the dataelements of the DFA answer
     */
    public JsonObject getUploadTicket(int numTickets) {

        // Asks the service for numTickets check-in tickets with a body such as {"fileCount": 3}.
        // Zero or negative counts return null before any call; a missing URL or a reply that
        // DecodeUploadTicketAnswer rejects also gives null.
        _log.debug("enter getUploadTicket for {} files", numTickets);

        if (numTickets <= 0)
            return null;

        String dfaUrl = _restServiceManager.getServiceUrl("derivedformataccess");

        if (dfaUrl == null || dfaUrl.isEmpty()) {
            _log.error(noDFAURL);
            return null;
        }

        StringBuffer ticketBuilder = new StringBuffer(64);
        ticketBuilder.append("{\"fileCount\": ").append(String.valueOf(numTickets)).append("}");
        String myURL = _restServiceManager.getProxyUrl(dfaUrl, checkinTicketpath);

        _log.debug("DFA URL = {}", myURL);
        HttpPost postRequest = _restServiceManager.createPostServiceRequest(myURL);
        postRequest.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
        
        postRequest.setEntity(new StringEntity(ticketBuilder.toString(), ContentType.APPLICATION_JSON));
        
        JsonObject response = _restServiceManager.JsonExecute(postRequest);
          
        _log.debug("DFAAnswer : {}",response);
        JsonObject arrayOfTickets  = DecodeUploadTicketAnswer(response);
 
        _log.debug("response : {}",arrayOfTickets);
 
        return arrayOfTickets;
    }

    /**
     * Decode a JSON Stream answer from DFA upload call and generate the
     * reply expected by the BS
     *
     *  @param jsonResponse JSON Stream sent by DFA
     *  @return the dataelements of the single data entry, else null
     */
    private JsonObject DecodeUploadTicketAnswer(JsonObject jsonResponse) {
        _log.debug("Inside DecodeUploadTicketAnswer");
 
        JsonObject dataAnswer = getDFABodyAnswer(jsonResponse, data);
        if (dataAnswer == null)
            return null;
 
        JsonArray arlData = dataAnswer.getJsonArray(data);
        // Exactly one data entry is accepted; a missing array counts as -1 so it fails the same
        // test as zero or several entries.
        int nbReps = arlData == null ? -1 : arlData.size();
        if (nbReps != 1)
            return null;
 
        JsonObject dataelement;

        // The dataelements object of that entry is returned as is, or null when the entry has no
        // such key.
        dataelement = arlData.getJsonObject(0).getJsonObject(dataelements);
        
        return dataelement;
    }

    /**
     * Send POST request to commit result of checkin process to DFA 
     *
     * @param request
     *          commit request to send
     * @return list of Derived Output ID linked to the upload list
     *
     * @throws JsonProcessingException
     */
    public Map<String, List<IENODOStream>> CommitUpload(DFACommitRequest request) throws JsonProcessingException {

        // Serializes the request with Jackson, leaving out null fields, posts it to the commit
        // path and turns the reply into a map from id to streams. A missing URL gives null; a
        // serialization failure escapes as JsonProcessingException.
        _log.debug("enter CommitUpload for xx files");

        String dfaUrl = _restServiceManager.getServiceUrl("derivedformataccess");
        if (dfaUrl == null || dfaUrl.isEmpty()) {
            _log.error(noDFAURL);
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        
        String DerivedOutputList = mapper.writeValueAsString(request);
        _log.debug("Payload String : {}", DerivedOutputList);
                        
        String myURL = _restServiceManager.getProxyUrl(dfaUrl, commitcheckIntpath);
 
        _log.debug("DFA URL = {}" , myURL);
        HttpPost postRequest = _restServiceManager.createPostServiceRequest(myURL);
        postRequest.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
        postRequest.setEntity(new StringEntity(DerivedOutputList, ContentType.APPLICATION_JSON));
        
        JsonObject resp = _restServiceManager.JsonExecute(postRequest);
        _log.debug("DFAAnswer : {}",resp);

        Map<String,List<IENODOStream>> createdDOs=null;
        createdDOs = decodeUploadCommitAnswer(resp);

        _log.debug("response : {}",createdDOs);

        return  createdDOs;
    }

    /**
     * this helper presents JsonObject reply in a more convenient way for Caller
     * key is PhysicalID of Source3DSpace, value is List<IENODOStream> : list of created DOs
     *
     * @param reply JsonObject send by DFA after commit
     * @return a Map where key is 3DSpace ID of the converted file and value is List of streams (created and updated)
     */
    private Map<String,List<IENODOStream>> decodeUploadCommitAnswer(JsonObject reply){
        // A status outside 200..299 yields an empty map. Otherwise the created and updated lists
        // are decoded and merged, updated entries replacing created ones with the same id;
        // notupdated is decoded only for the logged count.
        int status = reply.getInt("status");

        _log.debug("enter DecodeUploadCommitAnswer : status={}", status);
        if (status < 200 || status > 299) {// there was an error in DFA call
            _log.error("DFA returned an error: {}", reply.getString(message));
            return  new HashMap<>(0);
        }

        Map<String,List<IENODOStream>> resCreated = decodeDFACommitList(reply,created);
        int nbCreated = resCreated.size();

        Map<String,List<IENODOStream>> resUpdated = decodeDFACommitList(reply,updated);
        int nbUpdated = resUpdated.size();

        Map<String,List<IENODOStream>> resNoUpdated = decodeDFACommitList(reply,notupdated);
        int nbNoUpdated = resNoUpdated.size();
        
        _log.debug("DFCAcommit : {} created and {} updated; and {} NOT updated", nbCreated, nbUpdated,nbNoUpdated);
        resCreated.putAll(resUpdated);
        return resCreated;
    }

    /**
     * Builds one single-stream list per referenced object id. The id falls back to identifier when
     * id is empty; entries without a referenced object or without any id are skipped with a
     * warning. The numeric dof_id is stored as text through setDOID, e.g. dof_id 42 gives DOID 42.
     * A repeated id keeps only its last entry.
     */
    private Map<String,List<IENODOStream>> decodeDFACommitList(JsonObject reply, String iList){

        JsonArray jsCommitList = reply.getJsonArray(iList);
        // A missing list is logged and gives an empty map, so decodeUploadCommitAnswer can still
        // merge it.
        int nbDFACommit = jsCommitList != null? jsCommitList.size() : 0;

        Map<String,List<IENODOStream>> CommitList = new HashMap<>(nbDFACommit);
        if (jsCommitList == null) {
            _log.error("key {} not found in dFA answer",iList);
            return CommitList;
        }

        JsonObject jsReferencedObject;
        List<IENODOStream> listDOstream;// list of DO streams where we add the new DO
        IENODOStream stream;

        for(int iCnt = 0; iCnt < nbDFACommit; iCnt++){
            JsonObject jsEntry = jsCommitList.getJsonObject(iCnt);

            jsReferencedObject = jsEntry.getJsonObject("referencedObject");
            if (null == jsReferencedObject) {
                _log.warn("Skip 1 result without referencedobject");
                continue;// should not happen
            }

            String doId = jsReferencedObject.getString("id");
            if (null == doId || doId.isEmpty())
                doId = jsReferencedObject.getString("identifier");
            if (null == doId || doId.isEmpty()) {
                _log.warn("Skip 1 referencedobject with NO Id");
                continue;
            }

            String dof_id = String.valueOf(jsEntry.getInt("dof_id"));
            _log.debug("DO id = {}, DOF Id ={}",doId,dof_id);

            stream = ENODOFactory.CreateENODOStream(doId);
            stream.setDOID(dof_id);

            listDOstream = new ArrayList<>(1);
            listDOstream.add(stream);
            CommitList.put(doId,listDOstream);
        }
        return  CommitList;
    }

    /**
     * checks if the current server is in Cloud and the inputs are supported by DFA
     * @param ctx The 3DSpace context
     * @param inReps input items
     * @return true if the current server supports DFA
     * @throws Exception 
     */
    public boolean isForDFAService(Context ctx, List<ENODOInputReps> inReps) throws Exception{
        // True only if the context has a tenant other than ONPREMISE (ignoring case), every input
        // has a non-empty format-to-filename map whose chosen target passes checkSupportbyDFA, and
        // a service URL is registered. The first failing input ends the check with false, before
        // the URL is looked up.
        _log.debug("Inside isForDFAService with {} inputs",inReps.size());
        if (ctx == null){
            _log.debug("null context !!??");
            return false;
        }

        String tenant = ctx.getTenant();
        if (tenant == null || tenant.isEmpty() ||  tenant.equals("") ||tenant.equalsIgnoreCase("ONPREMISE")){// Not Cloud 
            _log.debug("Tenant not found ({}), not Cloud",tenant);
            return false;
        }
        String source;
        String cadorigin;
        String target;
        HashMap<String, String> mapFormatToFilename;
        Iterator<String> iterator ;
        for(ENODOInputReps rep : inReps){
            
            source = rep.getSource();
            mapFormatToFilename = rep.getMapformatToFilename();

            if(mapFormatToFilename == null || mapFormatToFilename.isEmpty()){
                _log.info("File not present in 3DSpace");
                return false;
            }

            // the last format key is taken as target
            target=null;
            // With a single format the target is that format; with several, the choice depends on
            // the map's iteration order.
            iterator = mapFormatToFilename.keySet().iterator();
            while (iterator.hasNext()) {
                target = iterator.next();      
            }
            cadorigin = rep.getCadOrigin();
            if(! checkSupportbyDFA(rep.getType(), source, target,cadorigin)){
                _log.debug("Source or target not supported by Conversion Admin");
                return false;
            }
        }

        String dfaUrl = _restServiceManager.getServiceUrl("derivedformataccess");
        if (dfaUrl == null || dfaUrl.isEmpty()) {
            _log.debug("DFA URL not registered");
            return false;
        }

        return true;
    }

    /**
     * Accepts any input of type Document, any target among ACIS, STEP, PDF, TIF, DXF and DWG
     * ignoring case, and CATPart to CATPart only for the one cadOrigin checked below. Example:
     * type Part, source CATPart, target CATPart with another origin gives false.
     */
    public static boolean checkSupportbyDFA(String type, String source, String target, String cadOrigin) throws Exception{

        _log.debug("checkSupportbyDFA : type {}, cadOrigin = {}, source = {}, target = {}",type,cadOrigin,source,target);
        if ("Document".equals(type))
            return true;

        if (target.equalsIgnoreCase("ACIS"))
            return true;

        if (target.equalsIgnoreCase("STEP"))
            return true;

        if (target.equalsIgnoreCase("PDF"))
            return true;


        if (target.equalsIgnoreCase("TIF") || target.equalsIgnoreCase("DXF") || target.equalsIgnoreCase("DWG") )
            return true;

        if (cadOrigin.equalsIgnoreCase("3DEXPERIENCE")){
            _log.debug("Value of cadorigin - {} - for 3DEXP connector ",cadOrigin);
            if (source.equalsIgnoreCase("CATPart") && target.equalsIgnoreCase("CATPart")){
                _log.debug("cadorigin - {} - for 3DEXP connector, with source - {} - and target - {} ",cadOrigin,source,target);
                return true;
            }
        }

        return false;
    }

    /**
     * Utility to Compute Type Attribute on the fly
     * 
     * @param iRepPhysicalIds 
     * @return Map: Key is PhysicalID, value is Type to send to DFA in MDA Request
     */
    private Map<String, String> ComputeInputBOAttributes(Context iContext, List<String> iRepPhysicalIds) {

        // Reads physicalid, type and three interface flags for all ids in one database call. A
        // flag equal to true, ignoring case, replaces the type, tested in the order wrap, board,
        // footprint, so an object with both wrap and board reports PLMPCBPackageWrap. Any
        // exception is logged and the map built so far is returned, possibly empty, which
        // buildPayloadForGetDO turns into an empty referencedObject array.
        int nbPhysicalIDs = iRepPhysicalIds.size();
        
        Map<String,String> oMapPhyIDToType = new HashMap<>(nbPhysicalIDs);
        _log.debug ("ComputeInputBOAttributes Start for Model Identifier (Source BO) {}",iRepPhysicalIds);
            
        try{
            StringList jsList = new StringList(iRepPhysicalIds);

            StringList slSelect = new StringList(8);
            slSelect.add("physicalid");
            slSelect.add("type");
            slSelect.add("interface[PLMPCBPackageWrap]");
            slSelect.add("interface[CBDBoard]");
            slSelect.add("interface[PLMPCBPackageFootprint]");

            BusinessObjectWithSelectList BOList = BusinessObject.getSelectBusinessObjectData(iContext, jsList, slSelect, false);
            String physId = null;
            String type = null;
            String isWrap = null;
            String isPCBBoard = null;
            String isPCBFootprint = null;
     
            // Rows are read by position up to the input count, and the key is the physicalid the
            // database returns for that row.
            for(int i=0; i<nbPhysicalIDs;i++){
                BusinessObjectWithSelect BOWS = (BusinessObjectWithSelect) BOList.getElement(i);
                type = BOWS.getSelectData("type");
                physId = BOWS.getSelectData("physicalid");
                isWrap = BOWS.getSelectData("interface[PLMPCBPackageWrap]");
                isPCBBoard = BOWS.getSelectData("interface[CBDBoard]");
                isPCBFootprint = BOWS.getSelectData("interface[PLMPCBPackageFootprint]");

                if ("true".equalsIgnoreCase(isWrap)){
                    type = "PLMPCBPackageWrap";
                }
                else if ("true".equalsIgnoreCase(isPCBBoard)){
                    type = "CBDBoard";
                }
                else if("true".equalsIgnoreCase(isPCBFootprint)){
                    type = "PLMPCBPackageFootprint";
                }

                _log.debug("PhysId={}, Type={}",physId,type);
                oMapPhyIDToType.put(physId,type);
            }
        }
        catch (Exception iException){
            _log.error("ENODODFAAccess: ERROR => Exception in computeInputBOAttributes",iException);
        }
        _log.debug ("ComputeInputBOAttributes Exit With MapPhyIDToType {}",oMapPhyIDToType);
        
        return  oMapPhyIDToType;
    }

    /**
     *  Create MD5 checksum of file
     *  @param filename name of file for which MD5 to be computed
     *  @return checksum MD5
     * @throws Exception 
     */
    private String createChecksum(String filename) throws Exception 
    {
        // Reads the file in 1024-byte chunks into an MD5 digest; a read of 0 bytes adds nothing
        // and only -1 ends the loop.
        byte[] buffer = new byte[1024];
        MessageDigest complete = MessageDigest.getInstance("MD5");
        int numRead;

        try (InputStream fis = new FileInputStream(filename)) {
            do {
                numRead = fis.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        }
        byte[] b = complete.digest();

        // Convert the digest bytes to hexadecimal format
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte v : b) {
            // Each byte becomes two lowercase hex digits, negatives included: byte -1 gives ff and
            // 10 gives 0a, so the 16-byte digest yields 32 chars.
            sb.append(String.format("%02x", v));
        }

        // return complete hash
        return sb.toString();
    }

    /**   
     *  Main method to call DFA commit function
     *  @param dfaObject contains DFA informations of converted file
     *  @param sourceFormatParams source parameters in JSON format
     *  @param conversionParams conversionParams in JSON format 
     *  @param sourceFormat format of source file
     *  @param sourceCEStamp source file stamp
     *  @param referencedObject referenced object of the DO
     *  @param reportFile report file information
     *  @param receiptDO receipt for report file
     *  @param corelationIds corelationIds for the report receipt
     *  @param reportFilename filename of report file
     *  @return Identifier of dfa object
     */
    public String dfaCommit(JsonObject dfaObject, List<Map<String, String>> sourceFormatParams, List<Map<String, String>> conversionParams, String sourceFormat, String sourceCEStamp, ReferencedObject referencedObject, FileInfo reportFile, String receiptDO, List<String>corelationIds, String reportFilename) throws Exception{
        // Turns the upload object into a conversion specification and passes it, with a source
        // version holding sourceCEStamp, to the other dfaCommit. conversionParams is the caller's
        // list and is changed in place: a streamId entry with the target format is appended,
        // followed by one key/value pair for each streamattrs name/val.
        _log.debug("dfaCommit starting");

        Map<String, String> sourceFormatParamsMap = new HashMap<>(4);
        sourceFormatParamsMap.put("key", "streamId");
        sourceFormatParamsMap.put("value", dfaObject.getString("format"));
        conversionParams.add(sourceFormatParamsMap);

        //ConversionSpec            
        JsonArray streamAttrs = dfaObject.getJsonArray("streamattrs");
        if(streamAttrs != null){
            for( int idx=0; idx<streamAttrs.size(); idx++){
                Map<String, String> conversionParamsMap = new HashMap<>(2);

                JsonObject streamAttr = streamAttrs.getJsonObject(idx);
                conversionParamsMap.put("key", streamAttr.getString("name"));
                conversionParamsMap.put("value", streamAttr.getString("val"));
                conversionParams.add(conversionParamsMap);
            }
        }

        //creating conversionSpecifications object
        ConversionSpecifications conSpecs = new ConversionSpecifications();
        conSpecs.setSourceFormatParams(sourceFormatParams);
        conSpecs.setConversionParams(conversionParams);
        // Access public is what DecodeLocateAnswer later reads as downloadable.
        conSpecs.setAccess("public");
        // The converter name is the fixed prefix, the lower-cased source format, TO and the target
        // format, e.g. CATPart and STEP give catpartTOSTEP after the prefix.
        conSpecs.setConverterName("CAA " + sourceFormat.toLowerCase() + "TO" + dfaObject.getString("format"));
        conSpecs.setSourceFormat(sourceFormat);
        conSpecs.setFormat(dfaObject.getString("format"));
        conSpecs.setCs_id(conSpecs.generatecsid());

        //sourceversion object
        SourceVersion sourceVersion = new SourceVersion();
        sourceVersion.setSourceCEStamp(sourceCEStamp);

        return dfaCommit(dfaObject, conSpecs, sourceVersion, referencedObject, reportFile, receiptDO, corelationIds, reportFilename); 
    }

    public String dfaCommit(JsonObject dfaObject, ConversionSpecifications conSpecs, SourceVersion sourceVersion, ReferencedObject referencedObject, FileInfo reportFile, String receiptDO, List<String>corelationIds, String reportFilename) throws Exception{ 
        // Builds the commit request: one receipt for the DO file from the object's receipt and
        // optional corelationID, one for the report file from receiptDO and corelationIds, and one
        // target with status OK carrying the DO file, report file and source version. Returns the
        // first key of the map from CommitUpload.
        DFACommitRequest dfaCommitRequest = new DFACommitRequest();
        dfaCommitRequest.setConversionSpecification(conSpecs);


        try{
            Receipt receipt = new Receipt();
            receipt.setReceipt(dfaObject.getString("receipt"));
            receipt.setReceiptforFile("doFile");
            receipt.setServiceName("derivedformataccess");
            if(dfaObject.containsKey("corelationID")){
                List<String> corelationId = new ArrayList<>();
                corelationId.add(dfaObject.getString("corelationID"));
                receipt.setCorelationIDs(corelationId);
            }
            dfaCommitRequest.addReceipt(receipt);

            Receipt receiptReport = new Receipt();
            receiptReport.setReceipt(receiptDO);
            receiptReport.setCorelationIDs(corelationIds);
            receiptReport.setReceiptforFile("reportFile");
            receiptReport.setServiceName("derivedformataccess");
            dfaCommitRequest.addReceipt(receiptReport);                

            TargetObject targetObject = new TargetObject();                
            targetObject.setConversionStatus("OK");
            
            targetObject.setReferencedObject(referencedObject);
                       
            FileInfo fileInfo = new FileInfo();
            // The same FileInfo is first set as report file and then as DO file; the report file
            // slot is replaced below by the caller's reportFile.
            targetObject.setReportFile(fileInfo);      
            if(dfaObject.containsKey("corelationID")){
                fileInfo.setCorelationID(dfaObject.getString("corelationID"));
            }
            
            fileInfo.setFilename(dfaObject.getString("filename"));
            fileInfo.setFiletype(dfaObject.getString("format"));
            fileInfo.setMd5checksum(dfaObject.getString("checksum"));            
            
            targetObject.setDoFile(fileInfo);

            // The report checksum is computed here from reportFilename on disk, replacing any
            // value already on reportFile; a read error propagates through the generic catch
            // below.
            reportFile.setMd5checksum(createChecksum(reportFilename));
           
            targetObject.setReportFile(reportFile);            
            targetObject.setSourceVersion(sourceVersion);
            dfaCommitRequest.addDerivedoutputfiles(targetObject);
            
            Map<String, List<IENODOStream>> dsIdMap = CommitUpload(dfaCommitRequest);
            // With several ids the first in the map's iteration order is taken; an empty map
            // throws NoSuchElementException and a null map a NullPointerException, both logged and
            // rethrown below.
            String dsId = dsIdMap.keySet().iterator().next();
            _log.debug("ID : {}" ,dsId);
            return dsId;

        }catch (JsonProcessingException e) {
            // A serialization failure only prints the stack trace and falls through to return an
            // empty string, while other exceptions are rethrown.
            e.printStackTrace();
        } catch (Exception e) {
            _log.error("Exception in add DerivedOutput ",e);
            throw e;
        }
        return "";
    }
}
