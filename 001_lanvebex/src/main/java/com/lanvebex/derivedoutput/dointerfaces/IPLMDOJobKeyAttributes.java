/*
 * Declares read-only access to a job's key attributes: its identity, category, source and target,
 * model, converter, conversion inputs and stream ids.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import java.util.Map;
import java.util.Set;

public interface IPLMDOJobKeyAttributes {
	
	
	public String getJobName();
	public String getJobPhysicalId();
	public String getCategory();
	public String getSource();
	public String getModelType();
	public String getModelIdentifier();
	public String getTarget();
	/**
	 * These three lookups take a port id, so one job can answer differently per port.
	 */
	public String getRepType(String portId);
	public String getConfigName(String portId);
	public String getRepPhysicalId(String portId);
	public Set<String> getRefPhysicalIds();
	public String getConverter();
	public Map<String, String> getMapConversionInputs();
	public String getOutputStreamId();
	public String getInputStreamId();
	public String getSourceType();
	public String getPartExtension();

}
