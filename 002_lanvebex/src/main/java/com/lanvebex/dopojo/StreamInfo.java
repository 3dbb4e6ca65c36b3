/*
 * Jackson-bound record of one stream's id and its attributes, held as a list of maps that each
 * carry "key" and "value" entries; getAttributesMap turns that list into a string lookup table.
 */
package com.lanvebex.dopojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamInfo implements Serializable {

	public static final String FILEID = "fileid";

	public static final String FILETYPE = "filetype";

	private static final long serialVersionUID = 1L;

	private String streamId;

	private List<Map<String, Object>> attributes;

	public String getStreamId() {
		return this.streamId;
	}

	public void setStreamId(final String streamId) {
		this.streamId = streamId;
	}

	public List<Map<String, Object>> getAttributes() {
		return this.attributes;
	}

	public void setAttributes(final List<Map<String, Object>> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Stringifies each map's "key" and "value" with String.valueOf, so a missing entry becomes the
	 * text "null" and a repeated key keeps its last value; attributes must be non-null or size()
	 * throws.
	 */
	public Map<String, String> getAttributesMap() {
		Map<String, String> result = new HashMap<>(this.attributes.size());

		for (Map<String, Object> map : getAttributes()) {
			result.put(String.valueOf(map.get("key")), String.valueOf(map.get("value")));
		}
		// Ensures a fileid entry exists, so callers get "" rather than null when no attribute has
		// that key.
		if (result.get(FILEID) == null) {
			result.put(FILEID, "");
		}
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder(1024).
				append("StreamInfo [streamId=").append(this.streamId).
				append(", attributes=").append(this.attributes).
				append(']').
				toString();
	}
}
