package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.cv.query.expandV2.CVExpandV2;
import com.lanvebex.derivedoutput.docommonservices.ENODOWebServiceConstants;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	class implementing queries from JAVA to CV engine : selection data.
 */
public class ENODOCVAccess2 extends ENODOWebServiceConstants {

	private static final Logger _log = LoggerFactory.getLogger(com.lanvebex.derivedoutput.RepDOinCV.ENODOCVAccess2.class);

	public enum SELECTIONTYPE {
		UNKNOWNREP,
		REP3D,
		DRAWING,
		PART,
		DOCUMENT,
		OTHER,
		REP
	}

	public ENODOCVAccess2(Context iContext){
		_context = iContext;
		_repAndDoHandler = new RepDerivedOutput();
	}

	public Context getContext() {
		return _context;
	}

	/**
	 * get subset of references of selectedNodes matching type
	 *
	 * @param iType
	 *            type to filterOut
	 * @return list of physicalId selected Nodes matching type
	 */
	public List<String> getResultByType(SELECTIONTYPE iType) {
		// The list is sized for the whole selection, since every node could match.
		int iSize = _selectedNodesTypes.size();
		List<String> l = new ArrayList<String>(iSize);
		// REP is a grouping value: it returns every drawing, 3D rep and unknown rep, and none of
		// the entries stored as REP itself.
		if (iType.equals(SELECTIONTYPE.REP)){
			for (Map.Entry<String, SELECTIONTYPE> entry : _selectedNodesTypes.entrySet()) {
				if ((entry.getValue().equals(SELECTIONTYPE.REP3D)) ||
						(entry.getValue().equals(SELECTIONTYPE.DRAWING)) ||
						(entry.getValue().equals(SELECTIONTYPE.UNKNOWNREP))) {
					l.add(entry.getKey());
				}
			}
		} else {
			for (Map.Entry<String, SELECTIONTYPE> entry : _selectedNodesTypes.entrySet()) {
				if (entry.getValue().equals(iType)) {
					l.add(entry.getKey());
				}
			}
		}
		return l;
	}

	public boolean isADrawing(final String iPhysicalId) {
		return SELECTIONTYPE.DRAWING.equals(_selectedNodesTypes.get(iPhysicalId));
	}

	public List<RepWith1DO> getRepByType(final String iPhysicalId, final String iOf) {
		return _repAndDoHandler.getRepByType(iPhysicalId, iOf);
	}


	/**
	 * Build and return a Map of V_Usage 3DPart references and their infos, for all references found during Expand
	 * i.e. a SubSet of allReferences map.
	 *
	 * @return a Map of <String ,Map> ; key are Physicals Ids, value are the reference infos.
	 */
	public Map<String, Map<String, String>> get3DParts() {
		// Before any parse there are no references, and an empty map is returned instead of null.
		if (allReferences == null) {
			return new HashMap<String, Map<String, String>>(1);
		}
		Map<String, Map<String, String>> vUsage3Dparts = new HashMap<String, Map<String, String>>(allReferences.size());

		for (Map.Entry<String, Map<String, String>> ref3Dpart : allReferences.entrySet()) {
			Map<String, String> m = ref3Dpart.getValue();
			String v_usage = m.get(V_USAGE);
			// V_usage is compared without regard to case; references without a V_usage are
			// skipped.
			if ("3DPart".equalsIgnoreCase(v_usage)) {
				vUsage3Dparts.put(ref3Dpart.getKey(), m);
			}
		}
		return vUsage3Dparts;
	}

	public Map<String, Map<String, String>> getallReferences() {
		return allReferences;
	}


	/**
	 * An id that was never parsed has no type and is not a rep.
	 */
	public boolean IsARep(final String iPhysicalId) {
		SELECTIONTYPE type = _selectedNodesTypes.get(iPhysicalId);
		if (SELECTIONTYPE.UNKNOWNREP.equals(type) || SELECTIONTYPE.REP3D.equals(type) ||
				SELECTIONTYPE.DRAWING.equals(type)) {
			return true;
		}
		return false;
	}


	public SELECTIONTYPE getSelectionType(final String iId) {
		return _selectedNodesTypes.get(iId);
	}

