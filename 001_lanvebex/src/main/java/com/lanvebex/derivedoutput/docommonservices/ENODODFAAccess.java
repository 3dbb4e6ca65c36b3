/*
 * Talks to the 3DSpace derived format access (DFA) REST service to locate the derived outputs of
 * representations, request download and upload tickets, delete derived output files and commit
 * uploaded files. Most public calls follow the same steps: get the service root URL from the
 * shared rest service manager, append a fixed path, rewrite it through the proxy and run a JSON
 * request through that manager. Lookups by representation go through RunGetDO, which builds a
 * locate payload (reading each source object's type from the database), posts it and turns the
 * answer into stream objects keyed by physical id. The ticket and delete calls then match those
 * streams against the requested formats and file names. Answers are checked by getDFABodyAnswer,
 * which returns null for a missing status, a non-2xx status or a missing tag, and uploads take two
 * steps: getUploadTicket first, then dfaCommit, which builds the request that CommitUpload posts.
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

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.AccessDeniedException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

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
 * 
 * This class is responsible for accessing the 3DSpace derived format access service.
 * It allows getting the list of derived outputs and the download tickets for them.
 * 
 *
 */

public class ENODODFAAccess
{
	// Logger
   private static final Logger _log = LoggerFactory.getLogger(ENODODFAAccess.class);
   
   /**
    * Locate endpoint. RunGetDO posts the JSON body built by buildPayloadForGetDO here and adds a
    * withSyncStatus query parameter of yes or no.
    */
   private static final String querypath = "/api/v2/modeler/dsdo/DerivedOutputs/locate";
   /** Path for download ticket service. */
   private static final String DownloadTicketpath = "/api/v2/modeler/dsdo/DerivedOutputs/DO_ID/DerivedOutputFiles/DOF_ID/DownloadTicket";
   
    /**
     * DO_ID and DOF_ID are placeholders. deleteDOs replaces them through String.replace with a
     * stream's derived output id and derived output file id, and the download ticket path is
     * filled the same way.
     */
    private static final String deletepath = "/api/v2/modeler/dsdo/DerivedOutputs/DO_ID/DerivedOutputFiles/DOF_ID";
   
    /**
     * getUploadTicket posts a fileCount payload here. The answer must carry exactly one data
     * element to be accepted.
     */
    private static final String checkinTicketpath = "/api/v2/modeler/dsdo/DerivedOutputs/checkinticket";
    
    /**
     * CommitUpload posts the serialized DFACommitRequest here once the files have been uploaded
     * with a checkin ticket.
     */
    private static final String commitcheckIntpath = "/api/v2/modeler/dsdo/DerivedOutputs/commit";
   
   
  /**
   * Log texts and JSON keys used when reading DFA answers. An answer counts as successful only
   * when its status member is an int from 200 to 299.
   */
  private static final String noDFAURL = "invalid (empty) URL for DFA service";
  private static final String invalidInputJSON = "Can not read JSON Input Stream";
  private static final String status = "status";
  private static final String message = "message";
  private static final String data = "data";
  private static final String dataelements = "dataelements";
  private static final String created = "created";
  private static final String updated = "updated";
  private static final String notupdated = "notupdated";
  /**
   * Keys of the JSON objects this class builds or reads. The ticket keys name the members of the
   * object that DecodeDownloadTicketAnswer returns, and FORMAT and the literal keys in dfaCommit
   * must match the upload data they read.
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
    * Rest Service manager to manage connection
    */
   private ENODORestServiceManager _restServiceManager;
   
   /**
    * Create object 
    * @param iContext : 3DSpace context
    */
   
   public ENODODFAAccess(Context iContext)
   {
      // The manager built here supplies the context, service URLs, proxy rewriting and request
      // execution to every call below.
      _restServiceManager = new ENODORestServiceManager(iContext);
   }
   
   /**
    * Create object from rest service manager witch is already connected
    */
   
   public ENODODFAAccess(ENODORestServiceManager iRestServiceManager)
   {
      // Shares the caller's manager, so its context and connection setup are reused instead of
      // being built again.
      _restServiceManager = iRestServiceManager;
   }
   
   /**
    * Builds the locate request body by string concatenation. With formats A and B, it produces
    * {"formats": ["A", "B"],"referencedObject": [{"source":"3DSpace", "type":"T", "id":"P",
    * "relativepath":""}]}. When iFormat is null or empty, the formats member is left out entirely.
    */
   private String buildPayloadForGetDO(List<String> iRepPhysId, List<String> iFormat)
   {
      _log.debug("BuildPayloadForGetDO for : {}", iRepPhysId);
      int vNbRep = iRepPhysId.size();
      int vNbFormat = (iFormat == null) ? 0 : iFormat.size();
      _log.debug("Formats : {}", iFormat);
      // The capacity is only an estimate: 128 chars per representation, 10 per format, plus 32.
      // With 2 representations and 3 formats that is 318, and the buffer grows past it if needed.
      StringBuffer buffer = new StringBuffer((vNbRep * 128) + (vNbFormat * 10) + 32);

      buffer.append('{');

      if (vNbFormat > 0)
      {
          buffer.append("\"formats\": [");
	      for (String vFormat : iFormat)
	      {
	           buffer.append("\"").append(vFormat).append("\", ");
	      }
	      // Each format was followed by ", ", so cutting 2 chars drops the last separator. ["A",
	      // "B",  becomes ["A", "B" before the ']' and ',' are appended.
	      buffer.setLength(buffer.length() - 2);
	      buffer.append(']').append(",");
      }
      
      buffer.append("\"referencedObject\": [");
      // Compute the type of each source BO
      Map<String, String> mapPhyIdToType = ComputeInputBOAttributes(_restServiceManager.getContext(), iRepPhysId);
      _log.debug("BuildPayloadForGetDO mapPhyIdToType: {}", mapPhyIdToType);      
      for (String vRepPhysId : mapPhyIdToType.keySet())
      {
         buffer.append("{\"source\":\"3DSpace\", ");
         buffer.append("\"type\":\"").append(mapPhyIdToType.get(vRepPhysId)).append("\", ");
         buffer.append("\"id\":\"").append(vRepPhysId).append("\", ");
         // relativepath is always sent as an empty string.
         buffer.append("\"relativepath\":\"").append("").append("\"}, ");
      }
      // Drops the last ", " after the final referenced object. If the type map is empty, there is
      // none to drop and the array stays empty.
      if (!mapPhyIdToType.isEmpty())
      {
         buffer.setLength(buffer.length() - 2);
      }
      buffer.append(']');
      buffer.append('}');
      _log.debug("BuildPayloadForGetDO buffer is: {}", buffer.toString());
      return buffer.toString();
   }

   /**
    * Method to find derived outputs for a given set of input representations
    * Optionally, only the derived outputs for a set of formats can be selected
    * if iFormats is null or empty the query will select all Derived Outputs
    * 
    * @param iRepPhysId List of physicalIds of the input representations
    * @param iFormat List of formats for which to select derived outputs
    * @param iWithSyncStatus whether the synchronization status is requested
    * @return Map of DerivedOutputs (string) indexed by each input representation physical Id from model(Key)
    */
   
