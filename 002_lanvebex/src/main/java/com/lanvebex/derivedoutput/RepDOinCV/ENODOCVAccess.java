package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.cv.query.expand.CVExpand;
import com.lanvebex.cv.query.expand.CVExpandGeneric;
import com.lanvebex.cv.query.multiexpand.CVMultiExpand;
import com.lanvebex.derivedoutput.dointerfaces.DownloadTicketData;
import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.derivedoutput.dointerfaces.IENODerivedOutputEntityManager;
import com.lanvebex.platform.model.CommonWebException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonReaderFactory;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Helper class that handles the CV query and the response based on 'Expand' API of the Indexing
 */

public class ENODOCVAccess {

	
	/**
	 * Class-wide logger; static, so every instance writes under the ENODOCVAccess category.
	 */
	private static final Logger _log = LoggerFactory.getLogger(ENODOCVAccess.class);
	
	/**
	 * Indicates whether the derived outputs of a node are synchronized. toString returns the
	 * label, which here always equals the constant name.
	 */
	public enum DOSTATUS {
		SYNC ("SYNC"),
		NOTSYNC("NOTSYNC"),
		JOBSUBMITTED("JOBSUBMITTED"),
		JOBRUNNING("JOBRUNNING"),
		JOBFAILED("JOBFAILED"),
		NA("NA"),
		INTERMEDIATE("INTERMEDIATE");
		
		public final String label;
		
		private DOSTATUS (String label) {
			this.label = label;
		}
		
		@Override
		public String toString() {
			return label;
		}
	};
	
	public static final String PHYSICAL_ID = "physicalid";
	public static final String DIRECT_ID = "did";
	public static final String DS6W_TYPE = "ds6w:type";
	public static final String DS6W_LABEL = "ds6w:label";
	public static final String DS6W_CAD_MASTER = "ds6w:cadMaster";
	private static final String FLATTENEDTAXONOMIES = "flattenedtaxonomies";
	private static final String STREAMDESCRIPTOR =  "bo.streamdescriptors";
	public static final String V_USAGE = "bo.PLMEntity.V_usage";
	public static final String FROM_PHID = "from.physicalid";
	public static final String TO_PHID = "to.physicalid";
	private static final String MANIFEST = "bo.DerivedOutputEntity.DerivedOutputStreamManifest";
	
	/**
	 * Kind of a selected node: REP for a representation, PART for a node whose taxonomy contains
	 * VPMReference, OTHER for anything else.
	 */
	public enum SELECTIONTYPE {
		REP,
		PART,
		OTHER
	}
	
	private Context _context;
	List<String> _select;
	private RepDerivedOutput _repAndDoHandler;
	
	// Stores the nature of each node in the first response of CV, the ones with the physical Id of the user selection.
	// For parts it's the physical id of the Ref
	private Map<String, SELECTIONTYPE>  _selectedNodesTypes;
	
	// list of all physical Id representations in this selection 
	private List<String> _repList;
	
	// <refId1 : vUsage of the VPMreference>
    private Map<String, String> _refIDVusageMap;
	
	/**
	 * Starts with five default bo selects. _selectedNodesTypes and _repList stay null until the
	 * first parse, so their getters return null before that.
	 */
	public ENODOCVAccess (Context context) {
		this._context = context;
		this._repAndDoHandler = new RepDerivedOutput();
		this._selectedNodesTypes = null ;
		this._select = new ArrayList<> ( 16);
		_select.add( PHYSICAL_ID);
		_select.add( DS6W_TYPE);
		_select.add( FLATTENEDTAXONOMIES);
		_select.add(STREAMDESCRIPTOR);
		_select.add(MANIFEST);
		_refIDVusageMap = new HashMap<>();
	}

	public Map<String, String> get_refIDVusageMap() {
		return _refIDVusageMap;
	}

	public void addSelect(String theSelect) {
		_select.add( theSelect);
	}
	
