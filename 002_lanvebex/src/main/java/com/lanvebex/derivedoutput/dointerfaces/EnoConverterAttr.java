package com.lanvebex.derivedoutput.dointerfaces;

/** 
 *  Used to describe the Converter Attributes, value and name 
 */
public class EnoConverterAttr {
	// name of the converter attribute
	private String _attrName;
	// value of the converter attribute
	private String _attrValue;
	
	/**
	 * constructor
	 * @param attrName : name of the converter attribute
	 * @param attrValue : value of the converter attribute
	 */
	public EnoConverterAttr(final String attrName, final String attrValue) {
		// Fields are stored as given; null name or value is accepted and printed as "null".
		super();
		this._attrName = attrName;
		this._attrValue = attrValue;
	}

	public String get_attrName() {
		return _attrName;
	}

	public String get_attrValue() {
		return _attrValue;
	}
	
	/**
	 *  to string method
	 */
	public String toString() {
		StringBuffer sbMessage = new StringBuffer("");
		sbMessage.append("Converter attribute name is :").append(_attrName);
		sbMessage.append("Converter attribute value is :").append(_attrValue);
		return sbMessage.toString();
	}
	
}
