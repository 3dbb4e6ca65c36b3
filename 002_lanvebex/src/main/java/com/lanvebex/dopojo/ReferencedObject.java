package com.lanvebex.dopojo;

/**
 * The object a derived output is made from, as the derived format access service names it: its
 * source application, type, id and relative path.
 */
public class ReferencedObject {

	private String source;

	private String type;

	private String id;

	private String relativePath;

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

	public String getRelativePath() {
		return this.relativePath;
	}

	public void setRelativePath(final String relativePath) {
		this.relativePath = relativePath;
	}

	@Override
	public String toString() {
		// The 256 only sizes the first buffer; longer values still fit. Null fields print as
		// "null".
		return new StringBuilder(256).
				append("ReferencedObject [source=").append(this.source).
				append(", type=").append(this.type).
				append(", id=").append(this.id).
				append(", relativePath=").append(this.relativePath).
				append(']').
				toString();
	}
}