	/**
	 * Adds the three interface selects. Parsing turns a true value into refType, and when several
	 * are true the one parsed last wins.
	 */
	public void addSelectForSubType(){
		_select.add( "interface[PLMPCBPackageWrap]");
		_select.add( "interface[CBDBoard]");
		_select.add( "interface[PLMPCBPackageFootprint]");
	}
	
	public JsonArray getJsonBoAttributes() {	
		JsonArrayBuilder selectAttributesArray = Json.createArrayBuilder();
		
		for (String attr: _select) {
			selectAttributesArray.add( attr);
		}
		
		 return selectAttributesArray.build();
	}
	
	public JsonArray getJsonRelAttributes() {
		JsonArrayBuilder selectRelsArray = Json.createArrayBuilder();
		selectRelsArray.add( PHYSICAL_ID);
		selectRelsArray.add( FROM_PHID);
		selectRelsArray.add( TO_PHID);
		return selectRelsArray.build();
	}
	
	 
	 /**
	  * Delegates to the handler, which holds only what earlier parses registered.
	  */
	 public List<IENODOStream> getRepDOs(String theRefPhysicalId) {
		return _repAndDoHandler.getRepDOs( theRefPhysicalId );
	 }
	 
	 /**
	  * retrieve the DO for a given Rep and format
	  * @param theRepPhysicalId Rep Physical Id
	  * @param theFormat text format without extension and '.' to find the associated DO
	  * @return the matching DO, or null
	  */
	 public IENODOStream getRepDO(String theRepPhysicalId, String theFormat, Map<String, String> theDOMappingFormats) {
		 // Both branches return the handler's result, so a missing DO comes back as null.
		 IENODOStream result = 	 _repAndDoHandler.getRepDO( theRepPhysicalId, theFormat,theDOMappingFormats);
		 if (result != null) {
			 return result;
		 }
		 return null;		 
	 }

	 @Deprecated
	 public IENODOStream getRepDO(String theRepPhysicalId, String theFormat) {
		 return  getRepDO(theRepPhysicalId, theFormat,null );
	 }
	 /**
	  * Same pass-through as getRepDO: null when the handler finds nothing.
	  */
	 public IENODOStream getRepDOUnifiedFormat(String theRepPhysicalId, String theFormat) {
	       IENODOStream result =    _repAndDoHandler.getRepDOUnifiedFormat(theRepPhysicalId, theFormat);
	       if (result != null) {
	           return result;
	       }
	       return null;        
	    }
	 public List<RepWith1DO> getRepByType(String theMainType, String theSubType) {
		 return _repAndDoHandler.getRepByType(theMainType,  theSubType);
	 }
	 