	/**
	 * Build and return a Map of references and their own V_Usage attr, for all references found during Expand
	 *
	 * @return a Map of <String ,String> ; keys are Physicals Ids, value are V_usage attribute.
	 */
	public Map<String, String> get_refIDVusageMap() {
		// This relies on a parse having already filled allReferences.
		Map<String, String> refIDVusageMap = new HashMap<String, String>(allReferences.size());
		for (Map.Entry<String, Map<String, String>> ref : allReferences.entrySet()) {
			Map<String, String> m = ref.getValue();
			refIDVusageMap.put(ref.getKey(), m.get(V_USAGE));
		}
		return refIDVusageMap;
	}


	private JsonObject buildfullPayload(List<String> iPhysycalids, JsonArray iJSonfilters, List<String> iAttrToselect,  List<String> iRelAttrToSelect) {
		// 1st build a small query payload
		// uql is used to limit the scope of returned object and relations
		final String relUQL = "(NOT(flattenedtaxonomies:\"reltypes/XCADBaseDependency\"))";
		final String objUQL = "[ds6w:globalType]:\"ds6w:Document\" OR [ds6w:globalType]:\"ds6w:Part\" OR [ds6w:type]:\"DerivedOutputEntity\"";
		JsonArrayBuilder expands = buildExpnPayload(iPhysycalids, iJSonfilters, relUQL, objUQL);

		JsonObjectBuilder batch = Json.createObjectBuilder();
		batch.add("expands", expands);

		JsonObjectBuilder cv2Payload = Json.createObjectBuilder();
		cv2Payload.add("batch", batch.build());

		// Objects and relations come back as one flat list in "entity_relation_occurrence" format,
		// which is the list that parseExpandResponseForDOStatus walks.
		JsonObject outputPayload = buildOutputPayload( iAttrToselect, iRelAttrToSelect, "entity_relation_occurrence");
		cv2Payload.add("outputs", outputPayload);
		return cv2Payload.build();
	}

	private JsonObjectBuilder InitExpandPayload(int iExpandDepth, boolean iPath, List<String> iBotype, List<String> iRelType) {
		JsonObjectBuilder expnInit = Json.createObjectBuilder();
		expnInit.add(EXPAND_DEPTH_KEY, iExpandDepth);
		expnInit.add(WITH_PATH_KEY, iPath);

		// A null or empty type list leaves the filter key out altogether instead of sending an
		// empty array.
		if ((iBotype != null) && !iBotype.isEmpty()) {
			JsonArrayBuilder bojsonarray = Json.createArrayBuilder();
			for (String type : iBotype) {
				bojsonarray.add(type);
			}
			expnInit.add(BO_TYPE_FILTER_KEY, bojsonarray);
		}
		if ((iRelType != null) && !iRelType.isEmpty()) {
			JsonArrayBuilder relisonarray = Json.createArrayBuilder();
			for (String type : iRelType) {
				relisonarray.add(type);
			}
			expnInit.add(REL_TYPE_FILTER_KEY, relisonarray);
		}
		return expnInit;
	}

	private JsonArrayBuilder buildExpnPayload(List<String> iPhysycalids, JsonArray iJSonfilters, String iRelUQL,
			String iObjUQL) {

		int nFilters = iPhysycalids.size();
		_log.debug(" buildExpnPayload - enteringwith{} Ids", nFilters);
		JsonArrayBuilder expands = Json.createArrayBuilder();
		for (int index = 0; index < nFilters; index++) {
			JsonObjectBuilder jsonEntry = Json.createObjectBuilder();
			JsonObject jsonFilterobj = null;
			if (iJSonfilters != null) {
				// Filters are taken by position, so the filter array must have at least as many
				// entries as there are ids, and entry n applies to id n.
				jsonFilterobj = iJSonfilters.getJsonObject(index);
			}
			// A missing or empty filter is replaced by {"all":1}, so every root is always sent
			// with a filter.
			if ((jsonFilterobj == null) || jsonFilterobj.isEmpty()) {
				jsonFilterobj = null;
				JsonObject filter = Json.createObjectBuilder().add("all", 1).build();
				jsonEntry.add(FILTER, filter);
			} else {
				jsonEntry.add(FILTER, jsonFilterobj);
			}

			// Both conditions are always added together; buildfullPayload always passes non-null
			// UQL strings.
			if (null != iRelUQL || null != iObjUQL) {
				JsonObjectBuilder graphBuilder = Json.createObjectBuilder();

				JsonObjectBuilder relUql = Json.createObjectBuilder();
				relUql.add(UQL, iRelUQL);
				JsonObjectBuilder obUQL = Json.createObjectBuilder();
				obUQL.add(UQL, iObjUQL);

				graphBuilder.add("descending_condition_relation", relUql);
				graphBuilder.add("descending_condition_object", obUQL);

				jsonEntry.add("graph", graphBuilder);
			}

			// The label carries the root physical id so that each expand in the batch has a
			// distinct label.
			jsonEntry.add("label", "Label_ENODOCVAccess2_" + iPhysycalids.get(index));
			JsonObjectBuilder rootObject = Json.createObjectBuilder();
			rootObject.add("physical_id", iPhysycalids.get(index));
			jsonEntry.add(ROOT, rootObject);

			expands.add(jsonEntry);
		}
		return expands;
	}

