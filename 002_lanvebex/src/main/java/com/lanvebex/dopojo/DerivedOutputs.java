/*
 * Pairs one referenced object with the list of format entries for it. This type is the element
 * type of the derived output list in DFALocateResponse.
 */
package com.lanvebex.dopojo;

import java.util.List;

public class DerivedOutputs {

	private String id;
	private ReferencedObject  referencedObject ;
	private  List<DerivedOutputFormats> derivedOutputFormats;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public ReferencedObject getReferencedObject() {
		return referencedObject;
	}
	public void setReferencedObject(ReferencedObject referencedObject) {
		this.referencedObject = referencedObject;
	}
	public List<DerivedOutputFormats> getDerivedOutputFormats() {
		return derivedOutputFormats;
	}
	
	/**
	 * This list has no initial value, unlike the lists in DFALocateResponse. The count throws
	 * NullPointerException until setDerivedOutputFormats is called with a list.
	 */
	public int getNbDerivedOutputFormats() {
		return derivedOutputFormats.size();
	}
	
	
	public void setDerivedOutputFormats(List<DerivedOutputFormats> derivedOutputFormats) {
		this.derivedOutputFormats = derivedOutputFormats;
	}
	@Override
	public String toString() {
		return "ENODerivedOutput [id=" + id + ", referencedObject=" + referencedObject + ", derivedOutputFormats="
				+ derivedOutputFormats + "]";
	}
	
	

		
}
