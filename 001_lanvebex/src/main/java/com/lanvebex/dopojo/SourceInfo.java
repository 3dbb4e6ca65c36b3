/*
 * Describes a source: the referenced object, the target operations to run on it, CAD origin,
 * source format, extensions and sub type. Strings start empty and lists start empty, so only
 * sourceObject is null on a fresh instance.
 */
package com.lanvebex.dopojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SourceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private ReferencedObject sourceObject;
	private List<TargetOperation> targetOperations = new ArrayList<>();
	/**
	 * With "" defaults, toString prints "cadOrigin=" rather than "cadOrigin=null" until a value is
	 * set, unless a setter stores null.
	 */
	private String cadOrigin = "";
	private String sourceFormat = "";
	/**
	 * Starts empty; the setter replaces it by reference, so the caller's list and this one are
	 * then the same object.
	 */
	private List<String> sourceExtensions = new ArrayList<>();;
	private String subType = "";
	

	public ReferencedObject getSourceObject() {
		return sourceObject;
	}

	public void setSourceObject(ReferencedObject sourceObject) {
		this.sourceObject = sourceObject;
	}

	public List<TargetOperation> getTargetOperations() {
		return targetOperations;
	}

	/**
	 * The given list becomes the one addTargetOperation appends to; storing null makes the next
	 * add throw NullPointerException.
	 */
	public void setTargetOperations(List<TargetOperation> targetOperations) {
		this.targetOperations = targetOperations;
	}

	public void addTargetOperation(TargetOperation op) {
		targetOperations.add(op);
	}

	public String getCadOrigin() {
		return cadOrigin;
	}

	public void setCadOrigin(String cadOrigin) {
		this.cadOrigin = cadOrigin;
	}

	public String getSourceFormat() {
		return sourceFormat;
	}

	public void setSourceFormat(String sourceFormat) {
		this.sourceFormat = sourceFormat;
	}

	public List<String> getSourceExtensions() {
		return sourceExtensions;
	}

	public void setSourceExtensions(List<String> sourceExtensions) {
		this.sourceExtensions = sourceExtensions;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	
	
	@Override
	public String toString() {
		// Operations and extensions print through List toString, for example "targetOperations=[]"
		// when none were added.
		StringBuilder sb = new StringBuilder();
		sb.append("SourceInfo [sourceObject=").append(sourceObject).append(", targetOperations=")
				.append(targetOperations).append(", cadOrigin=").append(cadOrigin).append(", sourceFormat=")
				.append(sourceFormat).append(", sourceExtensions=").append(sourceExtensions).append(", subType=")
				.append(subType).append("]");
		return sb.toString();
	}

}