	private static JsonObject buildOutputPayload(List<String> iAttrToselect,  List<String> iRelAttrToSelect, final String iFormat) {
		_log.debug("entering buildOutputPayload");
		JsonObjectBuilder rtnObjectBuilder = Json.createObjectBuilder();

		// Null or empty select lists leave the key out, and a null format is not sent.
		if ((null != iAttrToselect) && !iAttrToselect.isEmpty()) {
			JsonArrayBuilder selectobj = Json.createArrayBuilder();
			for (String attr : iAttrToselect) {
				selectobj.add(attr);
			}
			rtnObjectBuilder.add(key_select_object, selectobj);
		}
		if ((null != iRelAttrToSelect) && !iRelAttrToSelect.isEmpty()) {
			JsonArrayBuilder selectrel = Json.createArrayBuilder();
			for (String attr : iRelAttrToSelect) {
				selectrel.add(attr);
			}
			rtnObjectBuilder.add(key_select_relation, selectrel);
		}
		if (null != iFormat) {
			rtnObjectBuilder.add(key_format, iFormat);
		}

		return rtnObjectBuilder.build();
	}

	private JsonObject expand(String iExpandPayLoad) throws Exception {
		_log.debug("entering in expand");
		Instant startTime = Instant.now();
		String returnString = null;
		JsonObject rtnObject = null;
		try {
			CVExpandV2 parser = new CVExpandV2(_context);
			returnString = parser.runString(new ByteArrayInputStream(iExpandPayLoad.getBytes()));
		} catch (Exception e) {
			_log.error("exception in expandV2", e);
			// A failure inside the expand runner is logged and rethrown, as an unparsable or
			// error-carrying answer is.
			throw e;
		}
		// allow the reader to handle strings as long as the whole response
		Map<String, Object> config = new HashMap<>();
		// The reader's maximum string length is raised to the full response length, so no single
		// value in the answer can be longer than the limit and be rejected while parsing.
		config.put("org.apache.johnzon.max-string-length", returnString.length());
		JsonReaderFactory factory = Json.createReaderFactory(config);
		// Put the response into JsonObject
		try (JsonReader jsonReader = factory.createReader(new StringReader(returnString))) {
			rtnObject = jsonReader.readObject();
			_log.debug("Expand Result v2 {}", rtnObject);
			// A response without "infos" or with an "errors" array is turned into an exception, so
			// callers see a failure even when results are present; "warnings" are only logged.
			checkErrorResponseJObj(rtnObject);
		} catch (Exception e) {
			_log.error("string returned by expandV2 is not a Json object ???", e);
			_log.error(returnString);
			throw e;
		}
		// Timing is logged only for successful calls; both failure paths leave the method before
		// this point.
		Duration elapsed = Duration.between(startTime, Instant.now());
		long millis = elapsed.toMillis();

		_log.info("CV2 Expand Elapsed Time : {} millisecs", millis);

		return rtnObject;
	}

	private static final String key_format = "format";
	private static final String key_select_object = "select_object";
	private static final String key_select_relation = "select_relation";
	private static final String key_infos= "infos";
	private static final String key_results= "results";
	private static final String key_errors= "errors";
	private static final String key_warnings = "warnings";
	private static final String key_filter = "filter";

	private static final String BO_TYPE_FILTER_KEY = "type_filter_bo";
	private static final String REL_TYPE_FILTER_KEY = "type_filter_rel";
	private static final String UQL = "uql";
	private static final String WITH_PATH_KEY = "withPath";
	private static final String EXPAND_DEPTH_KEY = "expandDepth";

