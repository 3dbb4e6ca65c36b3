/*
 * Identifies which version of a source was used through its file id, CE stamp and watermark stamp.
 */
package com.lanvebex.dopojo;

import java.io.Serializable;

public class SourceVersion  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * All three fields start null and are stored as given.
	 */
	private String sourcefileId;// rep downloaded  physical ID
	private String sourceCEStamp; // updatestamp of CE
	private String sourceFileWatermarkStamp;// md5 of data watermark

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

	
	@Override
	public String toString() {
		// Unset fields print as "null", for example "SourceVersion [sourcefileId=null,
		// sourceCEStamp=null, sourceFileWatermarkStamp=null]".
		StringBuilder sb = new StringBuilder();
		sb.append("SourceVersion [sourcefileId=").append(sourcefileId).append(", sourceCEStamp=").append(sourceCEStamp)
				.append(", sourceFileWatermarkStamp=").append(sourceFileWatermarkStamp).append("]");
		return sb.toString();
	}

}