	 public Map<String, SELECTIONTYPE>  getSelectionTypes() {
		 return _selectedNodesTypes;
	 }
	 // list of all physical Id representations in this selection 
	 public List<String>  getRepList() {
		 return _repList;
	 }
	 
	 
	 /**
	  *  expand the given Rep (or ref) physical Ids in the index and collect their representations and DOs
	  * @param thePhysicalIds list of Rep (or ref) physical Ids for which the related DO status is requested
	  * @return Map Ref physicalId -> Rep physicalId
	  */
	 public Map<String, String> retrieveAllDOsfromIndex( List<String> thePhysicalIds) {
		 // build a new "Expand" Query
		 int inMapSize = thePhysicalIds.size();
		 // An empty list returns an empty map at once and never calls the index.
		 _log.debug("getAllDOs : entering with {} (representation or reference) physical Ids", inMapSize);
		 if (inMapSize == 0) {
			 _log.info("called with empty list of selection Ids");
			 return new HashMap<>(2);
		 }

		 JsonObjectBuilder builder = Json.createObjectBuilder();
		 JsonArrayBuilder queryArray = Json.createArrayBuilder();
		 for (String physicalId: thePhysicalIds) {
			queryArray.add(physicalId);
		 }

		 // Every id is a root of a single expand query, so one round trip covers the whole
		 // selection.
		 builder.add("multi_root_physicalid",queryArray);

		 // Two iterations, sent as a string. The path parsing below reads the rep two entries
		 // before the DO and the part two entries before the rep.
		 builder.add("expand_iter", "2");

		 builder.add("select_bo", getJsonBoAttributes());
		 builder.add("select_rel", getJsonRelAttributes());
		 // A random UUID suffix gives every query its own label.
		 builder.add("label", "ExpandForDOStatus_"+UUID.randomUUID().toString());
		 JsonObject queryContent = null;
		 JsonObject expandResponse = null;
		 
		 // Any failure, including a CV error rethrown by callExpandWithQuery, is logged and turned
		 // into an empty map, so callers cannot tell a failure from an empty result.
		 try {
			queryContent = builder.build();
			expandResponse = callExpandWithQuery(queryContent,true);
			_log.debug("Expand response {}", expandResponse);
		} catch(Exception exp) {
			_log.error("Problem in CV query ", exp);
			return new HashMap<>(2);
		}

		return parseExpandResponseForDOStatus(thePhysicalIds, expandResponse);
	}

	 
	 /**
	  * singleExpand selects CVExpand; false selects CVMultiExpand. The response must be a JSON
	  * object, otherwise readObject throws.
	  */
	 public JsonObject callExpandWithQuery(JsonObject theQuery, boolean singleExpand) throws Exception {
		
  		try {
			// The query is sent as UTF-8 bytes of its JSON text.
			InputStream is = new ByteArrayInputStream( theQuery.toString().getBytes(StandardCharsets.UTF_8));
			// invoking the expand
			
			String queryResponse = "";
			
			if(singleExpand) {
				CVExpandGeneric expand = new CVExpand(_context);
				queryResponse = expand.runString(is);
			} else {
				CVExpandGeneric multiExpand = new CVMultiExpand(_context);
				queryResponse = multiExpand.runString(is);
			}
			
			JsonReaderFactory readerFactory = Json.createReaderFactory(null);
			JsonReader reader = readerFactory.createReader(new StringReader(queryResponse));
			JsonObject jobject = reader.readObject();
			reader.close();
			
			return jobject;
		} catch(Exception exp)	{
			_log.error("An issue occurred in the expand for the request message : \n" + theQuery.toString() + " with error :" + exp.getMessage(), exp);
			// The original exception is only logged. The rethrown one carries its message but not
			// its cause.
			throw new Exception("An issue occurred in the expand for the request message : \n" + theQuery.toString() + " with error :" + exp.getMessage() );
		}

	}
	 
	
	 /**
	  * parse the expand answer: register the representations and their DOs, record the type of the
	  * selected nodes, and link each selected Ref to its representations
	  * @param theSelectedPhysicalIds
	  * @param theInput
	  * @return Map Ref physicalId -> Rep physicalId, or null if the answer has no results
	  */
	public Map<String, String> parseExpandResponseForDOStatus(List<String> theSelectedPhysicalIds, JsonObject theInput) {
		
		// Stays null only on the early return. The normal result is indirectLinks_for_doc.
		Map<String, String> newAttributeOfTGTos = null;
		
		// Without "results", the method returns null, not an empty map, unlike the early returns
		// of retrieveAllDOsfromIndex.
		if (theInput.containsKey("results") == false) {
			_log.warn("CV answer is not in expected format :\n{} ", theInput.toString());
			return newAttributeOfTGTos ;
		}

		int selectionSize = theSelectedPhysicalIds.size();

		// Initialised only once, so repeated parses on the same instance add to the types and reps
		// collected earlier.
		if (_selectedNodesTypes == null) {
			_selectedNodesTypes = new HashMap<>( selectionSize);
		}

		if (_repList == null) {
			this._repList = new ArrayList<>(256);
		}

		List<String> docNodesList = new ArrayList<>();

		JsonArray linksAttrs = theInput.getJsonArray("results");

		Map<String, String> directLinks = new HashMap<>( selectionSize); // attachment : direct links (avoid multiplying parents for the same RefDoc)

		Map<String, String> childManifestLists = new HashMap<>( selectionSize);
		JsonArrayBuilder pathResults = Json.createArrayBuilder();
		// <did, selected node physical id>
		Map<Integer, String> selectedRepphysicalIds = new HashMap<>( selectionSize);;
		// <did, repId>
		Map<Integer, String> did_selectedRep_map = new HashMap<>();
		// <did, DOId>
		Map<Integer, String> did_DO_map = new HashMap<>();
		Map<String, String> indirectLinks_for_doc = new HashMap<>( selectionSize);

		// First pass: node and relation records are handled here, and "path" records are kept for
		// the second pass, which needs the did maps filled completely.
		for (int index = 0; index < linksAttrs.size(); index++) {

			JsonObject attributes = linksAttrs.getJsonObject(index);

			if (attributes.containsKey("path")) {
				_log.debug("catch a path in CV answer");
				pathResults.add(attributes);
				continue;

			}

			JsonArray attrList = attributes.getJsonArray("attributes");

			String typeAttr = "";
			String physicalIdAttr = "";
			String labelAttr = "";
			String flattenedTaxAttr = "";
			String refType = "";
			String manifest = "";
			String descriptors = "";
			String vPLMEntityusage = "";
			String dsmCadMaster = "";
			String toAttr = "";
            String fromAttr = "";
			// Stays 0 when no did attribute is present, so such entries share key 0 in the did
			// maps.
			Integer did = 0;
			
			if (attrList == null || attrList.isEmpty() ) {
				continue;
			}

			int nbAttr = attrList.size();
			_log.debug("nb attributes in the result expand response = {}", nbAttr);
			for (int j = 0; j < nbAttr; j++) {

				JsonObject corresponding = attrList.getJsonObject(j);
				String name = corresponding.getString("name");

				if (name.equals( PHYSICAL_ID)) {
					physicalIdAttr = corresponding.getString("value");
				} else if (name.equals( DIRECT_ID)) {
					// parseInt throws NumberFormatException on a non-numeric did, and nothing in
					// this method catches it.
					did = Integer.parseInt(corresponding.getString("value"));
				} else if (name.equals( DS6W_TYPE)) {
					typeAttr = corresponding.getString("value");
				} else if (name.equals( MANIFEST)) {
					manifest = corresponding.getString("value");
				} else if (name.equals( STREAMDESCRIPTOR)) {
					descriptors = corresponding.getString("value");
				}  else if (name.equals( TO_PHID)) {
					toAttr = corresponding.getString("value");
				}  else if (name.equals( FROM_PHID)) {
					fromAttr = corresponding.getString("value");
				}  else if (name.equals( DS6W_LABEL)) {
					labelAttr = corresponding.getString("value");
				}  else if (name.equals( DS6W_CAD_MASTER)) {
					dsmCadMaster = corresponding.getString("value");
				}  else if (name.equals( V_USAGE)) {
					vPLMEntityusage = corresponding.getString("value");
				} else if (name.equals( FLATTENEDTAXONOMIES)) {
					// Every taxonomy value gets a trailing comma, so the contains checks below
					// match substrings across all values.
					flattenedTaxAttr += corresponding.getString("value") + ",";
				}else if (name.equals( "interface[PLMPCBPackageWrap]")) {
					if (corresponding.getBoolean("value")) refType = "PLMPCBPackageWrap";
				}else if (name.equals( "interface[CBDBoard]")) {
					if (corresponding.getBoolean("value")) refType = "CBDBoard";
				}else if (name.equals( "interface[PLMPCBPackageFootprint]")) {
					if (corresponding.getBoolean("value")) refType =  "PLMPCBPackageFootprint";
				}
			}

			boolean isInSelection = theSelectedPhysicalIds.contains( physicalIdAttr);
			// A non-empty ds6w:type marks a node. Records without a type are treated as relations.
			if (!typeAttr.isEmpty()) {
				_log.debug("--- found : {} of type {}, subType {}",physicalIdAttr, typeAttr, refType);
				// this node is a Rep, a DO or a Ref, not a relation
				_log.debug("Kind Of : {}", flattenedTaxAttr);
				_log.debug("sCadMaster : {}", dsmCadMaster);

				// The check is a substring match, so any taxonomy whose name contains
				// VPMRepReference counts as a rep.
				if (flattenedTaxAttr.contains("VPMRepReference")) {
					this._repList.add(physicalIdAttr);
					// Drawings are recorded so that relations pointing to them, and path links to
					// them, are skipped.
					if(typeAttr.equalsIgnoreCase("Drawing")) {
					    docNodesList.add(physicalIdAttr);
					}
					    _repAndDoHandler.addRepAuthoringSteam(physicalIdAttr, descriptors, typeAttr, refType, labelAttr);
						if (isInSelection) {
							// add the Rep to the selection
							_selectedNodesTypes.put(physicalIdAttr, SELECTIONTYPE.REP);
							selectedRepphysicalIds.put(did, physicalIdAttr); 
						}
						did_selectedRep_map.put(did, physicalIdAttr);
				} else if (typeAttr.equalsIgnoreCase("DerivedOutputEntity")) {					
					childManifestLists.put(physicalIdAttr, manifest);
					did_DO_map.put(did, physicalIdAttr);

				} else {
					if (isInSelection) {
						selectedRepphysicalIds.put(did, physicalIdAttr); // also add the part to the selection
						// determine type
						if (flattenedTaxAttr.contains("VPMReference")) {
							_selectedNodesTypes.put(physicalIdAttr, SELECTIONTYPE.PART);
						} else {
							_selectedNodesTypes.put(physicalIdAttr, SELECTIONTYPE.OTHER);
						}
					}	
                    // Every node that is neither a rep nor a DO lands here, selected or not. Its
                    // usage is empty when the attribute was not selected.
                    _refIDVusageMap.put(physicalIdAttr, vPLMEntityusage);
                    _log.debug("--- refID  - {} with its vusage  - {}",physicalIdAttr,vPLMEntityusage);
				}
			} else {
				// relation between two nodes
				if(!fromAttr.isEmpty() && !toAttr.isEmpty() ){
				    // This only skips drawings seen earlier in the results. A relation listed
				    // before its drawing node is still recorded.
				    if(!docNodesList.contains(toAttr)) {
						// avoid relations for DocNode_Links   
						// add this link to the intermediate list of Links  
						if( SELECTIONTYPE.PART.equals( _selectedNodesTypes.get( fromAttr) ) && _repList.contains( toAttr)) {
							// also indirect links : refID -> RepID
							indirectLinks_for_doc.put(fromAttr, toAttr);
							_log.debug("--- adding relation between : REF {} and REP {}",fromAttr, toAttr);
						} else {
							// directLinks is filled but never read later in this method.
							directLinks.put(fromAttr, toAttr);
							_log.debug("--- adding relation between : REP {} and DO {}",fromAttr, toAttr);
						}
					}
				}
			}
		}

		
		int repListSize = _repList.size();
		_log.debug("I parsed {} Representations in CV answer" , repListSize);

		// Iterate over path attributes array

		JsonArray pathAttrList = pathResults.build();
		int pathAttrSize = pathAttrList.size();
		for (int i = 0; i < pathAttrSize; i++) {
			JsonObject dAttr = pathAttrList.getJsonObject(i);
			JsonArray dttrList = dAttr.getJsonArray("path");

			// For example, path [10, 11, 12, 13, 14] gives DO did 14, rep did 12 and part did 10.
			// Odd positions are taken to be relations.
			if (dttrList.size() > 0) {//ex : path : { 0:2669, 1:5782}
				_log.debug("path : {}", dttrList.toString());
				//select the computed DO path (dttrList.size-1)
				int Idx = dttrList.size() - 1;
				//get integer DID
				int pdId = dttrList.getInt(Idx);// did  DO
				int idx_dp =  Idx; //index of the DO path
				//if did DO belongs to the selected DO
				if (did_DO_map.containsKey(pdId)) {
					//get physicalID of the DO
					String prId = did_DO_map.get(pdId);	
					//get its childManifestLists 
					String childs = childManifestLists.get(prId);
					//index of selectedRep in the path
					int idx_rep = idx_dp - 2;
					// A path too short to reach a rep is logged as an error.
					if(idx_rep >= 0) {
						//get did Selected Rep path (dttrList.get(Idx-2):did Rep) 
						int pdId_s = dttrList.getInt(idx_rep);// did  Selected Rep
						//get selected Repphysical Id of DO
						String prId_s = did_selectedRep_map.get(pdId_s);
						if(prId_s != null) {
							// Registers the DO manifest on the rep. This happens even when no part
							// is found above the rep.
							_repAndDoHandler.addNewDO2(prId_s, childs);

							int idx_p =  idx_rep - 2; // index of the part
							if(idx_p >= 0) {
								//get did of the part (dttrList.get(Idx-4):did Part)
								int pdId_p = dttrList.getInt(idx_p);// did Part
								//get Selected Part repphysical Id of DO
								String prId_p = selectedRepphysicalIds.get(pdId_p);
								if(prId_p != null) {
									if (!docNodesList.contains(prId_s)){
									// Later entries overwrite earlier ones: a part keeps only one
									// rep, the last one linked.
									indirectLinks_for_doc.put(prId_p, prId_s);
									}
								} else {
									_log.error("path ending with DO, with parent Ref, but can't retrieve Ref physical id");
								}						
							} else {
								_log.info("no Part on top of rep");
							}
						} else {
							_log.error("path ending with DO, but can't retrieve Rep physical id");
						}
					} else {
						_log.error("path ending with DO, but can't associate to rep");
					}
					
				}



			}

		}

		return indirectLinks_for_doc;


	}
	