	public static final String ROOT = "root";
	public static final String FILTER = "filter";
	public static final String RESOURCEID = "resourceid";
	public static final String STREAMDESCRIPTOR = "bo.streamdescriptors";
	public static final String V_USAGE = "bo.PLMEntity.V_usage";
	public static final String FROM_PHID = "from.physicalid";
	public static final String TO_PHID = "to.physicalid";
	public static final String MANIFEST = "bo.DerivedOutputEntity.DerivedOutputStreamManifest";

	// the fields we want CV to select in the answer
	private static List<String> default_SelectRel = Arrays.asList("physicalid", "type");
	// attributes selected on objects
	private static List<String> default_SelectBoAttrs = Arrays.asList("physicalid", "ds6w:type", "flattenedtaxonomies", "bo.streamdescriptors", "bo.DerivedOutputEntity.DerivedOutputStreamManifest", "bo.PLMEntity.V_usage", "ds6w:label", "ds6w:cadMaster");
	
	
	// attributes selected when only the assembly scope is needed (no streams)
	private static List<String> SelectBoAttrsOnlyAssy = Arrays.asList("physicalid", "ds6w:type", "flattenedtaxonomies", "bo.PLMEntity.V_usage", "ds6w:label", "ds6w:cadMaster");
	private static String[] STREAM_ATTRS = { STREAMDESCRIPTOR, MANIFEST };
	private static String[] SELECTSUBTYPES = { "interface[PLMPCBPackageWrap]", "interface[CBDBoard]", "interface[PLMPCBPackageFootprint]" };


	private Context _context;
	// links representations to their derived outputs
	private RepDerivedOutput _repAndDoHandler;
	private Map<String,SELECTIONTYPE> _selectedNodesTypes;
	private Map<String, Map<String, String>> allReferences;

	private static void checkErrorResponseJObj(JsonObject iObject) throws Exception {

		JsonObject infos = iObject.getJsonObject(key_infos);
		if (null == infos) {
			_log.error("no 'infos' in expandV2 answer ??");
			throw new Exception("no 'infos' in expand answer ??");
		}
		for(Map.Entry<String, JsonValue> en : infos.entrySet()) {
			_log.debug("infos {}:{}", en.getKey(), en.getValue());
		}

		JsonArray errors = iObject.getJsonArray(key_errors);
		if (null != errors) {
			_log.warn("errors: {}", errors);
			throw new Exception(errors.toString());
		}
		JsonArray warnings = iObject.getJsonArray(key_warnings);
		if (null != warnings) {
			_log.warn("warnings: {}", warnings);
		}
	}

	public List<IENODOStream> getRepDOs(String iRepRef) {
		return _repAndDoHandler.getRepDOs(iRepRef);
	}

	public IENODOStream getRepDO(String rep_ID, final String iDO_ID, final Map<String,String> options) {

		// A null from the handler is passed through as null.
		IENODOStream stream = _repAndDoHandler.getRepDO(rep_ID,iDO_ID,options);
		if (stream != null)
			return stream;
		return null;
	}

	public IENODOStream getRepDOUnifiedFormat(String rep_ID, final String iDO_ID) {

		IENODOStream stream = _repAndDoHandler.getRepDOUnifiedFormat(rep_ID,iDO_ID);
		if (stream != null)
			return stream;
		return null;
	}

	/**
	 * get a Map of rep Ids from references ids.
	 *
	 * @param iPhysycalids an Array of BO physicalIds
	 * @return null if error occurs calling the service
	 * @return a Map of rep Ids for each references Id. A reference not linked to a Rep has no entry. Note if a reference is linked to many Reps ; only last one will be returned.
	 */
	public Map<String, String> getRepFromRef(List<String> iPhysycalids) {

		_log.debug("getRepFromRef Start - iPhysicalID = {}", iPhysycalids);

		Map<String, String> refRepMap = null;
		try {
			List<String> Botype = Arrays.asList("VPMReference", "VPMRepReference");
			List<String> Reltype = Arrays.asList("VPMRepInstance");
			JsonObjectBuilder builder = InitExpandPayload(1, false, Botype, Reltype);
			_log.debug("InitExpandPayload returns {}", builder);
			// The type filter applies to each root; the usual attributes are selected in the output.
			JsonObject filter = builder.build();
			JsonArrayBuilder filters = Json.createArrayBuilder();
			for (String physicalid : iPhysycalids) {
				filters.add(filter);
			}
			String fullPayload = buildfullPayload(iPhysycalids, filters.build(), default_SelectBoAttrs, default_SelectRel).toString();
			_log.debug("buildfullPayload returns {}", fullPayload);
			JsonObject body = expand(fullPayload);

			// process the response from expand()
			_log.debug("expandV2 returns {}", body);
			refRepMap = parseExpandResponseForDOStatus(iPhysycalids, body);
		} catch (Exception e) {
			_log.error("Exception in getRepFromRef", e);
			// On any failure this returns null, unlike the other query methods, which return an
			// empty map.
			return refRepMap;
		}

		_log.debug("getRepFromRef End - Ref-Rep map = {}", refRepMap);

		return refRepMap;
	}

