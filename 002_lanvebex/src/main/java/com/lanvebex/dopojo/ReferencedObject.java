package com.lanvebex.dopojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The object a derived output is made from, as the derived format access service names it: its
 * source application, type, id and relative path. Null fields are left out of JSON output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferencedObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String source;

	private String type;

	private String id;

	private String relativepath;

	public String getSource() {
		return this.source;
	}

	public void setSource(final String source) {
		this.source = source;
	}

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getRelativepath() {
		return this.relativepath;
	}

	public void setRelativepath(final String relativepath) {
		this.relativepath = relativepath;
	}

	@Override
	public String toString() {
		return new StringBuilder(256).
				append("ReferencedObject [source=").append(this.source).
				append(", type=").append(this.type).
				append(", id=").append(this.id).
				append(", relativepath=").append(this.relativepath).
				append(']').
				toString();
	}
}
