package com.lanvebex.dopojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * this class defines the General Output of any Conversion
	 * 
	 * Contents
	 * <dl>
	 * <dt>conversion_status</dt>
	 * <dd>This can be "success" or "error"</dd>
	 * <dt>sourceFileId</dt>
	 * <dd>Physical id of the given file which is fetched from tenant</dd>
	 * <dt>SourceFileWatermarkStamp</dt>
	 * <dd>This is calculated MD5 of source physical file; In case of folder DFA
	 * in agent, we need to zip the folder content andfind out the MD5 of such
	 * zipped file</dd>
	 * <dt>sourceRepCEStamp</dt>
	 * <dd>(Reporting purpose)Last modification timestamp of 3DRepresentation CE
	 * associated to each item.</dd>
	 * <dt>referencedObject</dt>
	 * <dd>Same as "referencedObject" in request (just to cross-check)</dd>
	 * <dt>additionalInformation</dt>
	 * <dd>Covers any information service like Agent/Tenant/GeoId could like to
	 * add further.</dd>
	 * <dt>doFile</dt>
	 * <dd>Uploaded DOfile information(physical-id, corelation-id)</dd>
	 * <dt>reportFile</dt>
	 * <dd>Likewise, if service uploads any report file(a text file that has
	 * processing information of file)</dd>
	 * </dl>
	 */
	private String conversionStatus;
	/**
	 * The same three stamps also exist as fields of sourceVersion. Nothing here keeps the two sets
	 * in step, and toString prints both.
	 */
	private String sourceFileId;// rep downloaded physical ID
	private String sourceFileWatermarkStamp;// md5 of data watermark
	private String sourceRepCEStamp; // updatestamp of CE
	private ReferencedObject referencedObject;
	/**
	 * additionalInformation starts as an empty list. Every other field starts null.
	 */
	private List<Map<String, Object>> additionalInformation = new ArrayList<>();
	private SourceVersion sourceVersion;
	private FileInfo doFile; // physical file
	private FileInfo reportFile; // report file having text

	public String getSourceFileId() {
		return sourceFileId;
	}

	public void setSourceFileId(String sourceFileId) {
		this.sourceFileId = sourceFileId;
	}

	public String getSourceFileWatermarkStamp() {
		return sourceFileWatermarkStamp;
	}

	public void setSourceFileWatermarkStamp(String sourceFileWatermarkStamp) {
		this.sourceFileWatermarkStamp = sourceFileWatermarkStamp;
	}

	public String getSourceRepCEStamp() {
		return sourceRepCEStamp;
	}

	public void setSourceRepCEStamp(String sourceRepCEStamp) {
		this.sourceRepCEStamp = sourceRepCEStamp;
	}

	public ReferencedObject getReferencedObject() {
		return referencedObject;
	}

	public void setReferencedObject(ReferencedObject referencedObject) {
		this.referencedObject = referencedObject;
	}

	

	public List<Map<String, Object>> getAdditionalInformation() {
		return additionalInformation;
	}

	public void setAdditionalInformation(List<Map<String, Object>> additionalInformation) {
		this.additionalInformation = additionalInformation;
	}

	public FileInfo getDoFile() {
		return doFile;
	}

	public void setDoFile(FileInfo doFile) {
		this.doFile = doFile;
	}

	public FileInfo getReportFile() {
		return reportFile;
	}

	public void setReportFile(FileInfo reportFile) {
		this.reportFile = reportFile;
	}

	public String getConversionStatus() {
		return conversionStatus;
	}

	/**
	 * The value is stored as given. The class doc names "success" and "error", but this setter
	 * checks nothing.
	 */
	public void setConversionStatus(String conversionStatus) {
		this.conversionStatus = conversionStatus;
	}

	public SourceVersion getSourceVersion() {
		return sourceVersion;
	}

	
	public void setSourceVersion(SourceVersion sourceVersion) {
		this.sourceVersion = sourceVersion;
	}

	/**
	 * Reads the same field as getConversionStatus, under the snake_case name that the class doc
	 * uses.
	 */
	public String getConversion_status() {
		return conversionStatus;
	}

	@Override
	public String toString() {
		// Nested objects print through their own toString, and null ones as "null".
		StringBuilder sb = new StringBuilder();
		sb.append("TargetObject [conversionStatus=").append(conversionStatus).append(", sourceFileId=")
				.append(sourceFileId).append(", sourceFileWatermarkStamp=").append(sourceFileWatermarkStamp)
				.append(", sourceRepCEStamp=").append(sourceRepCEStamp).append(", referencedObject=")
				.append(referencedObject).append(", additionalInformation=").append(additionalInformation)
				.append(", sourceVersion=").append(sourceVersion).append(", doFile=").append(doFile)
				.append(", reportFile=").append(reportFile).append("]");
		return sb.toString();
	}

}
