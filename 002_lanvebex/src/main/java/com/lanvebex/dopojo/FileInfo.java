/*
 * Describes one uploaded file: name, type, correlation id and MD5 checksum, where the checksum
 * getters add a "{MD5}" prefix to the stored value.
 */
package com.lanvebex.dopojo;

import java.io.Serializable;

public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String filename;
	private String filetype;
	private String corelationID;
	private String md5checksum;

	

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getCorelationID() {
		return corelationID;
	}

	public void setCorelationID(String corelationID) {
		this.corelationID = corelationID;
	}

	
	/**
	 * The prefix is added even when nothing was set, giving "{MD5}null"; passing this result back
	 * to the setter would store the prefix and double it on the next read.
	 */
	public String getMd5checksum() {
		return "{MD5}"+md5checksum;
	}

	public void setMd5checksum(String md5checksum) {
		this.md5checksum = md5checksum;
	}

	/**
	 * Returns the same prefixed string as getMd5checksum.
	 */
	public String getChecksum() {
		return getMd5checksum();
	}


	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Prints the stored checksum without the "{MD5}" prefix, so this text differs from what
		// the getters return.
		sb.append("FileInfo [filename=").append(filename).append(", filetype=").append(filetype)
				.append(", corelationID=").append(corelationID).append(", md5checksum=").append(md5checksum).append(']');
		return sb.toString();
	}

}
