/*
 * Holds the fields of one conversion usage event, which ENODOUsageAnalyticsRequestManager fills
 * from a job and serializes with Jackson's ObjectMapper, where each public getter becomes a JSON
 * property. Several getters compute their value instead of returning a field. The conversion type
 * is built from the two formats, the formats are upper-cased, both durations come from the
 * epoch-millisecond dates, and the credit and converter name are constants. Values given to the
 * setters for the conversion type and the two durations therefore never reach the output.
 */
package com.lanvebex.derivedoutput.analytics;

import java.io.Serializable;

public class ENODOAnalyticsRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Final and without setters, so every request reports the same schema name and version.
	 */
	private final String r_schemaName = "suconversionusage";
	private final String r_schemaVersion = "1.3";
	/**
	 * Defaults to the same name that getConverter__name returns, but unlike that value it can be
	 * changed through setR_service.
	 */
	private String r_service = "DerivedFormatConverter";
	
	/**
	 * Set by the manager from System.currentTimeMillis, as is the event start.
	 */
	private long r_timestamp;
	private String event__id;
	private long event__start;	
	private String conversions__id;
	private String conversion__type;
	private String source__format;
	private String source__object__type;
	private String target__format;
	private String conversion__status;
	private long date__creation;
	private String tenant__id;
	private long date__start;
	private long date__end;
	private String source__stream__id;
	private String target__stream__id;
	private String source__format_owner;
	private String cluster__id;
	private String source__service;
	private String target__service;
	private String source__address;
	private double wait__duration;
	private double conversion__duration;

	
	public String getSource__object__type() {
		return source__object__type;
	}
	public void setSource__object__type(String source__object__type) {
		this.source__object__type = source__object__type;
	}

	/**
	 * Always 0; no field stores it.
	 */
	public int getCredit__consumed() {
		return 0;
	}
	
	public String getCluster__id() {
		return cluster__id;
	}

	public void setCluster__id(String cluster__id) {
		this.cluster__id = cluster__id;
	}

	public String getSource__service() {
		return source__service;
	}

	public void setSource__service(String source__service) {
		this.source__service = source__service;
	}

	public String getTarget__service() {
		return target__service;
	}

	public void setTarget__service(String target__service) {
		this.target__service = target__service;
	}


	public String getR_schemaName() {
		return r_schemaName;
	}
	
	public String getR_schemaVersion() {
		return r_schemaVersion;
	}

	
	public String getR_service() {
		return r_service;
	}
	public void setR_service(String r_service) {
		this.r_service = r_service;
	}
	public long getR_timestamp() {
		return r_timestamp;
	}
	public void setR_timestamp(long r_timestamp) {
		this.r_timestamp = r_timestamp;
	}
	public String getEvent__id() {
		return event__id;
	}
	public void setEvent__id(String event__id) {
		this.event__id = event__id;
	}
	public long getEvent__start() {
		return event__start;
	}
	public void setEvent__start(long event__start) {
		this.event__start = event__start;
	}
	public String getConversions__id() {
		return conversions__id;
	}
	public void setConversions__id(String conversions__id) {
		this.conversions__id = conversions__id;
	}
	public String getConversion__type() {
		// Both formats must be set, or toUpperCase on null throws NullPointerException. Example:
		// source step and target pdf give STEP TO PDF.
		String frmt = source__format.toUpperCase()+" TO "+target__format.toUpperCase();
		return frmt;
	}
	public void setConversion__type(String conversion__type) {
		this.conversion__type = conversion__type;
	}
	public String getSource__format() {
		// Upper-cased on read only; the stored field keeps the setter's case.
		return source__format.toUpperCase();
	}
	public void setSource__format(String source__format) {
		this.source__format = source__format;
	}
	public String getTarget__format() {
		return target__format.toUpperCase();
	}
	public void setTarget__format(String target__format) {
		this.target__format = target__format;
	}
	public String getConversion__status() {
		return conversion__status;
	}
	public void setConversion__status(String conversion__status) {
		this.conversion__status = conversion__status;
	}
	public long getDate__creation() {
		return date__creation;
	}
	public void setDate__creation(long date__creation) {
		this.date__creation = date__creation;
	}
	public String getConverter__name() {
		return "DerivedFormatConverter";
	}
	public String getTenant__id() {
		return tenant__id;
	}
	public void setTenant__id(String tenant__id) {
		this.tenant__id = tenant__id;
	}
	public long getDate__start() {
		return date__start;
	}
	public void setDate__start(long date__start) {
		this.date__start = date__start;
	}
	public long getDate__end() {
		return date__end;
	}
	public void setDate__end(long date__end) {
		this.date__end = date__end;
	}
	public String getSource__stream__id() {
		return source__stream__id;
	}
	public void setSource__stream__id(String source__stream__id) {
		this.source__stream__id = source__stream__id;
	}
	public String getTarget__stream__id() {
		return target__stream__id;
	}
	public void setTarget__stream__id(String target__stream__id) {
		this.target__stream__id = target__stream__id;
	}
	public String getSource__format_owner() {
		return source__format_owner;
	}
	public void setSource__format_owner(String source__format_owner) {
		this.source__format_owner = source__format_owner;
	}
	public String getSource__address() {
		return source__address;
	}
	public void setSource__address(String source__address) {
		this.source__address = source__address;
	}
	/**
	 * In seconds, with their fractions: 2500 ms gives 2.5. The setter's value is never returned.
	 */
	public double getWait__duration() {
		// The long subtraction runs before the division by 1000.0, so fractions survive. Unset
		// dates stay 0, so both dates must be set for a meaningful wait.
		return (date__start - date__creation)/1000.0;
	}
	public void setWait__duration(double wait__duration) {
		this.wait__duration = wait__duration;
	}
	/**
	 * In seconds, as the wait duration; the result comes only from the start and end dates.
	 */
	public double getConversion__duration() {
		// Example: a start at 1000 ms and an end at 61000 ms give 60.0; an end earlier than the
		// start gives a negative value.
		return (date__end - date__start)/1000.0;
	}
	public void setConversion__duration(double conversion__duration) {
		this.conversion__duration = conversion__duration;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