	public Map<String, String> retrieveAllDOsfromIndex(List<String> iPhysycalids) {

		int nFilters = iPhysycalids.size();
		_log.debug("getAllDOs : entering with {} (representation or reference) physical Ids",nFilters);
		// An empty id list returns at once without calling CV.
		if(nFilters == 0){
			_log.info("called with empty list of selection Ids");
			return new HashMap<String,String>(2);
		}

		Map<String, String> refRepMap = null;
		try {

			String fullPayload = buildfullPayload(iPhysycalids, null, default_SelectBoAttrs, default_SelectRel).toString();
			_log.debug("buildfullPayload returns {}", fullPayload);
			JsonObject body = expand(fullPayload);

			// process the response from expand()
			_log.debug("expandV2 returns {}", body);
			refRepMap = parseExpandResponseForDOStatus(iPhysycalids, body);
		} catch (Exception e) {
			_log.error("Problem in CV query ", e);
			// Any failure in the call or the parse is logged and gives an empty map, so callers
			// cannot tell a failure from an empty answer.
			return new HashMap<String,String>(2);
		}

		_log.debug("retrieveAllDOsfromIndex End - Ref-Rep map = {}", refRepMap);

		return refRepMap;
	}
	/**
	 * launch expandV2 on the given ids and return the CV answer
	 *
	 * @param iPhysycalids : an Array of BO physicalIds
	 * @param iJSonfilters : JSON objects in a JSON array, one per Physicalid
	 * @throws
	 *           Exception when call to expandV2 fails.
	 */
	@Deprecated public JsonObject expandAndCreateJobwithCVExpandV2(List<String> iPhysycalids, JsonArray iJSonfilters) throws Exception {
		_log.debug("expandAndCreateJobwithCVExpandV2 Start - iPhysicalID = {}", iPhysycalids);
		JsonObject body;
		try {

			String fullPayload = buildfullPayload(iPhysycalids, iJSonfilters, default_SelectBoAttrs, default_SelectRel).toString();
			_log.debug("buildfullPayload returns {}", fullPayload);
			body = expand(fullPayload);
			// process the response from expand()
			_log.debug("expandV2 returns {}", body);

			// The parse runs for its side effects on the reference, type and derived output data;
			// its returned map is discarded and the raw answer is returned instead.
			parseExpandResponseForDOStatus(iPhysycalids, body);

		} catch (Exception e) {
			_log.error("Exception in expandAndCreateJobwithCVExpandV2", e);
			// Unlike the other query methods, this one passes the exception on to the caller.
			throw e;
		}

		return body;
	}

	/**
	 * launch expandV2 to get Rep Reference or Rep Instance and then deduce Do status
	 *
	 * @param iPhysycalids : an Array of BO physicalIds
	 * @param iJSonfilters : an JSon Array of filters for expand
	 * @param iSelectALLattrs : true to also select stream attributes
	 * @return an empty map if a problem occurs during CV call,
	 * @return map of Rep Id and their reference
	 */
	public Map<String, String> subAssemblyScope(List<String> iPhysycalids, JsonArray iJSonfilters, boolean iSelectALLattrs) {

		_log.debug("subAssemblyScope Start - iPhysicalID = {}", iPhysycalids);

		Map<String, String> refRepMap = null;
		try {
			 // With iSelectALLattrs false, the stream descriptor and manifest are not selected, so
			 // no derived output data is built from this answer.
			 String fullPayload = iSelectALLattrs ? buildfullPayload(iPhysycalids, iJSonfilters, default_SelectBoAttrs, default_SelectRel).toString(): buildfullPayload(iPhysycalids, iJSonfilters, SelectBoAttrsOnlyAssy, default_SelectRel).toString();
			_log.debug("CV expand V2 fullPayload {}", fullPayload);
			
			JsonObject body = expand(fullPayload);

			// process the response from expand()
			_log.debug("CV expand V2 return {}", body);
			refRepMap = parseExpandResponseForDOStatus(iPhysycalids, body);
		} catch (Exception e) {
			_log.error("Exception in getRepFromRef", e);
			return new HashMap<String,String>(2);
		}
		_log.debug("subAssemblyScope End - Ref-Rep map = {}", refRepMap);
		return refRepMap;
	}
	