   public Map<String, List<IENODOStream>> RunGetDO(List<String> iRepPhysId, List<String> iFormat, boolean iWithSyncStatus)
   {	  
      int vNbRep = iRepPhysId.size();
      _log.debug("RunQueryOnDFA with {} representations",vNbRep);
       
      // The root URL is looked up under the service key derivedformataccess on every call. An
      // empty URL ends the query with null before any payload is built.
      String vRootUrl = _restServiceManager.getServiceUrl("derivedformataccess");
      if (vRootUrl.isEmpty())
      {
         _log.error("invalid (empty) URL for DFA service");
         return null;
      }
      Map<String, List<IENODOStream>> AllDOs = null;
      try
      {
         // Create payload
         String payload = buildPayloadForGetDO(iRepPhysId, iFormat);
         _log.debug("request Body for conversion admin : {}",payload);

         // Create request and execute
         String vUrl = vRootUrl + querypath;
         // The full URL goes through the manager's proxy rewrite before URIBuilder adds the query
         // parameter.
         vUrl = _restServiceManager.getProxyUrl(vUrl);
         URIBuilder location=new URIBuilder(vUrl);
         location.setParameter("withSyncStatus", iWithSyncStatus == true ? "yes" : "no");  
         _log.debug("DFA URL = {}", location);
         
         HttpPost post = _restServiceManager.createPostServiceRequest(location.toString());
         post.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
         post.setEntity(new StringEntity(payload, ContentType.APPLICATION_JSON));

         // JsonExecute runs the request and returns the parsed JSON body. This method does no
         // status check itself; DecodeLocateAnswer maps the body through Jackson.
         JsonObject response = _restServiceManager.JsonExecute(post);
         
         _log.debug("response : {}",response);
        
         // Decode output 
         AllDOs = DecodeLocateAnswer(response);
      }
      catch (Exception e)
      {
         // Any exception from payload building, URI syntax, execution or decoding is logged and
         // leaves AllDOs null. Callers therefore get null both on failure and for an empty service
         // URL.
         _log.error("Exception in RunGetDO", e);
      }
      return AllDOs;
   }


   /**
    * Check the status of a DFA answer
    * @param jsonReader answer of the DFA call
    * @param key tag expected in the answer, or null when no data is expected
    * @return the answer, a minimal success answer when key is null, or null on error
    */
   private JsonObject getDFABodyAnswer(JsonObject jsonReader, String key)
   {
	   // On success the same object is returned, and callers read the key from it themselves. For
	   // example, status 201 with a data member passes for key data; status 404 logs its message
	   // and returns null; status 200 without data also returns null.
	   try
	   {
		   if (jsonReader == null)
		   {
			   _log.error(invalidInputJSON);
			   return null;
		   }
		   if (jsonReader.getValueType() != JsonValue.ValueType.OBJECT)
		   {
			   _log.error(invalidInputJSON);
			   return null;
		   }
		   
		   // Check if response status is ok
		   if( !jsonReader.containsKey(status))
		   {
			   _log.error("no status in json answer");
			   return null;
		   }
		   int vStatus = jsonReader.getInt(status);

		   // 40X ou 5XX ==> errors
		   if ((vStatus < 200) || (vStatus > 299))
		   {
			   // if a message exist report it
			   if ( jsonReader.containsKey(message))
			   {
				   String vMessage = jsonReader.getString(message);
				   _log.error("DFA error {}, msg: {}",vStatus, vMessage);
			   }
			   else
			   {
				   _log.error("DFA failure  {} without message ??",vStatus);
			   }
			   return null;
		   }
		   
		   // status 20X
		   //------------
				   
		   if (key == null)
		   {
			   // There is a message element but no data
			   // create a standard answer
			   _log.info("success without data: create a minimal JSON answer");
			   // The minimal answer copies message when there is one and uses an empty string
			   // otherwise, for example {"success":true,"message":""}. deleteDOs uses a non-null
			   // result from this path to tell success from failure.
			   JsonObjectBuilder jsonResponseMessage = Json.createObjectBuilder();
			   jsonResponseMessage.add(SUCCESS, true);
			   jsonResponseMessage.add(message, jsonReader.getString(message, ""));
			   return jsonResponseMessage.build();
		   }
		   
		   if ( !jsonReader.containsKey(key) )
		   {
			   _log.error("Tag {} not found in answer", key);
			   return null;
		   }
		   
		   return jsonReader;
	   }
	   catch (JsonException ex)
	   {
		   _log.error(" JsonException : Can not read JSON Object attributes", ex);	  
		   return null;
	   }
   }
   
