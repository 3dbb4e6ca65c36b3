/*
 * Groups the conversion specifications and the derived outputs into one response object. Both
 * lists start out empty, so a new instance reports zero derived outputs.
 */
package com.lanvebex.dopojo;

import java.util.ArrayList;
import java.util.List;

public class DFALocateResponse {

	private List<ConversionSpecifications> conversionSpecifications = new ArrayList<ConversionSpecifications>();
	private  List<DerivedOutputs> derivedOutputs= new ArrayList<DerivedOutputs>();
	
	
	
	public List<ConversionSpecifications> getConversionSpecifications() {
		return conversionSpecifications;
	}
	public void setConversionSpecifications(List<ConversionSpecifications> conversionSpecifications) {
		this.conversionSpecifications = conversionSpecifications;
	}
	public List<DerivedOutputs> getDerivedOutputs() {
		return derivedOutputs;
	}
	
	/**
	 * Counts the entries of the current list, for example 3 after setDerivedOutputs is given a
	 * three-item list. It throws NullPointerException if null was set.
	 */
	public int getNbDerivedOutputs() {
		return derivedOutputs.size();
	}
	
	
	public void setDerivedOutputs(List<DerivedOutputs> derivedOutputs) {
		this.derivedOutputs = derivedOutputs;
	}
	@Override
	public String toString() {
		return "DFALocateResponse [conversionSpecifications=" + conversionSpecifications + ", derivedOutputs="
				+ derivedOutputs + "]";
	}
	

	
}
