/*
 * A getter-only view of a derived-output job's key data: job and model identity, source and
 * target, converter and conversion inputs, input and output stream ids, and update flags. Details
 * for each representation, such as rep type, config name, the two config internal ids and the rep
 * physical id, are looked up by target representation name.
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

	public String getRepType(String targetRepName);
	public String getConfigName(String targetRepName);
	public short getConfigInternalID(String targetRepName);
	public short getPrereqConfigInternalID(String targetRepName);

	public String getRepPhysicalId(String targetRepName);
	public Set<String> getRefPhysicalIds();
	public String getConverter();

	public Map<String, String> getMapConversionInputs();

	public String getOutputStreamId();
	public String getInputStreamId();

	public String getSourceType();
	public String getPartExtension();
	public String getSubType();

	public boolean updateOnly();
	public boolean isForceUpdate();
	public String getConvUser();
	public String getDOTitle();
}
