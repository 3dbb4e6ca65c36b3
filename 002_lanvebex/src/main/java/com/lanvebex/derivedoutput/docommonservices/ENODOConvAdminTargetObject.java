/*
 * Holds the pieces of a conversion request as JSON values and assembles them into either a job
 * request body (build) or a conversion rule body (buildForConversionRule). The caller fills the
 * source and target format definitions, and for jobs also the job, source object and target
 * operations, before calling either build method. Each build method wraps the two definitions
 * under "formatDefinition", so the format fields are derived and rewritten on every call.
 */
package com.lanvebex.derivedoutput.docommonservices;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.Serializable;
import java.util.List;

public class ENODOConvAdminTargetObject implements Serializable{

	private static final long serialVersionUID = 1L;

	private JsonObject doJob;
	private JsonObject sourceObject;
	private JsonObject sourceFormat;
	private List<String> targetObject;
	private JsonObject targetFormat;
	private JsonObject sourceFormatDefinition;
	private JsonObject targetFormatDefinition;
	private JsonObject targetOperationObject;
	private JsonArray targetOperations;
	private boolean forceUpdate;
	private String	user;
	private String	doTitle;

	public boolean isForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public JsonObject getDoJob() {
		return doJob;
	}
	public void setDoJob(JsonObject doJob2) {
		this.doJob = doJob2;
	}
	public JsonObject getSourceObject() {
		return sourceObject;
	}
	public void setSourceObject(JsonObject sourceObject) {
		this.sourceObject = sourceObject;
	}
	public JsonObject getSourceFormat() {
		return sourceFormat;
	}

	/**
	 * Wraps the given definition as {"formatDefinition": json}. Both build methods call this with
	 * the stored source definition, replacing any earlier value.
	 */
	public void setSourceFormat(JsonObject json) {
		JsonObjectBuilder sFormatBuilder = Json.createObjectBuilder();
		sFormatBuilder.add("formatDefinition", json);
		this.sourceFormat =sFormatBuilder.build(); 
	}
	public List<String> getTargetObject() {
		return targetObject;
	}
	public void setTargetObject(List<String> targetObject) {
		this.targetObject = targetObject;
	}
	public JsonObject getTargetFormat() {
		return targetFormat;
	}
	/**
	 * Same wrapping as setSourceFormat, applied to the target definition.
	 */
	public void setTargetFormat(JsonObject jobject) {
		JsonObjectBuilder tFormatBuilder = Json.createObjectBuilder(); 
		tFormatBuilder.add("formatDefinition", jobject);
		this.targetFormat = tFormatBuilder.build();
	}
	public JsonObject getSourceFormatDefinition() {
		return sourceFormatDefinition;
	}
	/**
	 * The parameter becomes the "name" of the definition. The job path passes the source format
	 * and the rule path passes the rule's source.
	 */
	public void setSourceFormatDefinition(String category, JsonArray jsonarray) {
		JsonObjectBuilder sFormatDefinitionBuilder = Json.createObjectBuilder();
		sFormatDefinitionBuilder.add("name", category);
		sFormatDefinitionBuilder.add("params", jsonarray);
		this.sourceFormatDefinition = sFormatDefinitionBuilder.build();
	}
	public JsonObject getTargetFormatDefinition() {
		return targetFormatDefinition;
	}
	public void setTargetFormatDefinition(String target, JsonArray jsonarray) {
		JsonObjectBuilder tFormatDefinitionBuilder = Json.createObjectBuilder();
		tFormatDefinitionBuilder.add("name", target);
		tFormatDefinitionBuilder.add("params", jsonarray);
		this.targetFormatDefinition = tFormatDefinitionBuilder.build();
	}
	public JsonObject getTargetOperationObject() {
		return targetOperationObject;
	}
	public void setTargetOperationObject(JsonObject targetOperationObject) {
		this.targetOperationObject = targetOperationObject;
	}
	
	public JsonArray getTargetOperations() {
		return targetOperations;
	}
	
	public void setTargetOperations(JsonArray targetOperations) {
		this.targetOperations = targetOperations;
	}	
	
	public void setUser(String cvxuser) {
		this.user = cvxuser;
	}
	public void setDOTitle(String doTitle) {
		this.doTitle = doTitle;
	}
	/**
	 * Before this call, doJob, sourceObject, targetOperations and both format definitions must be
	 * set; JsonObjectBuilder.add throws a NullPointerException on a null value. forceUpdate is
	 * always written, even when false.
	 */
	public JsonObject build() {
		setSourceFormat(this.sourceFormatDefinition);
		setTargetFormat(this.targetFormatDefinition);

		JsonObjectBuilder builder = Json.createObjectBuilder();
		builder.add("doJob", this.doJob);
		builder.add("sourceFormat", this.sourceFormat);
		builder.add("sourceObject", this.sourceObject);
		builder.add("targetFormat", this.targetFormat);
		builder.add("targetOperations", this.targetOperations);
		builder.add("forceUpdate", forceUpdate);
		// The user and title keys are written only when non-null. An empty string is still sent.
		if (this.user != null) {
			builder.add("user", this.user);
		}
		if (this.doTitle != null) {
			builder.add("title", this.doTitle);
		}

		return builder.build();
	}

	/**
	 * Produces a rule body without the job, source object or target operations. ruleId and
	 * ruleType must be non-null, since JsonObjectBuilder.add rejects null values.
	 */
	public JsonObject buildForConversionRule(String ruleId, String ruleType,
						String state, String cvxuser, Boolean forceUpdate) {
		setSourceFormat(this.sourceFormatDefinition);
		setTargetFormat(this.targetFormatDefinition);

		JsonObjectBuilder builderForConversionRules = Json.createObjectBuilder();
		builderForConversionRules.add("sourceFormat", this.sourceFormat);
		builderForConversionRules.add("targetFormat", this.targetFormat);
		builderForConversionRules.add("ruleId", ruleId);
		builderForConversionRules.add("ruleType", ruleType);
		// The Boolean is unboxed, so a null forceUpdate throws a NullPointerException.
		builderForConversionRules.add("forceUpdate", forceUpdate.booleanValue());

		// A null state or user is left out of the rule. An empty user, which
		// buildJSONBodyForConvRules sends for the default converter user, is still written.
		if (null != state) {
			builderForConversionRules.add("state", state);
		}
		if (null != cvxuser) {
			builderForConversionRules.add("user", cvxuser);
		}
		return builderForConversionRules.build();
	}
}