	public DownloadTicketData getDownloadTicket(List<IENODOStream> streamList) throws CommonWebException {
	    _log.debug(" getDownloadTicket - enter for ");
	    IENODerivedOutputEntityManager enoDOEMgr = ENODOFactory.CreateENODerivedOutputEntityManager();

	    try {
	        for (IENODOStream docOutStreamWS : streamList) {

	            // Any failure while adding streams is reported as 400, whatever its cause.
	            enoDOEMgr.addDOtoDownload(docOutStreamWS, false);
	        }
	    } catch (Exception ie) {
	        _log.error(" ERROR: Exception - Can not read JSON Input Stream ", ie);
	        throw new CommonWebException("400", "Can not read Input Stream");
	    }

	    try {
	        enoDOEMgr.getDerivedOutputTicket(_context);
	    } catch (Exception gte) {
	        _log.error(" ERROR: CommonWebException - Call to derived output entity API has failed ", gte);

	        throw new CommonWebException("500", "Call to derived output entity API has failed");
	    }

	    DownloadTicketData responseData;
	    try {
	        responseData = writeResponseDownloadTicket(enoDOEMgr);
	    } catch (Exception e) {
	        _log.error("ERROR: Failed to encode ticket URL ", e);
	        throw new CommonWebException("500", "Failed to encode ticket URL");
	    }
	    _log.debug(" getDownloadTicket - exit");

	    return responseData;
	}
	
	
	/**
	 * Any of the three values being null gives a 500. Through the caller's catch it becomes the
	 * "Failed to encode ticket URL" error.
	 */
	private static DownloadTicketData writeResponseDownloadTicket(IENODerivedOutputEntityManager mgr) throws Exception {
	    _log.debug(" WriteResponseDownloadTicket - enter");

	    DownloadTicketData ticketData = null;

	    String dwnTicket = mgr.getDownloadTicket();
	    String fcsURL = mgr.getFcsURL();
	    List<String> fileNames = mgr.getDownloadFileNames();

	    if (dwnTicket != null && fcsURL != null && fileNames != null) {
	        ticketData = new DownloadTicketData(dwnTicket, fcsURL, fileNames);
	    } else {
	        throw new CommonWebException("500", "Failed to get Download ticket");
	    }
	    return ticketData;
	}
}
