/*
 * Pairs a ReferencedObject with its SourceInfo as one serializable value.
 */
package com.lanvebex.dopojo;

import java.io.Serializable;

public class GetSourceInformation implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * this class defines the GET Source Information
	 * 
	 * 
	 */
	
	private ReferencedObject referencedObject;
	/**
	 * Both fields start null and are stored by reference through the setters.
	 */
	private SourceInfo sourceInfo; 
	

	public ReferencedObject getReferencedObject() {
		return referencedObject;
	}

	public void setReferencedObject(ReferencedObject referencedObject) {
		this.referencedObject = referencedObject;
	}

	public SourceInfo getSourceInfo() {
		return sourceInfo;
	}

	public void setSourceInfo(SourceInfo sourceInfo) {
		this.sourceInfo = sourceInfo;
	}

	
	/**
	 * Each part prints through its own toString, so the output nests the SourceInfo text, or
	 * "null" for an unset part.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GetSourceInformation [referencedObject=").append(referencedObject).append(", sourceInfo=")
				.append(sourceInfo).append("]");
		return sb.toString();
	}

}
