/*
 * Carries one conversion request as final values fixed in the constructor, and answers the
 * job-key-attribute interface from them so library code that reads job keys can run without a
 * stored job. Per-representation questions ignore the target representation name they get and
 * answer from the single model: its type is modelType and its physical id is modelIdentifier.
 * Configuration look-ups give an empty name and -1 ids. The input stream is always "authoring",
 * the source type always "Part", and the job never asks for update-only or forced update.
 */
package com.lanvebex.derivedoutput.examples;

import com.lanvebex.derivedoutput.dointerfaces.IPLMDOJobKeyAttributes;

import java.util.Map;
import java.util.Set;

/**
 * A conversion job of one object, not a configured family, as a caller of the library hands it
 * in: the job, the object, and what it is converted from and to.
 */
public class ConversionJob implements IPLMDOJobKeyAttributes {

    private final String jobPhysicalId;
    private final String category;
    private final String source;
    private final String modelType;
    private final String modelIdentifier;
    private final String target;
    private final String converter;
    /**
     * Held by reference, not copied: getMapConversionInputs hands back the very map the
     * constructor received.
     */
    private final Map<String, String> inputs;

    public ConversionJob(String jobPhysicalId, String category, String source, String modelType, String modelIdentifier,
            String target, String converter, Map<String, String> inputs) {
        this.jobPhysicalId = jobPhysicalId;
        this.category = category;
        this.source = source;
        this.modelType = modelType;
        this.modelIdentifier = modelIdentifier;
        this.target = target;
        this.converter = converter;
        this.inputs = inputs;
    }

    @Override
    public String getJobName() {
        // The name is built on each call, not stored: job id job-7 gives "DO job job-7".
        return "DO job " + jobPhysicalId;
    }

    @Override
    public String getJobPhysicalId() {
        return jobPhysicalId;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getModelType() {
        return modelType;
    }

    @Override
    public String getModelIdentifier() {
        return modelIdentifier;
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public String getRepType(String targetRepName) {
        // The target representation name is ignored, since the one model is every representation
        // of this job.
        return modelType;
    }

    @Override
    public String getConfigName(String targetRepName) {
        // With no configured family, the configuration name is empty and both internal ids below
        // are -1.
        return "";
    }

    @Override
    public short getConfigInternalID(String targetRepName) {
        return -1;
    }

    @Override
    public short getPrereqConfigInternalID(String targetRepName) {
        return -1;
    }

    @Override
    public String getRepPhysicalId(String targetRepName) {
        return modelIdentifier;
    }

    @Override
    public Set<String> getRefPhysicalIds() {
        // An empty, immutable set: the job references no other objects.
        return Set.of();
    }

    @Override
    public String getConverter() {
        return converter;
    }

    @Override
    public Map<String, String> getMapConversionInputs() {
        return inputs;
    }

    @Override
    public String getOutputStreamId() {
        // The output stream id is the raw target, so a STEP job with AP242 inputs still names its
        // output stream "STEP", with no parameter suffix.
        return target;
    }

    @Override
    public String getInputStreamId() {
        return "authoring";
    }

    @Override
    public String getSourceType() {
        return "Part";
    }

    @Override
    public String getPartExtension() {
        return "";
    }

    @Override
    public String getSubType() {
        return "";
    }

    @Override
    public boolean updateOnly() {
        return false;
    }

    @Override
    public boolean isForceUpdate() {
        return false;
    }

    @Override
    public String getConvUser() {
        // Null user and null title: the job carries neither a converting user nor a derived output
        // title of its own.
        return null;
    }

    @Override
    public String getDOTitle() {
        return null;
    }
}
