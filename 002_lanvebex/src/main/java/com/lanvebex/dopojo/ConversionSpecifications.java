/*
 * Holds one conversion specification as a mutable bean with identifiers, a target format and its
 * parameters, a source format and its parameters, a converter name and an access value.
 * DFALocateResponse keeps a list of these next to its derived outputs.
 */
package com.lanvebex.dopojo;

import java.util.List;
import java.util.Map;

public class ConversionSpecifications {

	private  String join_id ;
	private  String cs_id; 
	private  String format ;
	/**
	 * Each parameter set is a map of string keys to string values. The setter stores the list
	 * reference it is given, so later changes made by the caller also show here.
	 */
	private  List<Map<String,String>> conversionParams ;
	private  String 	sourceFormat;
	private  List<Map<String,String>> sourceFormatParams; 
	private  String 	converterName; 
	private  String 	access;
	
	
	public String getJoin_id() {
		return join_id;
	}
	public void setJoin_id(String join_id) {
		this.join_id = join_id;
	}
	public String getCs_id() {
		return cs_id;
	}
	public void setCs_id(String cs_id) {
		this.cs_id = cs_id;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public List<Map<String, String>> getConversionParams() {
		return conversionParams;
	}
	public void setConversionParams(List<Map<String, String>> conversionParams) {
		this.conversionParams = conversionParams;
	}
	public String getSourceFormat() {
		return sourceFormat;
	}
	public void setSourceFormat(String sourceFormat) {
		this.sourceFormat = sourceFormat;
	}
	public List<Map<String, String>> getSourceFormatParams() {
		return sourceFormatParams;
	}
	public void setSourceFormatParams(List<Map<String, String>> sourceFormatParams) {
		this.sourceFormatParams = sourceFormatParams;
	}
	public String getConverterName() {
		return converterName;
	}
	public void setConverterName(String converterName) {
		this.converterName = converterName;
	}
	public String getAccess() {
		return access;
	}
	public void setAccess(String access) {
		this.access = access;
	}
	/**
	 * Fields that were never set print as null, and the parameter lists print in the List and Map
	 * toString forms.
	 */
	@Override
	public String toString() {
		return "ConversionSpecifications [join_id=" + join_id + ", cs_id=" + cs_id + ", format=" + format
				+ ", conversionParams=" + conversionParams + ", sourceFormat=" + sourceFormat + ", sourceFormatParams="
				+ sourceFormatParams + ", converterName=" + converterName + ", access=" + access + "]";
	}
	
	

}