   /**
    * Decode the output of a locate derived rep query
    * @param iJSONAnswer json Object answer of full DFA call 
    * @return a Map of list of streams for each physical IDs 
    */
   private Map<String, List<IENODOStream>> DecodeLocateAnswer(JsonObject iJSONAnswer)
   {
      // Builds one list of streams per derived output, keyed by the referenced object's id. Each
      // derived output format is paired with every conversion specification in the answer. A
      // stream is made only when the two join ids match ignoring case, the specification's format
      // is not ExactGeometry, and the last successful conversion names a non-empty file.
      Map<String, List<IENODOStream>> vAllDOs = null;
      DFALocateResponse dfaLocateResponse = null;
      List<IENODOStream> vDOsWithSingleRep = null;
     
     
      _log.debug(" DecodeLocateAnswer - enter");
     
      if (iJSONAnswer == null)
      {
         _log.error(invalidInputJSON);
         return null;
      }
      
      
         try 
     	 	{
     	 		// Unknown properties are ignored, so extra fields in the answer do not stop the
     	 		// mapping to DFALocateResponse. The serialization setting has no effect on this
     	 		// read.
     	 		ObjectMapper mapper = new ObjectMapper();
     	 		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL)
	   			 .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
     	 		dfaLocateResponse = mapper.readValue(iJSONAnswer.toString(), DFALocateResponse.class);
     	 		 _log.debug("dfaLocateResponse : {}", dfaLocateResponse.toString());
     	 		 int nbDerivedOutputs = dfaLocateResponse.getNbDerivedOutputs();
     	 		 	// The size is only a capacity hint. If two derived outputs reference the same
     	 		 	// id, the later put replaces the earlier list.
     	 		 	vAllDOs = new HashMap<String, List<IENODOStream>>(nbDerivedOutputs);
     	 		 	
     	               for(DerivedOutputs derivedOutputs : dfaLocateResponse.getDerivedOutputs()){     	            	   
     	                   	 
     	            	   if(derivedOutputs != null){
     	            		String physicalid = derivedOutputs.getReferencedObject().getId();                   
                            
                            int nbDerivedOutputFormats = derivedOutputs.getNbDerivedOutputFormats();
                            // A new list is made for each derived output. It is put in the map
                            // even when no format matched, so a located id can map to an empty
                            // list.
                            vDOsWithSingleRep = new  ArrayList<IENODOStream>(nbDerivedOutputFormats);
     	            		
     	            		for(DerivedOutputFormats derivedOutputFormats : derivedOutputs.getDerivedOutputFormats()){
     	            			for(ConversionSpecifications conversionSpecifications : dfaLocateResponse.getConversionSpecifications()){
     	            				if(derivedOutputFormats != null){
     	            					 _log.debug("conversionSpecifications Join_id() : {}",conversionSpecifications.getJoin_id());
     	            					 _log.debug("derivedOutputFormats Join_id() : {}",derivedOutputFormats.getJoin_id());
     	            					if(conversionSpecifications != null && ! (conversionSpecifications.getFormat().equalsIgnoreCase("ExactGeometry"))){// ExactGeometry is skipped
     	            						/* 
     	            						 * Join_id from conversion specification must be equal to Join_id from
     	            						 * derivedOutputFormats to use conversionSpecifications's value. This 
     	            						 * will match the values against appropriate format
     	            						 */
                                            if(conversionSpecifications.getJoin_id().equalsIgnoreCase(derivedOutputFormats.getJoin_id())){
         	            						
         	       		                     _log.debug("conversionSpecifications : {}",conversionSpecifications);
         	            						
         	            						
         	            						LastOKConversionResult lastOKConversionResult = derivedOutputFormats.getLastOKConversionResult();					
         	            						// Each stream is created for the source physical id
         	            						// and tagged with its derived output id here, and
         	            						// with its derived output file id below. The ticket
         	            						// and delete paths need both ids.
         	            						IENODOStream vStream = ENODOFactory.CreateENODOStream(physicalid);
         	            						
         	            						vStream.setDOID(derivedOutputs.getId());
         	            						
         	            						if (lastOKConversionResult != null && lastOKConversionResult.getDerivedOutputFile()!=null && lastOKConversionResult.getDerivedOutputFile().getFilename() != null && !(lastOKConversionResult.getDerivedOutputFile().getFilename().isEmpty())){
         	            							String fileName = lastOKConversionResult.getDerivedOutputFile().getFilename();
         	            							_log.debug("dfaLocateResponse fileName : {}",fileName);
         	            							vStream.setFileName(fileName);
         	            							
         	            							if(lastOKConversionResult.getIsSync()!= null)
         	            								vStream.setSynchroStatus(lastOKConversionResult.getIsSync()); // Set synchroStatus if DFA Locate call is invoked with withSyncStatus parameter and return is true/false.
         	            							
         	            							String format =  conversionSpecifications.getFormat();
         	            							
         	            							vStream.setFormat(format);
         	            							
         	            							String checksum = lastOKConversionResult.getDerivedOutputFile().getChecksum(); 
         	            							// checksum may be prefixed with {MD5}: keep only the value
         	            							int i = checksum.indexOf("{MD5}");
         	            							// For example, "{MD5}abc" gives "abc" because the
         	            							// prefix is 5 chars long, and a value without the
         	            							// prefix is kept whole.
         	            							vStream.setChecksum(i>-1? checksum.substring(i+5) : checksum);
         	            							
         	            							vStream.setConverter(conversionSpecifications.getConverterName());
         	            							
     	            								// set synchroStamp
     	            								String watchStamp = lastOKConversionResult.getSourceFileWatermarkStamp();
     	            								// The source watermark stamp is cut after {MD5} in
     	            								// the same way, and the synchro stamp stays unset
     	            								// when there is no stamp.
     	            								if (null != watchStamp) vStream.setSynchroStamp( watchStamp.contains("{MD5}")? watchStamp.substring(watchStamp.indexOf("{MD5}")+5) : watchStamp );
     	            								
     	            								vStream.setDOFID(derivedOutputFormats.getId());
     	            								
         	            							if (format.equalsIgnoreCase("ExactGeometry"))
         	            								vStream.setDeletable(false);
         	            							else        			
         	            								vStream.setDeletable(true);
     	            								
     	            								// Only access "public" makes the stream downloadable.
         	       		                     	if (conversionSpecifications.getAccess().equalsIgnoreCase("public"))
         	       		                     	{
         	       		                     		vStream.setDownloadable(true);
         	       		                     		vStream.setExternal(true);
         	       		                     	}
         	            							else
         	            								vStream.setDownloadable(false);
         	            													
         	            							// Every key/value pair of the specification becomes
         	            							// a convert attribute of the stream. A pair whose
         	            							// key is streamId, in any case, also sets the stream
         	            							// id that getDownloadTicket(String, String) checks.
         	            							List<Map<String, String>> conversionParams = conversionSpecifications.getConversionParams();
         	            							
         	            		                   for(Map<String, String> mapParams : conversionParams){
         	            		                       _log.debug("mapParams : {}",mapParams.toString());
                                                   
         	            		                       String key = mapParams.get("key");
         	            		                       String value = mapParams.get("value");
         	            		                   
                                                   
         	            		                       if ("streamId".equalsIgnoreCase(key))
         	            		                    	   vStream.setStreamId(value);
         	            		                       vStream.add_convertAttribute(key,value);
         	            		                   }
         	            							     	            							
         	            								vDOsWithSingleRep.add(vStream);
         	            							
         	            						}
     	            						
     	            						}
     	            					}
     	            					
     	            				}
     	            				
     	            			}
     	            			
     	            		}
     	            		
     	            		// Stored under the referenced object's id, which is the physical id
     	            		// sent in the locate payload.
     	            		vAllDOs.put(physicalid, vDOsWithSingleRep);
     	            	   }
     	               }
     	 			
     	 		}
     	 		catch(Exception e){
     	 			// Any mapping or navigation failure throws away the partial results and
     	 			// returns null, which RunGetDO passes on to its caller.
     	 			_log.error(" Exception : Can not read JSON Object attributes", e);	  
     	 			return null;
     	 		}
      
      
      _log.debug(" DecodeLocateAnswer - exit");
      _log.debug("AllDOs : {}", vAllDOs );
      return vAllDOs;
   }

   
   /**
    * Analyze response for download ticket query and put result in response message in the form
    * { "ticket": ticket, "ticketURL": ticketURL, "filenames": [...], "displayfilenames": [...] }
    * @param iJSONAnswer     Answer
    * @param iDisplayFileNames     Display file names
    * @return Response message in JSON format
    */ 
   private JsonObject DecodeDownloadTicketAnswer(JsonObject iJSONAnswer, JsonArray iDisplayFileNames)
   {
      // Example result:
      // {"ticketURL":"u","ticket":"t","doid":"5","filenames":["f"],"displayfilenames":[...]}. With
      // several data elements, every fileName is collected. The ticket, ticketURL and doid of the
      // last element win, because a later add on the builder replaces the same key.
      _log.debug("Inside DecodeDownloadTicketAnswer");
      JsonObject jsonReader = getDFABodyAnswer(iJSONAnswer, data);
   
      if (jsonReader == null) return null;
      
      JsonArray list = jsonReader.getJsonArray(data);
     
      // nbSize is -1 for a missing array and 0 for an empty one, and both cases end with null.
      int nbSize = list==null? -1 : list.size();
      if ((list == null) || (nbSize < 1))
      {
         return null;
      }
      
      JsonObjectBuilder jsonDtRsp = Json.createObjectBuilder();
      
      try
      {
    	  JsonArrayBuilder filenames = Json.createArrayBuilder();
    	  
    	  _log.debug("The number of data is: {}", nbSize);
    	  for (int iIdx=0; iIdx < nbSize; iIdx++)
    	  {
    		  JsonObject currentResponse = list.getJsonObject(iIdx);
    		  _log.debug("curRep : {}", currentResponse);
    		  if (currentResponse.getValueType() != JsonValue.ValueType.OBJECT)
    		  {
    			  continue;
    		  }
    		  if (currentResponse.containsKey(dataelements))
    		  {
    			  JsonObject dataelements = currentResponse.getJsonObject("dataelements");
    			  if ( dataelements.getValueType() == JsonValue.ValueType.OBJECT)
    			  {
    				  // Each dataelements object must hold all three keys. One missing key fails
    				  // the whole answer instead of skipping that element.
    				  if (!dataelements.containsKey(TICKETURL) || !dataelements.containsKey(TICKET) || !dataelements.containsKey("fileName"))
    				  {
    					  _log.error("ticketURL or ticket or fileName not found");
    					  return null;
    				  }
    				  if (dataelements.containsKey(TICKETURL))
    					  jsonDtRsp.add(TICKETURL, dataelements.getString(TICKETURL));
    				  if (dataelements.containsKey(TICKET))
    					  jsonDtRsp.add(TICKET, dataelements.getString(TICKET));
    				  if (dataelements.containsKey("fileName"))
    					 filenames.add(dataelements.getString("fileName"));
    			  }
    		  }
    		  if (currentResponse.containsKey("doid"))
    		  { 	
    			  _log.error("doid curRep {}", currentResponse.getJsonNumber("doid"));
    			  
    			  // doid is read as a JSON number and stored in its string form.
    			  jsonDtRsp.add("doid", currentResponse.getJsonNumber("doid").toString());
    		  }
    		  
    	  }
    	  jsonDtRsp.add(FILENAMES, filenames);
    	  
    	  // The display names are passed through unchanged from the caller; they do not come from
    	  // the DFA answer.
    	  jsonDtRsp.add(DISPLAYFILENAMES, iDisplayFileNames);
      }
      catch (JsonException ex)
      {
         _log.error(" JsonException : Can not read JSON Object attributes", ex);	  
         return null;
      }
      _log.debug(" DecodeDownloadTicketAnswer - exit");
      // build() empties the builder, so it is called once.
      JsonObject ticketAnswer = jsonDtRsp.build();
      _log.debug("jsonResponseMessage.build() : {}", ticketAnswer);
      return ticketAnswer;
   }
   
   /**
    * 
    * @param iRepsList List of representations to analyze
    * @return
    * @throws AccessDeniedException 
    */
   public String getDownloadTicket(List<ENODOInputReps> iRepsList) throws AccessDeniedException
   {
	   // Builds the physical id map from the inputs. Null entries and entries without an id or
	   // format map are skipped, and a repeated physical id keeps only its last format map.
	   _log.debug("Enter getDownloadTicket with {} inputs",iRepsList.size());
	   Map<String, Map<String, List<String>>> mapPhysicalId = new HashMap<String, Map<String, List<String>>>();
	   for (ENODOInputReps iInputRep : iRepsList)
	   {
		   _log.debug("inputReps: {}", iInputRep);
		   if ( (iInputRep != null) && (iInputRep.getPhysicalId() != null) && (iInputRep.getMapformatToFilename() != null))
		   {
			   mapPhysicalId.put(iInputRep.getPhysicalId(), iInputRep.getMapformatToFilename());
		   }
	   }
	   // Downloadability is ignored on this path. A null result gives null.
	   JsonObject ticketAnswer = getDownloadTicket(mapPhysicalId, true);
	   return ticketAnswer == null ? null : ticketAnswer.toString();
   }
   
   /**
    * 
    * @param mapPhysicalIdToFormatAndFileName formats and file names indexed by representation physical id
    * @param ignoreDownloadable request the ticket even if the stream is not downloadable
    * @return
    * @throws AccessDeniedException 
    */
   public JsonObject getDownloadTicket(Map<String, Map<String, List<String>>> mapPhysicalIdToFormatAndFileName, boolean ignoreDownloadable) throws AccessDeniedException 
   {
	   // Locates all derived outputs of the requested ids and formats in one call. Then, for each
	   // stream whose format and file name match a requested pair (ignoring case), it asks the
	   // service for a ticket. A matching stream that is not downloadable throws
	   // AccessDeniedException with its file name when ignoreDownloadable is false.
	   int vNbReps = mapPhysicalIdToFormatAndFileName.size();
      _log.debug("enter getDownloadTicket with mapPhysicalIdToFormatAndFileName for {} reps", vNbReps);
	   String vRootUrl = _restServiceManager.getServiceUrl("derivedformataccess");
	   if (vRootUrl.isEmpty())
	   {
		   _log.error(noDFAURL);
		   return null;
	   }

	   // The formats of all representations go into one list, so the same format can appear more
	   // than once. The capacity assumes about three formats per representation.
	   List<String> iFormats = new ArrayList<String>(vNbReps*3);
	   List<String> iRepPhysicalIds = new ArrayList<String>(vNbReps);
	   _log.debug("mapPhysicalIdToFormatAndFileName {}", mapPhysicalIdToFormatAndFileName);	   
	   for (Map.Entry<String, Map<String, List<String>>> eachEntry : mapPhysicalIdToFormatAndFileName.entrySet())
	   {
		   String iRepPhysId = eachEntry.getKey(); 
		   _log.debug("physicalId {}", iRepPhysId);
		   iRepPhysicalIds.add(iRepPhysId);
		   Map<String, List<String>> mapFormats = eachEntry.getValue();
		   for (String iFormat : mapFormats.keySet())
		   {
			   iFormats.add(iFormat);
		   } 
	   }
	   _log.debug("iRepPhysicalIds: {}", iRepPhysicalIds);
	   _log.debug("iFormats: {}", iFormats);
	   
	   //Call locate to get a all DO in one shot
	   Map<String, List<IENODOStream>> iAllDos = RunGetDO(iRepPhysicalIds, iFormats, false);
	   
	   if (iAllDos == null || iAllDos.isEmpty())
	   {
		   _log.error("Response from RunGetDO is empty or null");
		   return null;
	   }
	   
	   _log.debug("getDownloadTicket : RunQueryOnDFA with {} representations", vNbReps);
	   // answerDT holds the answer of the latest ticket request. If nothing matches, it stays null
	   // and the decoder returns null.
	   JsonObject answerDT = null;
	   _log.debug("AllDOs: {}", iAllDos);
	   //Loop source physical ids from locate output
	   for (String sPhyid : iAllDos.keySet())
	   {
		   _log.debug("String phyId: {}", sPhyid);
		   	//Loop source physical ids from input which are part of locate output
		   	for(String phyId : mapPhysicalIdToFormatAndFileName.keySet()) {
		   		// Locate ids are matched to input ids ignoring case, so an id that differs only in
		   		// case is still served from the input map.
		   		if(phyId.equalsIgnoreCase(sPhyid)) {
		   			//Loop its derived output object 
		   			List<IENODOStream> derivedOutputs = iAllDos.get(sPhyid);
		   			for(IENODOStream vDO : derivedOutputs) {
		   				_log.debug("doId: {}", vDO.getDOID());
		   				String MyDownloadTicketpath = DownloadTicketpath.replace("DO_ID", vDO.getDOID());
		   				_log.debug("MyDownloadTicketpath: {}", MyDownloadTicketpath);
		   				String vDOFID = vDO.getDOFID();
		   				String iFormat = vDO.getFormat();
		   				String iFileName = vDO.getName();
		   				_log.debug("iFormat: {}", iFormat);
		   				_log.debug("iFileName: {}", iFileName);
		   				_log.debug("dofid: {}", vDOFID);
		   				//Loop target formats and filenames
		   				for (String targetFormat : mapPhysicalIdToFormatAndFileName.get(phyId).keySet()) {
		   					List<String> filenames = mapPhysicalIdToFormatAndFileName.get(phyId).get(targetFormat);
		   					_log.debug("filenames: {}", filenames);
		   					for(String filename : filenames) {
		   						_log.debug("targetFormat: {}", targetFormat);
		   						_log.debug("filename: {}", filename);
		   						if((targetFormat.equalsIgnoreCase(iFormat)) && (filename.equalsIgnoreCase(iFileName))) {
		   							if((vDO.getDownloadable()) || (ignoreDownloadable)) {
		   								//Get dofid for a format and request a download ticket
		   								MyDownloadTicketpath = MyDownloadTicketpath.replace("DOF_ID", vDOFID);
		   								_log.debug("MyDownloadTicketpath after replacing DOF_ID: {}", MyDownloadTicketpath);
		   								
		   								//  Create request and execute
		   								String vUrl = vRootUrl + MyDownloadTicketpath;
		   								vUrl = _restServiceManager.getProxyUrl(vUrl);
		   								HttpGet get = _restServiceManager.createGetServiceRequest(vUrl);
		   								get.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
		   								JsonObject answer = _restServiceManager.JsonExecute(get);
		   								_log.debug("response: {}", answer);
		   								answerDT = answer;

		   								// The break leaves only the file name loop of the current
		   								// format. The remaining formats and streams are still
		   								// checked, and each further match sends another request.
		   								break;
		   							} else {
		   								_log.debug("{} is not downloadable ", iFileName);
		   								throw new AccessDeniedException(iFileName);
		   							}
		   						}
		   					}
		   				}
		   			}
		   		}
		   	}
	   }
	   
	   // ENODOCommon builds the display names from the requested formats and file names,
	   // independent of the ticket answer.
	   ENODOCommon doCommon = new ENODOCommon(_restServiceManager.getContext());
	   doCommon.setFileExtension(mapPhysicalIdToFormatAndFileName);
	   JsonArray displayFileNames = doCommon.generateDOFileName();
	   _log.debug("Display Name : {}", displayFileNames);
	   
      JsonObject output = DecodeDownloadTicketAnswer(answerDT, displayFileNames);
      _log.debug("output: {}", output);
      return output;
   }
   
   /**
    * Locates all derived outputs of the object given as iDOID, finds the stream with the given
    * derived output file id and requests its ticket. The first stream whose file id matches
    * decides the outcome: it returns the raw ticket answer, or throws when the stream's
    * downloadable flag or ENODOCommon.isDownloadable of its stream id is false. When no stream
    * matches, the result is null.
    */
   public JsonObject getDownloadTicket(String iDOID, String iDOFID) throws Exception
   {
       JsonObject answer = null;
       String vRootUrl = _restServiceManager.getServiceUrl("derivedformataccess");
       if ( vRootUrl.isEmpty())
       {
          _log.error("invalid (empty) URL");
          return null;
       }
       
       List<String> iRepPhysicalIds = new ArrayList<String>();
       List<String> iFormats = new ArrayList<String>();
       // iDOID is sent as the referenced object id of the locate call and later put in place of
       // DO_ID in the ticket path. The empty format list means no formats filter is sent.
       iRepPhysicalIds.add(iDOID);
       
       //Call locate to get a all DO
       Map<String, List<IENODOStream>> iAllDos = RunGetDO(iRepPhysicalIds, iFormats, false);
       
       if (iAllDos == null || iAllDos.isEmpty())
       {
           _log.error("Response from RunGetDO is empty or null");
           return null;
       }	   

       for (Map.Entry<String, List<IENODOStream>> eachDO : iAllDos.entrySet()) 
       {
           List<IENODOStream> listSpecificFormatStreamList = eachDO.getValue();

           for (IENODOStream stream : listSpecificFormatStreamList)
           {
              // equals is case-sensitive here, unlike the format and name matching in the other
              // overload.
              if (stream.getDOFID().equals(iDOFID))
              {
                 if (stream.getDownloadable() && ENODOCommon.isDownloadable(stream.getStreamId()))
                 {
                    //Request a ticket
                    String MyDownloadTicketpath = DownloadTicketpath.replace("DO_ID", iDOID);
                    MyDownloadTicketpath = MyDownloadTicketpath.replace("DOF_ID", iDOFID);
                    _log.debug("MyDownloadTicketpath after replacing DOF_ID: {}", MyDownloadTicketpath);

                    String vUrl = vRootUrl + MyDownloadTicketpath;
                    vUrl = _restServiceManager.getProxyUrl(vUrl);
                    HttpGet get = _restServiceManager.createGetServiceRequest(vUrl);
                    get.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());

                    JsonObject ticketAnswer = _restServiceManager.JsonExecute(get);
                    _log.debug("response: {}", ticketAnswer);
                    return ticketAnswer;
                 }
                 else
                 {
                    throw new Exception("Download can't be done because downloadable flag is false for requested format");
                 }
              }
           }
       }

       return answer;
   }
   
   /**
    * deleteDOs from input representations
    * @param iRepsList List of representations to analyze
    * @return
    * @throws Exception
    * 
    */
   public String deleteDOs(List<ENODOInputReps> iRepsList) throws Exception
   {
	   // Every entry must be non-null and have a format map, because its id and map are read
	   // without checks. If the locate call returns nothing, an Exception is thrown instead of
	   // returning null.
	   int vNbReps = iRepsList.size();
      _log.debug("Inside deleteDOs with {} Reps", vNbReps );
	   List<String> iRepPhysicalIds = new ArrayList<String>(vNbReps);
	   List<String> iFormats = new ArrayList<String>();
	   for (ENODOInputReps iInputRep : iRepsList)
	   {
		   _log.debug("inputReps: {}", iInputRep.toString());
		   String physicalId = iInputRep.getPhysicalId();
		   iRepPhysicalIds.add(physicalId);
		   // Retrieve formats from input rep
		   HashMap<String, List<String>> mapformatToFilename =iInputRep.getMapformatToFilename();
		   for (String iFormat : mapformatToFilename.keySet())
		   {
			   iFormats.add(iFormat);
		   } 
	   }
	   _log.debug("iRepPhysicalIds: {}", iRepPhysicalIds);
	   _log.debug("iFormats: {}", iFormats);
	   
	   // Locate the derived outputs of the inputs
	   Map<String, List<IENODOStream>> iAllDos = RunGetDO(iRepPhysicalIds, iFormats, false);
	   
	   if (iAllDos == null || iAllDos.isEmpty())
	   {
		   _log.error("Response from RunGetDO is empty or null");
		   throw new Exception( "AllDOs is empty or null ");
	   }
	   
	   _log.debug("deleteDOs : RunQueryOnDFA with {} representations", vNbReps );
	   String vRootUrl = _restServiceManager.getServiceUrl("derivedformataccess");
	   if (vRootUrl.isEmpty())
	   {
		   _log.error("invalid (empty) URL for DFA service");
		   return null;
	   }
	   JsonObject answer = null;
	   //Loop source physical ids from locate output
		for (String sPhyid : iAllDos.keySet()) {
			//Loop source physical ids from input
			_log.debug("String phyId: {}", sPhyid);
			for (ENODOInputReps iInputRep : iRepsList) {
				// For each located id, every input with that id (ignoring case) is processed. Each
				// stream whose format and name match a requested pair gets a DELETE request for
				// its derived output file.
				if (iInputRep.getPhysicalId().equalsIgnoreCase(sPhyid)) {
					
					//Loop its derived output object 
					List<IENODOStream> derivedOutputs = iAllDos.get(sPhyid);
					for(IENODOStream vDO : derivedOutputs) {
		   				_log.debug("doId: {}", vDO.getDOID());
		   				//Replace DO_ID by DOId 
		   				String Mydeletepath = deletepath.replace("DO_ID", vDO.getDOID());
		   				_log.debug("Mydeletepath: {}", Mydeletepath);
		   				//Get DO feature(format or DOF_Id) of this DO (each DO space)
		   				String vDOFID = vDO.getDOFID();
		   				String iFormat = vDO.getFormat();
		   				String iFileName = vDO.getName();
		   				_log.debug("iFormat: {}", iFormat);
		   				_log.debug("iFileName: {}", iFileName);
		   				//Loop target formats and filenames
		   				// Each iInputRep has map<format, filenames>
		   				HashMap<String, List<String>> mapformatToFilename =iInputRep.getMapformatToFilename();
		   				_log.debug("mapformatToFilename : {}", mapformatToFilename);
		   				for (String targetFormat : mapformatToFilename.keySet()){
		   					List<String> filenames = mapformatToFilename.get(targetFormat);
		   					_log.debug("fileNames : {}", filenames);
		   					for (String filename : filenames){
		   						_log.debug("targetFormat: {}", targetFormat);
		   						_log.debug("filename: {}", filename);
		   						if((targetFormat.equalsIgnoreCase(iFormat)) && (filename.equalsIgnoreCase(iFileName))) {
		   							Mydeletepath = Mydeletepath.replace("DOF_ID", vDOFID);
		   							_log.debug("Mydeletepath after replacing DOF_ID: {}", Mydeletepath);
			   
		   							String vUrl = vRootUrl + Mydeletepath;
		   							vUrl = _restServiceManager.getProxyUrl(vUrl);
		   							HttpDelete delete = _restServiceManager.createDeleteServiceRequest(vUrl);
		   							delete.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());

		   							// A failed answer is kept, so the check below reports it
		   							// whatever follows.
		   							JsonObject deleteAnswer = _restServiceManager.JsonExecute(delete);
		   							// For example, the answers ok, fail, ok leave the fail answer
		   							// stored. The third answer is not kept because the stored one
		   							// no longer passes getDFABodyAnswer.
		   							if (answer == null || getDFABodyAnswer(answer, null) != null)
		   							{
		   								answer = deleteAnswer;
		   							}
		   							break;
		   						}
		   					}	
		   				}
		   				
		   				
		   			}
				}
			}
		}	
	   _log.debug("DFAResponse : {}", answer);
	   
	   // With no deletion at all, answer is null and the method returns null. On success the raw
	   // DFA answer is returned as a string.
	   JsonObject jsonReader = getDFABodyAnswer(answer, null);
	   if ( (jsonReader == null) || (jsonReader.isEmpty()))
	   {
	       return null;
	   }
	   String output = jsonReader.toString();
	   _log.debug("output: {}", output);
	   return answer.toString();
   }

   
   /**
    * Send a getCheckinTicket query to DFA
    * @param iFileNb number of files to upload
    * @return
    */

   public JsonObject getUploadTicket(int iFileNb)
   {
	  _log.debug("enter getUploadTicket for {} files", iFileNb);
      // A count of zero or less is rejected before any request is built.
      if (iFileNb <= 0)
      {
         return null;
      }
       
      String vRootUrl = _restServiceManager.getServiceUrl("derivedformataccess");
      if (vRootUrl.isEmpty())
      {
         _log.error("invalid (empty) URL for DFA service");
         return null;
      }
      StringBuffer buffer = new StringBuffer(64);
      // Body example: 3 files give {"fileCount": 3}.
      buffer.append("{\"fileCount\": ").append(String.valueOf(iFileNb)).append("}");
      // Create URL
      String vUrl = vRootUrl + checkinTicketpath;
      vUrl = _restServiceManager.getProxyUrl(vUrl);
      _log.debug("DFA URL = {}", vUrl);
         
      HttpPost post = _restServiceManager.createPostServiceRequest(vUrl);
      post.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
      post.setEntity(new StringEntity(buffer.toString(), ContentType.APPLICATION_JSON));
      JsonObject answer = _restServiceManager.JsonExecute(post);
      
        
      _log.debug("DFAAnswer : {}",answer);  
      JsonObject response = DecodeUploadTicketAnswer(answer);
      _log.debug("response : {}",response);  
      return response;
   }
   
   
   /**
    * Analyze response for the UploadTicket query and return a Json Object containing ticketid ticketURL
    * @param iJSONAnswer Answer
    * @return Json Object containing upload ticket data http header for upload
    */ 
   private JsonObject DecodeUploadTicketAnswer(JsonObject iJSONAnswer)
   {
	   _log.debug("Inside DecodeUploadTicketAnswer");
	      // Requires a 2xx status and a data member. The result is the dataelements object of the
	      // single element, or null when that element has none.
	      JsonObject jsonReader = getDFABodyAnswer(iJSONAnswer, data);
	   
	      if (jsonReader == null) return null;
	      
	      JsonArray list = jsonReader.getJsonArray(data);
	     
	      int nbSize = list==null? -1 : list.size();
	      if (nbSize != 1)
	      {
	         // exactly one data element is expected
	         return null;
	      }
	      
	        JsonObject currentObject = list.getJsonObject(0);
	        return currentObject.getJsonObject("dataelements");
   }
   
   
   
   /**
    * Send a Upload Commit call to DFA
    * @param iJSONInput Commit request
    * @return Response message in JSON format
    */
   
   public JsonObject CommitUpload(DFACommitRequest iJSONInput) throws JsonProcessingException
   {
      
	  _log.debug("enter CommitUpload for xx files");
       
      String vRootUrl = _restServiceManager.getServiceUrl("derivedformataccess");
      if (vRootUrl.isEmpty())
      {
         _log.error("invalid (empty) URL for DFA service");
         return null;
      }
     
      // NON_NULL leaves the request's null fields out of the JSON body, so unset parts are not
      // sent to the service.
      String strPayload = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL).writeValueAsString(iJSONInput); // Object is converted to String 
      
      _log.debug("Payload String : {}",strPayload);
      // Create URL
      String vUrl = vRootUrl + commitcheckIntpath;
      vUrl = _restServiceManager.getProxyUrl(vUrl);
      _log.debug("DFA URL = {}", vUrl);
       
      HttpPost post = _restServiceManager.createPostServiceRequest(vUrl);
      post.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
      post.setEntity(new StringEntity(strPayload, ContentType.APPLICATION_JSON));
      JsonObject answer = _restServiceManager.JsonExecute(post);
      
        
      _log.debug("DFAAnswer : {}",answer);  
      JsonObject response = DecodeUploadCommitAnswer(answer);
      _log.debug("response : {}",response);  
      return response;
   }
   
   
   /**
    * Analyze response for upload commit query and extract responses
    * @param iJSONAnswer Answer
    * @return Response message in JSON format
    */ 
   private JsonObject DecodeUploadCommitAnswer(JsonObject iJSONAnswer)
   {
	   	 _log.debug("Inside DecodeUploadCommitAnswer");
	   	 // The answer is checked first under created, then under updated. The key that passes is
	   	 // reused to read the array, and any other key gives null.
	   	 String dataStatus = created;	  
	      JsonObject jsonReader = getDFABodyAnswer(iJSONAnswer, dataStatus);
	   
	      if (jsonReader == null)
	      {
	    	  dataStatus = updated;
	    	  jsonReader = getDFABodyAnswer(iJSONAnswer, dataStatus);
	      }
	      if (jsonReader == null)
	      {
	    	  return null;
	      }
	    	  

	      
	      JsonArray list = jsonReader.getJsonArray(dataStatus);
	     
	      int nbSize = list==null? -1 : list.size();
	      if ((list == null) || (nbSize < 1))
	      {
	         // at least one data status is expected
	         return null;
	      }
	      // Only the first element is returned, even when the array holds more.
	      JsonObject response = list.getJsonObject(0);
	      return  response;
   }   
   
   /**
    * Returns true only when the context has a tenant other than ONPREMISE (ignoring case), every
    * input has a non-empty format map whose chosen target passes checkSupportbyDFA, and a DFA URL
    * is registered. With an empty input list the per-input checks are skipped, so only the tenant
    * and the URL decide.
    */
   public boolean isForDFAService (Context iContext, List<ENODOInputReps> iRepsList) throws Exception{
	   _log.debug("Inside isForDFAService with {} inputs", iRepsList.size() );
	   
	   if(iContext == null){
		   _log.debug("null context !!??");
		   return false;
	   }
	   //check if this is not onpremise
       String vTenant = iContext.getTenant();
       if (vTenant == null || vTenant.isEmpty() || vTenant.equals("") || vTenant.equalsIgnoreCase("ONPREMISE"))            
       {
          _log.debug("Tenant not found ({}), not Cloud", vTenant);
          return false;
       }
       
       for (ENODOInputReps iInputreps : iRepsList){
		   String iSource = iInputreps.getSource();
    	   String itype = iInputreps.getType();
    	   
    	   HashMap<String, List<String>> mapformatToFilename =iInputreps.getMapformatToFilename();
    	   if (mapformatToFilename == null || mapformatToFilename.isEmpty() ){
    		   _log.info("File not present in 3DSpace");
    		   return false;
    	   }//Taking one the key of mapformatToFilename
		   String iTargetFormat = null;
    	    // For a map with one key this is that key. With more keys it depends on HashMap
    	    // iteration order, not insertion order.
    	    for (String targetFormat : mapformatToFilename.keySet()){
    	    	iTargetFormat = targetFormat;
    	    }
    	   // Only the last target format is checked
       
           String iCadOrigin = iInputreps.getCadOrigin();
           
          	if( false == (checkSupportbyDFA(itype, iSource, iTargetFormat, iCadOrigin)) ){
          		_log.debug("Source or target not supported by Conversion Admin");
          		return false;
          	}
       } 
       
      //check registered DFA URl
       String vRootUrl = _restServiceManager.getServiceUrl("derivedformataccess");
       if (vRootUrl == null || vRootUrl.isEmpty())
       {
          _log.debug("DFA URL not registered");
          return false;
       }
       //DFA check passed
       return true;
   }
   
   
   /**
    * Support depends on the CAD origin, all compared ignoring case: SOLIDWORKS needs SLDPRT to
    * ACIS, while CATIAV5 and 3DEXPERIENCE need CATPart to ACIS. Other origins and pairs give
    * false. cadOrigin must be non-null unless type is exactly Document. Example: type Part, origin
    * catiav5, source CATPART and target acis give true.
    */
   public static boolean checkSupportbyDFA(String type, String source, String target, String cadOrigin) throws Exception{
	   _log.debug("checkSupportbyDFA : type {}, cadOrigin = {}, source = {}, target = {}",type, cadOrigin, source, target);
	   
	   // Documents are always supported
	   if("Document".equals(type)){
		   return true;
	   }
	   else if(cadOrigin.equalsIgnoreCase("SOLIDWORKS")) {
		   if(source.equalsIgnoreCase("SLDPRT") && target.equalsIgnoreCase("ACIS"))
		    	  return true;
	   }else if(cadOrigin.equalsIgnoreCase("CATIAV5")){
		   if(source.equalsIgnoreCase("CATPart")  && target.equalsIgnoreCase("ACIS"))
		    	  return true;   
	   }else if(cadOrigin.equalsIgnoreCase("3DEXPERIENCE")){
		   _log.debug("Value of cadorigin - {} - for 3DEXP connector ",cadOrigin);
		   if(source.equalsIgnoreCase("CATPart")  && target.equalsIgnoreCase("ACIS")){
		    	  _log.debug("cadorigin - {} - for 3DEXP connector, with source - {} - and target - {} ",cadOrigin,source,target);
		    	  return true;  
		   }
	   }
	   
	   
	   return false;
   }
   
   

   
   /**
    * Compute the type of each source BO; the type is replaced by the
    * CBD interface name when the BO has one.
    * @param context 3DSpace Context
    * @param iRepPhysicalIds Physical Ids of the source BOs.
    * @return Map of type indexed by physical id
    */         
   private Map<String, String> ComputeInputBOAttributes(Context context, List<String> iRepPhysicalIds){
	   // One database call reads the physical id, type and three interface flags for all ids. An
	   // interface overrides the type in a fixed order: package wrap, then CBD board, then package
	   // footprint. An object with two of these interfaces gets the one that comes first.
	   int vNbReps = iRepPhysicalIds.size();
       Map<String, String> MapPhyIDToType = new HashMap<String, String>(vNbReps);
       try 
       {
    	   // We have to find out if this rep is part of a CBDBoard or PkgWrapper or PkgFootprint interface
    	   _log.debug("ComputeInputBOAttributes Start for Model Identifier (Source BO) {}", iRepPhysicalIds);
    	   StringList listObjectId = new StringList(vNbReps);
    	   listObjectId.addAll(iRepPhysicalIds);
    	   StringList slObjSelects = new StringList(8);
     
    	   slObjSelects.add("physicalid");
    	   slObjSelects.add("type");
    	   slObjSelects.add("interface[PLMPCBPackageWrap]");
    	   slObjSelects.add("interface[CBDBoard]");
    	   slObjSelects.add("interface[PLMPCBPackageFootprint]");

    	   BusinessObjectWithSelectList selectBusinessObjectData = BusinessObject.getSelectBusinessObjectData(context, listObjectId, slObjSelects,false);
    	   // The loop reads vNbReps elements, so it relies on the select list returning one
    	   // element per requested id.
    	   for (int i=0; i < vNbReps; i++)
    	   {
    		   BusinessObjectWithSelect element = (BusinessObjectWithSelect) selectBusinessObjectData.getElement(i);
    		   String type = element.getSelectData("type");
    		   String physicalId = element.getSelectData("physicalid");
    		   String isPkgWrapper = element.getSelectData("interface[PLMPCBPackageWrap]");
    		   String isCBDBoard = element.getSelectData("interface[CBDBoard]");
    		   String isPkgFootprint = element.getSelectData("interface[PLMPCBPackageFootprint]");
    		   if ("true".equalsIgnoreCase(isPkgWrapper))
    		   {
    			   type = "PLMPCBPackageWrap";
    		   }else if ("true".equalsIgnoreCase(isCBDBoard))
    		   {
    			   type = "CBDBoard";
    		   }else if ("true".equalsIgnoreCase(isPkgFootprint))
    		   {
    			   type = "PLMPCBPackageFootprint";
    		   }
    		   _log.debug ("PhysId={}, Type={}", physicalId, type);
    		   // Keyed by the physical id read back from the database, not by the input string.
    		   MapPhyIDToType.put(physicalId, type);
    	   }
       }
    catch(Exception e )
    {
       // After a failure the map holds only the entries added before it, possibly none. The locate
       // payload then lists fewer or no referenced objects.
       _log.error("ENODODFAAccess: ERROR => Exception in computeInputBOAttributes", e);
    }
       _log.debug("ComputeInputBOAttributes Exit With MapPhyIDToType {}", MapPhyIDToType);
    return MapPhyIDToType;
   }
   
   /**
    * Streams the file in 1024-byte blocks into an MD5 digest and returns it as lowercase hex. The
    * 16-byte digest always gives 32 characters, because each byte is formatted with %02x; for
    * example, byte -1 gives ff and byte 10 gives 0a.
    */
   private String createChecksum(String filetoCompute) throws Exception{
       byte[] buffer = new byte[1024];
       MessageDigest complete = MessageDigest.getInstance("MD5");
       int numRead;
 
       // try-with-resources closes the stream even if a read fails. A read returns -1 only at end
       // of file, and reads of 0 bytes add nothing.
       try (InputStream fis = new FileInputStream(filetoCompute)) {
           do {
               numRead = fis.read(buffer);
               if (numRead > 0) {
                   complete.update(buffer, 0, numRead);
               }
           } while (numRead != -1);
       }
       byte[] b = complete.digest();
       StringBuilder hexString = new StringBuilder(b.length *2);
       for (int i = 0; i < b.length; i++) {
           hexString.append(String.format("%02x", b[i]));
       }
       return hexString.toString();
}
   
    /**
     * Builds a commit request for one derived output file and one report file from the upload
     * data, posts it through CommitUpload and returns the referenced object id from the answer.
     * data must carry format, receipt, filename and checksum strings; corelationID and streamattrs
     * are optional.
     */
    public String dfaCommit(JsonObject data, List<Map<String, String>> lparams, List<Map<String, String>> lConvparams, String format, String sourceStamp,ReferencedObject refObj,FileInfo fileInfo, String psrepartid, List<String> psCoreid, String vPathToDFingerprintFile) throws Exception{
        _log.debug("dfaCommit starting");
        try{
        
              DFACommitRequest commitjson =  new DFACommitRequest();
        
              Map<String, String> mapStreamId = new HashMap<String, String>();
              mapStreamId.put("key", "streamId");
              // A streamId parameter whose value is the target format is appended to the caller's
              // lConvparams list. That same list becomes the conversion params, so the caller's
              // list is changed.
              mapStreamId.put("value", data.getString(FORMAT));
        
              lConvparams.add(mapStreamId);
        
              if(data.containsKey("streamattrs")){
              JsonArray atrList = data.getJsonArray("streamattrs");
              if(atrList.size()>0){
                     // Each stream attribute with name and val members becomes one more key/value
                     // parameter.
                     for(int attIndex = 0; attIndex < atrList.size() ; attIndex++){
                         Map<String, String> mapAttrs = new HashMap<String, String>(2);
                         JsonObject attribute = atrList.getJsonObject(attIndex);
                         mapAttrs.put("key", attribute.getString("name"));
                         mapAttrs.put("value", attribute.getString("val"));
                         lConvparams.add(mapAttrs);
                     }
              }
        
              }
        
              ConversionSpecifications cs =  new ConversionSpecifications();
              // Commit call psargs
              cs.setSourceFormatParams(lparams);
              cs.setConversionParams(lConvparams);
              cs.setAccess("public");
              // Example: format CATPart and target ACIS give the converter name CAA catpartTOACIS.
              cs.setConverterName("CAA " + format.toLowerCase() + "TO" + data.getString("format"));
              // Commit call sourceformat
              cs.setSourceFormat(format);
              // Commit call format i.e. Target Format name
              cs.setFormat(data.getString("format"));
              cs.setCs_id(cs.generatecsid());
        
              //Adding to pojo
              commitjson.setConversionSpecification(cs);
        
              //Receipts
              Receipt doFileReceipt =  new Receipt();
              // The receipt for the derived output file comes from the upload data and carries its
              // correlation id only when the data has one.
              doFileReceipt.setReceipt(data.getString("receipt"));
              doFileReceipt.setReceiptforFile("doFile");
              doFileReceipt.setServiceName("derivedformataccess");
              if(data.containsKey("corelationID")){
                     List<String> corelationIDs = new ArrayList<String>();
                     corelationIDs.add(data.getString("corelationID")); // As there is only one DO file and report.
                     doFileReceipt.setCorelationIDs(corelationIDs);
              }
              commitjson.addReceipt(doFileReceipt);

              //Receipts
              Receipt reportFileReceipt =  new Receipt();
              // The report file receipt uses the caller's receipt id and correlation ids.
              reportFileReceipt.setReceipt(psrepartid);
              reportFileReceipt.setCorelationIDs(psCoreid);
              reportFileReceipt.setReceiptforFile("reportFile");
              reportFileReceipt.setServiceName("derivedformataccess");
              commitjson.addReceipt(reportFileReceipt);
        
              TargetObject to =  new TargetObject();
              to.setConversionStatus("OK");
              to.setSourceRepCEStamp(sourceStamp);
              to.setReferencedObject(refObj);
              FileInfo doFileinfo =  new FileInfo();
              // doFileinfo is first set as the report file and then as the do file. Further down,
              // the report file is replaced by the caller's fileInfo.
              to.setReportFile(doFileinfo);
        
              if(data.containsKey("corelationID")){
                     doFileinfo.setCorelationID(data.getString("corelationID"));
              }
              doFileinfo.setFilename(data.getString("filename"));
              doFileinfo.setFiletype(data.getString("format"));
              doFileinfo.setMd5checksum(data.getString("checksum"));
              to.setDoFile(doFileinfo);
                     String checksum = createChecksum(vPathToDFingerprintFile); // This is always the checksum of vPathToDFingerprintFile.
                     
                     // The fingerprint file's MD5 is written into the caller's fileInfo, which
                     // then becomes the target object's report file.
                     fileInfo.setMd5checksum(checksum);
                     to.setReportFile(fileInfo);
                     SourceVersion sourceVersion =  new SourceVersion();
                     sourceVersion.setSourceCEStamp(sourceStamp);
                     to.setSourceVersion(sourceVersion);
              
                     commitjson.addDerivedoutputfiles(to);
              
                     // CommitUpload returns null for a failed or unrecognised answer. The id
                     // lookup then throws, and the catch below logs and rethrows that exception.
                     JsonObject commitoutput = CommitUpload(commitjson);
                     _log.debug("ID : {}",commitoutput.getJsonObject("referencedObject").getString("id"));
              
                     _log.debug("dfaCommit starting");
                     return commitoutput.getJsonObject("referencedObject").getString("id");
        }
        catch(Exception E){
        	// Every exception from building, hashing or committing is logged and rethrown
        	// unchanged to the caller.
        	_log.error("Exception in add DerivedOutput {}", E);
        	throw E;
        }
    }
  
   
	

}
