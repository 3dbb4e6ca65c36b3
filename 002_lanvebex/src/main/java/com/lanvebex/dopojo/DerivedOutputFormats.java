/*
 * Describes one format entry of a derived output, with its ids and the LastOKConversionResult it
 * points to. DerivedOutputs keeps a list of these entries.
 */
package com.lanvebex.dopojo;

public class DerivedOutputFormats {

	private String id;
	/**
	 * This has the same name as the join_id field of ConversionSpecifications, but nothing in this
	 * class links the two.
	 */
	private  String join_id;
	private  String conv_spec_id;
	/**
	 * This stays null until it is set, and toString then prints null for it.
	 */
	private  LastOKConversionResult lastOKConversionResult;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getJoin_id() {
		return join_id;
	}
	public void setJoin_id(String join_id) {
		this.join_id = join_id;
	}
	public String getConv_spec_id() {
		return conv_spec_id;
	}
	public void setConv_spec_id(String conv_spec_id) {
		this.conv_spec_id = conv_spec_id;
	}
	public LastOKConversionResult getLastOKConversionResult() {
		return lastOKConversionResult;
	}
	public void setLastOKConversionResult(LastOKConversionResult lastOKConversionResult) {
		this.lastOKConversionResult = lastOKConversionResult;
	}
	@Override
	public String toString() {
		return "DerivedOutputFormats [id=" + id + ", join_id=" + join_id + ", conv_spec_id=" + conv_spec_id
				+ ", lastOKConversionResult=" + lastOKConversionResult + "]";
	}
	
	
	
}
