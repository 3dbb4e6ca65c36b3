/*
 * Holds the last successful conversion result of a format entry: its own id, the source file id,
 * two source stamps, a sync flag and the derived output file that was produced.
 */
package com.lanvebex.dopojo;

public class LastOKConversionResult {
	private String id;
	private  String sourcefileId;
	private  String sourceCEStamp;
	private String sourceFileWatermarkStamp;
	/**
	 * This is a Boolean object, not a primitive, so it is null when never set. Unboxing it to
	 * boolean in that state throws NullPointerException.
	 */
	private Boolean isSync;
	private DerivedOutputFile derivedOutputFile;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSourcefileId() {
		return sourcefileId;
	}
	public void setSourcefileId(String sourcefileId) {
		this.sourcefileId = sourcefileId;
	}
	public String getSourceCEStamp() {
		return sourceCEStamp;
	}
	public void setSourceCEStamp(String sourceCEStamp) {
		this.sourceCEStamp = sourceCEStamp;
	}
	public String getSourceFileWatermarkStamp() {
		return sourceFileWatermarkStamp;
	}
	public void setSourceFileWatermarkStamp(String sourceFileWatermarkStamp) {
		this.sourceFileWatermarkStamp = sourceFileWatermarkStamp;
	}
	public Boolean getIsSync() {
		return isSync;
	}
	public void setIsSync(Boolean isSync) {
		this.isSync = isSync;
	}
	public DerivedOutputFile getDerivedOutputFile() {
		return derivedOutputFile;
	}
	public void setDerivedOutputFile(DerivedOutputFile derivedOutputFile) {
		this.derivedOutputFile = derivedOutputFile;
	}
	/**
	 * String concatenation prints null for any unset field, and derivedOutputFile is printed
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "LastOKConversionResult [id=" + id + ", sourcefileId=" + sourcefileId + ", sourceCEStamp="
				+ sourceCEStamp + ", sourceFileWatermarkStamp=" + sourceFileWatermarkStamp + ", isSync=" + isSync
				+ ", derivedOutputFile=" + derivedOutputFile + "]";
	}
	
	
	
}