	/**
	 * By default the stream attributes are selected.
	 */
	public Map<String, String> subAssemblyScope(List<String> iPhysycalids, JsonArray iJSonfilters) {
	 return subAssemblyScope(iPhysycalids,iJSonfilters,true);
	 }

	/**
	 * parse CV answer , retrieving usefull data and building other data set
	 *
	 *
	 * @param rteJObj
	 *            : CV answer
	 * @return map of reference ids to their rep ids found in the answer
	 * @return an empty map if answer is not in expected format
	 */
	public Map<String, String> parseExpandResponseForDOStatus(List<String> ids, JsonObject rteJObj) {
		_log.debug("entering parseExpandResponseForDOStatus");
		Map<String, String> RepRef = new HashMap<String, String>(0);
		// An answer missing "results" or "infos" gives an empty map and leaves allReferences and
		// the selection types exactly as a previous parse left them.
		if (!rteJObj.containsKey(key_results) || !rteJObj.containsKey(key_infos)) {
			_log.warn("CV answer is not in expected format :\n{} ", rteJObj);
			return RepRef;
		}
		JsonArray results = rteJObj.getJsonArray(key_results);
		final int size = results.size();
		// mapping between reference id and Rep id
		RepRef = new HashMap<String, String>(size / 3);
		// allReferences is replaced on every parse, so only the last expand's references are kept.
		allReferences = new HashMap<String, Map<String, String>>(size / 3);
		JsonArrayBuilder nonitems = Json.createArrayBuilder();
		Map<String, String> DOs = new HashMap<String, String>(size / 3);
		// The selection type map is created only once, so entries from earlier parses stay and are
		// overwritten by id when seen again.
		if (_selectedNodesTypes == null) {
			_selectedNodesTypes = new HashMap<String, SELECTIONTYPE>(size / 3);
		}

		for (int idx = 0; idx < size; idx++) {
			JsonObject SpecificInfosObject = results.getJsonObject(idx);
			String repId = "", v_usage="", cadmaster="";
			String RefTaxonomies = "", docType = "";
			// ref
			String repType = "", rep_name = "";

			if (SpecificInfosObject.containsKey(RESOURCEID))
				repId = SpecificInfosObject.getString(RESOURCEID);

			// to detect the input nodes
			if (SpecificInfosObject.containsKey("ds6w:type"))
				repType = SpecificInfosObject.getString("ds6w:type");
			if (SpecificInfosObject.containsKey(V_USAGE))
				v_usage = SpecificInfosObject.getString(V_USAGE);
			if (SpecificInfosObject.containsKey("ds6w:cadMaster"))
				cadmaster = SpecificInfosObject.getString("ds6w:cadMaster");
			if (SpecificInfosObject.containsKey("ds6w:label"))
				rep_name = SpecificInfosObject.getString("ds6w:label");

			// Object rows are recognised by a non-empty "ds6w:type"; rows without it are treated
			// as relations or path entries below.
			if ((repType != null) && !repType.isEmpty())	{
				if (SpecificInfosObject.containsKey("flattenedtaxonomies"))
					RefTaxonomies = SpecificInfosObject.getString("flattenedtaxonomies");
				// The taxonomy string is tested by substring, so the order of these branches
				// decides the type when several names appear in it.
				if (RefTaxonomies.contains("VPMReference") )	{
					// trying to get the real type, not the base ones : PLMPCBPackageWrap, CBDBoard or PLMPCBPackageFootprint
					if (RefTaxonomies.contains("PLMPCBPackageWrap")){
						docType = "PLMPCBPackageWrap";
					} else if(RefTaxonomies.contains("CBDBoard")){
						docType = "CBDBoard";
					} else if(RefTaxonomies.contains("PLMPCBPackageFootprint")){
						docType = "PLMPCBPackageFootprint";
					}
						// it's a reference
						final Map<String, String> refInfos = new HashMap<String, String>(8);
						refInfos.put("flattenedtaxonomies", RefTaxonomies);
						refInfos.put(V_USAGE, v_usage);
						refInfos.put("id", repId);
						refInfos.put("ds6w:cadMaster", cadmaster);
						refInfos.put("type", repType);
						if(!docType.isEmpty())refInfos.put("subType",docType);
						if(!rep_name.isEmpty())refInfos.put("ds6w:label", rep_name);
						if(!cadmaster.isEmpty())refInfos.put("ds6w:cadMaster", cadmaster);
						
						allReferences.put(repId, refInfos);
						_selectedNodesTypes.put(repId, SELECTIONTYPE.PART);
					
				}	else if (RefTaxonomies.contains("VPMRepReference") )	{
					// it's a representation
					if (RefTaxonomies.contains("Drawing")) {
						_selectedNodesTypes.put(repId, SELECTIONTYPE.DRAWING);
						_log.debug("got a Drawing {},{}",repId,rep_name);
					} else	if (RefTaxonomies.contains("3DShape")) {
						_selectedNodesTypes.put(repId, SELECTIONTYPE.REP3D);
						_log.debug("got a 3DShape {},{}",repId,rep_name);
					} else	if (RefTaxonomies.contains("SIMShape")) {
						_selectedNodesTypes.put(repId, SELECTIONTYPE.REP3D);
						_log.debug("got a SIMShape {},{}",repId,rep_name);
					}	else	{
						_log.debug("got a Unknow Rep ?? {},{}",repId,rep_name);
						_selectedNodesTypes.put(repId, SELECTIONTYPE.UNKNOWNREP);
					}
					// The stream descriptor is only present when the stream attributes were
					// selected, so an assembly-only query registers no authoring streams.
					if (SpecificInfosObject.containsKey(STREAMDESCRIPTOR)) {
						String streamdescriptor = SpecificInfosObject.getString(STREAMDESCRIPTOR);
						_repAndDoHandler.addRepAuthoringSteam(repId, streamdescriptor, repType, docType, rep_name);
					}
				}
				else if (RefTaxonomies.contains("DerivedOutputEntity") && SpecificInfosObject.containsKey(MANIFEST)){
					DOs.put(repId,SpecificInfosObject.getString(MANIFEST));
				}else if (RefTaxonomies.contains("Document")) {
					// it's a Document
					_selectedNodesTypes.put(repId, SELECTIONTYPE.DOCUMENT);

				} else {
					// this node is not a managed case
					_selectedNodesTypes.put(repId, SELECTIONTYPE.OTHER);

				}
			} else {
				if (SpecificInfosObject.containsKey("type"))
					repType = SpecificInfosObject.getString("type");
				// relation
				if ((repType != null) && !repType.isEmpty()) {
					String from_ref = "";
					String to_rep = "";
					if (SpecificInfosObject.containsKey("from"))
						from_ref = SpecificInfosObject.getString("from");
					if (SpecificInfosObject.containsKey("to"))
						to_rep = SpecificInfosObject.getString("to");

					// Relation rows rely on the object rows that were read before them: the "from"
					// reference must already be in allReferences, and the "to" entity must already
					// be in DOs.
					if (repType.equals("VPMRepInstance") ) {
						// VPMRepInstance
						RepRef.put(from_ref, to_rep);
						allReferences.get(from_ref).put("3DShape", to_rep);
					} else if (repType.equals("DerivedOutputRelationship") ) {
						// A derived output relation whose target had no manifest is ignored.
						String man = DOs.get(to_rep);
						if(man != null){
							_repAndDoHandler.addNewDO2(from_ref,man);
						}
					}

				} else if (SpecificInfosObject.containsKey("Path")) {
					// path entries are only collected and logged
					nonitems.add(SpecificInfosObject);
					_log.debug("catch a path in CV answer : {}", SpecificInfosObject);
				}
			}
		}

		_log.debug("ending parseExpandResponseForDOStatus");
		return RepRef;
	}


	public String getRepTitle(String iRepId){
		return _repAndDoHandler.getRepTitle(iRepId);
	}

	public String getrepType(String iRepId){
		return _repAndDoHandler.getRepType(iRepId);
	}
}
