/*
 * Jackson-bound result for one physical id, carrying a status, a stamp and the StreamInfo list;
 * lookups scan that list by stream id and hand attribute flattening to
 * StreamInfo.getAttributesMap, returning null when no stream matches.
 */
package com.lanvebex.dopojo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamInfoResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String physicalid;

	private String status;

	private String cestamp;

	/**
	 * Starts empty so lookups on a new result find nothing instead of throwing.
	 */
	private List<StreamInfo> streaminfo = new ArrayList<>(4);

	public String getPhysicalid() {
		return this.physicalid;
	}

	public void setPhysicalid(final String physicalid) {
		this.physicalid = physicalid;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(final String status) {
		this.status = status;
	}

	public List<StreamInfo> getStreaminfo() {
		return this.streaminfo;
	}

	public void setStreaminfo(final List<StreamInfo> streaminfo) {
		this.streaminfo = streaminfo;
	}

	public String getCestamp() {
		return this.cestamp;
	}

	public void setCestamp(final String cestamp) {
		this.cestamp = cestamp;
	}

	/**
	 * Returns the first entry whose id equals streamId, so later duplicates are never reached; a
	 * null streamId returns null without scanning.
	 */
	public StreamInfo get1StreamInfo(String streamId) {
		if (streamId != null) {
			for (StreamInfo forStreamInfo : this.streaminfo) {
				if (streamId.equals(forStreamInfo.getStreamId())) {
					return forStreamInfo;
				}
			}
		}
		return null;
	}

	public Map<String, String> getStreamAttributeMap(String streamId) {
		StreamInfo si = get1StreamInfo(streamId);
		return si == null ? null : si.getAttributesMap();
	}

	/**
	 * Reads filetype from the stream with id "authoring"; null when that stream is absent, or when
	 * it has no filetype, since only fileid gets a default.
	 */
	public String getSourceFormat() {
		StreamInfo si = get1StreamInfo("authoring");
		return si == null ? null : si.getAttributesMap().get(StreamInfo.FILETYPE);
	}

	@Override
	public String toString() {
		return new StringBuilder().
				append("StreamInfoResult [physicalid=").append(getPhysicalid()).
				append(", status=").append(getStatus()).
				append(", cestamp=").append(getCestamp()).
				append(", streaminfo=").append(getStreaminfo()).
				append(']').
				toString();
	}
}
