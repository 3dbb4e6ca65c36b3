package com.lanvebex.dopojo;

import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One representation given as input to the derived output services: its physical id, type, source
 * format and CAD origin, its derived output streams, and the file names by format.
 */
public class ENODOInputReps {

	private String physicalId;

	private String type;

	private String source;

	private String cadOrigin;

	/**
	 * Starts empty, so a representation given no streams answers an empty list, not null, unless
	 * setDOStreams is handed null.
	 */
	private List<IENODOStream> doStreams = new ArrayList<>();

	/** format to file name(s); kept raw, as callers read either names or lists of names */
	@SuppressWarnings("rawtypes")
	private HashMap mapformatToFilename = new HashMap();

	public String getPhysicalId() {
		return this.physicalId;
	}

	public void setPhysicalId(final String physicalId) {
		this.physicalId = physicalId;
	}

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getSource() {
		return this.source;
	}

	public void setSource(final String source) {
		this.source = source;
	}

	public String getCadOrigin() {
		return this.cadOrigin;
	}

	public void setCadOrigin(final String cadOrigin) {
		this.cadOrigin = cadOrigin;
	}

	/**
	 * Returns the held list itself, not a copy, so a caller that adds to it changes this
	 * representation's streams.
	 */
	public List<IENODOStream> getDOStreams() {
		return this.doStreams;
	}

	public void setDOStreams(final List<IENODOStream> doStreams) {
		this.doStreams = doStreams;
	}

	@SuppressWarnings("rawtypes")
	public HashMap getMapformatToFilename() {
		return this.mapformatToFilename;
	}

	@SuppressWarnings("rawtypes")
	public void setMapformatToFilename(final HashMap mapformatToFilename) {
		this.mapformatToFilename = mapformatToFilename;
	}
}
