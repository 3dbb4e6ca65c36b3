/*
 * Builds JSON requests for a remote conversion administration service and posts them, either for
 * one derived-output job or for a list of derived format rules. Each request is built the same
 * way: source and target format definitions made of key/value parameter arrays are loaded into an
 * ENODOConvAdminTargetObject, which assembles the final body. The REST manager supplies the
 * service URL, the proxied POST request and its execution. checkSupportbyConvAdmin and
 * isConversionServiceAvailable decide whether a job should go to this service at all.
 */
package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatMgtUtils;
import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatRule;
import com.lanvebex.derivedoutput.dointerfaces.IPLMDOJobKeyAttributes;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENODOConvAdminFwd {
	private static final Logger _log = LoggerFactory.getLogger(ENODOConvAdminFwd.class);
	private static final String submitConversionPath = "/resources/v1/conversion/submitconversion";
	private static final String SYNC_CONVERSION_RULE = "/resources/v1/conversionrules";
	/**
	 * Read only by checkSupportbyConvAdmin, where it is passed to DerivedFormatMgtUtils; the
	 * no-argument constructor leaves it null.
	 */
	private Context	_context;

	public ENODOConvAdminFwd(Context context) {
		this._context = context;
	}

	public ENODOConvAdminFwd() {
	}

	/**
	 * Returns true only when the manager has a context, its tenant is a real cloud tenant, and a
	 * "conversionadministration" URL is registered. Any missing piece gives false rather than an
	 * exception.
	 */
	static public boolean isConversionServiceAvailable(ENODORestServiceManager manager) throws Exception
	{
		String tenant = "";
		Context context = manager.getContext();
		if (context == null) {
			return false;
		}
		tenant = context.getTenant();
		// An on-premise deployment reports "ONPREMISE" in any letter case and is treated the same
		// as having no tenant.
		if (tenant == null || tenant.isEmpty() || tenant.equals("") ||  tenant.equalsIgnoreCase("ONPREMISE")) {
			_log.debug("Tenant not found ({}), not Cloud", tenant);
			return false;
		}
		String csvcUrl = manager.getServiceUrl("conversionadministration");
		if (csvcUrl == null || csvcUrl.isEmpty()) {
			_log.debug("Conversion Admin URL not registered");
			return false;
		}
		return true;
	}

	/**
	 * Checks run in a fixed order: converter name first, then model type, then the format rule
	 * lookup. Only the last step needs the context given at construction.
	 */
	public boolean checkSupportbyConvAdmin(IPLMDOJobKeyAttributes job) throws Exception {
		String cadOrigin = job.getCategory();
		String source = job.getSource();
		String target = job.getTarget();
		String type = job.getModelType();
		String converterName = job.getConverter();

		_log.debug("converter {}, type {}, cadOrigin = {}, source = {}, target = {}", new Object[] {converterName, type, cadOrigin, source, target});
		// A null or empty converter name does not reject the job here; it falls through to the
		// type and rule checks.
		if (	converterName != null && 
				!converterName.isEmpty() &&
				!"3DEXPERIENCE".equalsIgnoreCase(converterName) &&
				!"OfficeDocumentConverter".equalsIgnoreCase(converterName) ) {
			//converter is neither 3DEXPERIENCE nor OfficeDocumentConverter
			//then it is for sure NOT for conversion service
			return false;
		} else if ("Document".equals(type)) {
			// Document models are accepted without consulting the format rules.
			return true;
		} else {
			// Decided by the category (CAD origin), source and target formats, e.g. a job with no
			// converter and a non-Document type goes here.
			boolean isForConversionService = new DerivedFormatMgtUtils(_context).IsForConversionService(cadOrigin, source, target);
			_log.debug("checkSupportbyConvAdmin - isForConversionService {} ", isForConversionService);
			return isForConversionService;
		}
	}

	/**
	 * Builds the job body first so it can be logged, then delegates the POST to the private
	 * overload.
	 */
	public String ForwardToConversionService(ENODORestServiceManager manager, IPLMDOJobKeyAttributes iplmdoJob) throws Exception {
		_log.debug("ForwardToConversionService : {}", iplmdoJob);

		final JsonObject jBodyDOInputs = buildJSONBodyForDOJobKeyAttr(iplmdoJob);
		_log.debug("request Body for conversion admin : {}", jBodyDOInputs);

		return forwardToConversionService(manager, jBodyDOInputs);
	}

	private String forwardToConversionService(ENODORestServiceManager manager, JsonObject jBody) throws Exception {
		String serviceUrl = manager.getServiceUrl("conversionadministration");
		// With no URL a fixed message is returned in place of a response body, so callers always
		// get a string. A null URL would throw here.
		if (serviceUrl.isEmpty()) {
			return "invalid URL for ConversionAdmin";
		}
		HttpPost request = manager.createPostServiceRequest(
				manager.getProxyUrl(serviceUrl, submitConversionPath));
		request.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
		request.setEntity(new StringEntity(jBody.toString(), ContentType.APPLICATION_JSON));
		// The manager executes the request and returns the response body, which is passed back
		// unchanged.
		String szBody = manager.execute(request);
		_log.debug("ForwardToConversionService - response : {}", szBody);
		return szBody;
	}

	/**
	 * Sends all rules in one POST as a JSON array, one object per rule, to the conversion-rules
	 * path instead of the submit path.
	 */
	public String forwardDORulesToConversionService(ENODORestServiceManager manager, List<DerivedFormatRule> rules) {
		_log.debug("forwardDORulesToConversionService : {}", rules);
		JsonArray jBodyDORules = buildJSONBodyForConvRules(rules);
		final String rulesServiceUrl = manager.getServiceUrl("conversionadministration");
		if (rulesServiceUrl.isEmpty()) {
			_log.warn("forwardDORulesToConversionService - invalid URL for ConversionAdmin");
			return "invalid URL for ConversionAdmin";
		}
		HttpPost request = manager.createPostServiceRequest(
				manager.getProxyUrl(rulesServiceUrl, SYNC_CONVERSION_RULE));
		request.setHeader("Content-Type", ContentType.APPLICATION_JSON.toString());
		request.setEntity(new StringEntity(jBodyDORules.toString(), ContentType.APPLICATION_JSON));
		String rsp = manager.execute(request);
		_log.debug("forwardDORulesToConversionService - response : {}", rsp);
		return rsp;
	}

	/**
	 * Changes each rule before serialising it. Elysium rules get a new output stream id, and the
	 * rule's parameter map is filled with defaults.
	 */
	private JsonArray buildJSONBodyForConvRules(List<DerivedFormatRule> rules) {
		JsonArrayBuilder rulesBuilder = Json.createArrayBuilder();
		for (DerivedFormatRule dfRule : rules) {
			//For the Elysium converter, the output stream id is the upper-cased target
			if (ENODOCommon.isForElysiumConverter(dfRule.getTarget(), dfRule.getConverter())) {
				// This runs before the rule id and the target parameters are built, so both see
				// the new stream id, e.g. target "jt" gives stream id "JT".
				dfRule.setOutputStreamId(dfRule.getTarget().toUpperCase(Locale.ENGLISH));
			}
			String sharedruleid = DerivedFormatMgtUtils.generateSHARuleId(dfRule);
			ENODOConvAdminTargetObject convAdminRuleObject = new ENODOConvAdminTargetObject();
			JsonArray paramsArray_source = buildSourceParameters(dfRule.getInputStreamId(), dfRule.getCategory(), 
												dfRule.getSourceType(), dfRule.getPartExtension(), dfRule.getSubType());
			convAdminRuleObject.setSourceFormatDefinition(dfRule.getSource(), paramsArray_source);
			Map<String, String> mapConversionInputs = dfRule.getParameters();
			//Set default Inputs
			Map<String, String> defaultInputs = ENODOCommon.getDefaultConversionParameters(dfRule.getTarget(),
								dfRule.getSource(), dfRule.getInputStreamId(), dfRule.getOutputStreamId(), dfRule.getCategory(),
								dfRule.getConverter(), mapConversionInputs);
			// Defaults are applied after the rule's own parameters, so a default replaces any
			// entry with the same key.
			mapConversionInputs.putAll(defaultInputs);
			JsonArray paramsArray_target = buildTargetParameters(dfRule.getTarget(),
								dfRule.getOutputStreamId(), mapConversionInputs );
			convAdminRuleObject.setTargetFormatDefinition(dfRule.getTarget(), paramsArray_target);
			String cvxuser = dfRule.getConvUser();

			// A user of "DerivedFormatConverter" in any case is sent as an empty string. A null
			// user is left out of the rule object entirely.
			if ( "DerivedFormatConverter".equalsIgnoreCase(cvxuser) ) {
				cvxuser = "";
			}

			JsonObject jbuildRule = convAdminRuleObject.buildForConversionRule(
										sharedruleid, dfRule.getEvent(), dfRule.getState(),
										cvxuser, dfRule.isForceUpdate());
			rulesBuilder.add(jbuildRule);
		}

		final JsonArray jbuildRules = rulesBuilder.build();
		_log.debug("Forward DORules request body for ConversionAdmin Service :: {}", jbuildRules);
		return jbuildRules;
	}

	/**
	 * Assembles one job request. The source object is the 3DSpace model, and the target operations
	 * list either one entry per configuration or a single entry that reuses the source object.
	 */
	public static JsonObject buildJSONBodyForDOJobKeyAttr(IPLMDOJobKeyAttributes iplmdoJob) {
		String streamIdInput = iplmdoJob.getInputStreamId();
		String category = iplmdoJob.getCategory();
		String srcType = iplmdoJob.getSourceType();
		String source = iplmdoJob.getSource();
		String partExt = iplmdoJob.getPartExtension();
		String subtype = iplmdoJob.getSubType();
		String jobName = iplmdoJob.getJobName();
		String jobPid = iplmdoJob.getJobPhysicalId();
		_log.debug("BuildJSONBody for DOJob {}, jobName={}", jobPid, jobName);

		ENODOConvAdminTargetObject convAdminJobObject = new ENODOConvAdminTargetObject();
		convAdminJobObject.setForceUpdate(iplmdoJob.isForceUpdate());
		convAdminJobObject.setUser(iplmdoJob.getConvUser());
		convAdminJobObject.setDOTitle(iplmdoJob.getDOTitle());
		JsonObjectBuilder doJobBuilder = Json.createObjectBuilder();
		doJobBuilder.add("job_physicalid", jobPid);
		doJobBuilder.add("job_name", jobName);
		JsonObject jobObject = doJobBuilder.build();
		convAdminJobObject.setDoJob(jobObject);
		JsonArray paramsArray = buildSourceParameters(streamIdInput, category, srcType, partExt, subtype);
		convAdminJobObject.setSourceFormatDefinition(source, paramsArray);

		JsonObjectBuilder sourceObject = Json.createObjectBuilder();
		sourceObject.add("source", "3DSpace");
		sourceObject.add("type", iplmdoJob.getModelType());
		sourceObject.add("id", iplmdoJob.getModelIdentifier());
		sourceObject.add("relativePath", "");
		convAdminJobObject.setSourceObject(sourceObject.build());

		JsonArray paramsArray_Target = buildTargetParameters(iplmdoJob);
		String targetOutputType = iplmdoJob.getTarget();
		convAdminJobObject.setTargetFormatDefinition(targetOutputType, paramsArray_Target);
		JsonArrayBuilder targetBuilder = Json.createArrayBuilder();
		//set for target Operations

		Set<String> configFamPhysicalIds = iplmdoJob.getRefPhysicalIds();
		// For a configuration family, each configuration physical id yields a target operation on
		// its representation, with its name and internal id as strings.
		if (!configFamPhysicalIds.isEmpty()) {
			_log.debug("Config family with {} configs", configFamPhysicalIds.size());
			for (String configPid : configFamPhysicalIds) {
				JsonObjectBuilder targetIdBuilder = Json.createObjectBuilder();
				JsonObjectBuilder targetObjectBuilder = Json.createObjectBuilder();
				targetObjectBuilder.add("source", "3DSpace");
				targetObjectBuilder.add("type", iplmdoJob.getRepType(configPid));
				targetObjectBuilder.add("id", iplmdoJob.getRepPhysicalId(configPid));
				targetObjectBuilder.add("relativePath", "");
				targetIdBuilder.add("targetObject", targetObjectBuilder);
				targetIdBuilder.add("itemName", iplmdoJob.getConfigName(configPid));
				targetIdBuilder.add("itemInternalID", String.valueOf(iplmdoJob.getConfigInternalID(configPid)));
				// A negative prerequisite id means there is no prerequisite, so the field is
				// omitted; 0 and above are sent.
				if (iplmdoJob.getPrereqConfigInternalID(configPid) > -1) {
					targetIdBuilder.add("prereqItemInternalID", String.valueOf(iplmdoJob.getPrereqConfigInternalID(configPid)));
				}
				targetBuilder.add(targetIdBuilder);
			}
		} else {
			_log.debug("For NON Family Objects (or VirtualPart)");
			// With no configurations the target is the model itself, taken from the source object
			// stored just above, and the item name is empty.
			JsonObjectBuilder targetIdBuilder = Json.createObjectBuilder();
			targetIdBuilder.add("targetObject", convAdminJobObject.getSourceObject());
			targetIdBuilder.add("itemName", "");
			targetBuilder.add(targetIdBuilder);
		}
		JsonArray targetArray = targetBuilder.build();
		convAdminJobObject.setTargetOperations(targetArray);

		// build Json request body for the job
		final JsonObject jbuildParams = convAdminJobObject.build();
		return jbuildParams;
	}

	/**
	 * The streamId, V_CADFileOrigin and sourceType keys are always added, while partExtension and
	 * subType are added only when non-null and non-empty. One object builder is filled and added
	 * to the array once per key.
	 */
	private static JsonArray buildSourceParameters(String inputStreamId, String category,
			String sourceType, String partExtension, String subType) {
		JsonArrayBuilder builder = Json.createArrayBuilder();
		JsonObjectBuilder paramsObjectBuilder = Json.createObjectBuilder();
		buildKeyValueJSON("streamId", inputStreamId, paramsObjectBuilder);
		builder.add(paramsObjectBuilder);
		buildKeyValueJSON("V_CADFileOrigin", category, paramsObjectBuilder);
		builder.add(paramsObjectBuilder);
		buildKeyValueJSON("sourceType", sourceType, paramsObjectBuilder);
		builder.add(paramsObjectBuilder);
		// If the part extension is null or empty, no partExtension parameter is written; subType
		// below follows the same rule.
		if (null != partExtension && !partExtension.isEmpty()) {
			buildKeyValueJSON("partExtension", partExtension, paramsObjectBuilder);
			builder.add(paramsObjectBuilder);
		}
		if ( subType != null && !subType.isEmpty()) {
			buildKeyValueJSON("subType", subType, paramsObjectBuilder);
			builder.add(paramsObjectBuilder);
		}
		return builder.build();
	}

	/**
	 * Job variant: reads the output stream, conversion inputs and target from the job and shares
	 * the parameter logic with the rule path.
	 */
	private static JsonArray buildTargetParameters(IPLMDOJobKeyAttributes iplmdoJob) {
		String outputStreamId = iplmdoJob.getOutputStreamId();
		Map<String, String> mapConversionInputs = iplmdoJob.getMapConversionInputs();
		String targetFormat = iplmdoJob.getTarget();
		return buildTargetParameters(targetFormat, outputStreamId, mapConversionInputs);
	}

	/**
	 * Writes streamId, then every conversion input except VisualizationPrecision, then fixed
	 * parameters chosen by target format and output stream. A null target format or stream id
	 * throws at the comparisons below.
	 */
	private static JsonArray buildTargetParameters(String targetFormat, String outputStreamId,
								Map<String, String> mapConversionInputs ) {
		JsonArrayBuilder builder = Json.createArrayBuilder();
		JsonObjectBuilder paramsObjectBuilder = Json.createObjectBuilder();
		boolean bVisuPrecision_notSet = false;
		buildKeyValueJSON("streamId", outputStreamId, paramsObjectBuilder);
		builder.add(paramsObjectBuilder);	
		Iterator<?> it = mapConversionInputs.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<?, ?> pair = (Map.Entry<?, ?>)it.next();
			// VisualizationPrecision is matched in any case and never sent itself. Its presence
			// only switches the 3D accuracy chosen further down.
			if ("VisualizationPrecision".equalsIgnoreCase((String) pair.getKey())) {
				bVisuPrecision_notSet = true;
				continue;//to skip "VisualizationPrecision" param
			}
			buildKeyValueJSON((String) pair.getKey(), (String) pair.getValue(), paramsObjectBuilder);
			builder.add(paramsObjectBuilder);
		}
		// ExactGeometry adds visualisation and accuracy defaults unless the output stream is
		// catiav5, e.g. stream "STEP" gets GenerateVisu YES, 3DFixedAccuracy 0.05, 2DFixedAccuracy
		// 0.02 and 3DCurveAccuracy 1.
		if (targetFormat.equalsIgnoreCase("ExactGeometry") 
				&& !outputStreamId.equalsIgnoreCase("catiav5")) {
			//default parameters for the ExactGeometry target format
			buildKeyValueJSON("GenerateVisu", "YES", paramsObjectBuilder);
			builder.add(paramsObjectBuilder);
			// When VisualizationPrecision was among the inputs, the finer 0.01 is used instead of
			// 0.05.
			if (bVisuPrecision_notSet) {
				buildKeyValueJSON("3DFixedAccuracy", 0.01, paramsObjectBuilder);
				builder.add(paramsObjectBuilder);

			} else {
				buildKeyValueJSON("3DFixedAccuracy", 0.05, paramsObjectBuilder);
				builder.add(paramsObjectBuilder);
			}
			buildKeyValueJSON("2DFixedAccuracy", 0.02, paramsObjectBuilder);
			builder.add(paramsObjectBuilder);
			// The int 1 goes through the double overload, so the value is written as a JSON
			// number.
			buildKeyValueJSON("3DCurveAccuracy", 1, paramsObjectBuilder);
			builder.add(paramsObjectBuilder);
		}
		// PivotFormat true is added only when both the target and the stream are XCADPivot. The
		// string "true" becomes a JSON boolean in buildKeyValueJSON.
		if (targetFormat.equalsIgnoreCase("XCADPivot")
				&& outputStreamId.equalsIgnoreCase("XCADPivot")) {
			//if Target is XCADPivot: "PivotFormat(Boolean)=true"
			buildKeyValueJSON("PivotFormat", (Boolean.TRUE.toString()), paramsObjectBuilder);
			builder.add(paramsObjectBuilder);
		}
		// Tested separately from XCADPivot, so a STEP target always adds PivotFormat false,
		// whatever the stream.
		if (targetFormat.equalsIgnoreCase("STEP")) {
			//if Target is STEP: "PivotFormat(Boolean)=false"
			buildKeyValueJSON("PivotFormat", (Boolean.FALSE.toString()), paramsObjectBuilder);
			builder.add(paramsObjectBuilder);
		} 
		return builder.build();
	}

	/**
	 * Numeric variant: the value is stored as a JSON number.
	 */
	private static void buildKeyValueJSON(String key, double value, JsonObjectBuilder paramsObjectBuilder) {
		paramsObjectBuilder.add("key", key);
		paramsObjectBuilder.add("value", value);
	}

	private static void buildKeyValueJSON(String key, String value, JsonObjectBuilder paramsObjectBuilder) {
		paramsObjectBuilder.add("key", key);
		// "true" or "false" in any case becomes a JSON boolean, and any other text stays a string.
		// A null value throws a NullPointerException here.
		if (value.equalsIgnoreCase(Boolean.TRUE.toString()) || value.equalsIgnoreCase(Boolean.FALSE.toString())) {
			paramsObjectBuilder.add("value", Boolean.valueOf(value).booleanValue());
		} else {
			paramsObjectBuilder.add("value", value);
		}
	}

}
