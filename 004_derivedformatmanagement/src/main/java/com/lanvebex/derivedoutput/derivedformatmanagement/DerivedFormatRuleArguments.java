package com.lanvebex.derivedoutput.derivedformatmanagement;

import com.matrixone.apps.framework.ui.UIUtil;
import com.matrixone.vplm.ParameterizationInfrastructure.IXPParameter;
import com.matrixone.vplm.ParameterizationInfrastructure.XPParameterBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameter form of a DerivedFormatRule, the rule used by user to convert a file into another one.
 *
 */
public class DerivedFormatRuleArguments extends XPParameterBase implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** CAD event to trigger the conversion. */
    private String event;

    /** CAD lifecycle state. */
    private String state;

    /** CAD file extension source. */
    private String source;

    /** CAD file extension target. */
    private String target;

    /** should update. */
    private boolean updateOnly = false;

    /** category (Drawing/Part). */
    private String category;

    /** map of arguments. Key is the name of the argument Value is the value of the argument. */
    private Map<String, String> parameters = new HashMap<>();

    /** converter id. **/
    private String converter;

    /** activation condition (given a license access) */
    private String activation;

    /** input streamID / rendition. */
    private String inputStreamId;

    /** output streamID / rendition. */
    private String outputStreamId;

    /** Is for conversion service */
    private boolean forConversionService = false;

    /** source type */
    private String sourceType;

    /** Represent value for Part:part_format or Drawing:drawing_format */
    private String partExtension;

    /** user */
    private String convUser;

    /** Sub-type */
    private String subType = "";

    /** Force update */
    private boolean forceUpdate = false;

    // ----------------------------------------------------------------
    // constructors
    // ----------------------------------------------------------------
    /**
     * Instantiates a new derived format rule arguments.
     */
    public DerivedFormatRuleArguments() {
        super();
    }

    /**
     * Instantiates a new derived format rule arguments.
     */
    public DerivedFormatRuleArguments(DerivedFormatRule rule) {
        super();

        // The stream IDs are recomputed from category, source, target and parameters rather than
        // copied, so they may differ from the rule's stored values.
        this.converter = rule.getConverter();
        this.category = rule.getCategory();
        this.event = rule.getEvent();
        this.state = rule.getState();
        this.source = rule.getSource();
        this.target = rule.getTarget();
        this.updateOnly = rule.isUpdateOnly();
        this.parameters = rule.getParameters();
        this.activation = rule.getActivation();

        // Compute the stream IDs
        Map streamIdMap = DerivedFormatMgtUtils.computeStreamID(this.category, this.source, this.target, rule.getInputStreamId(), rule.getOutputStreamId(),
                this.parameters);
        this.inputStreamId = (String) streamIdMap.get("inputStreamId");
        this.outputStreamId = (String) streamIdMap.get("outputStreamId");

        this.sourceType = rule.getSourceType();
        this.partExtension = rule.getPartExtension();
        this.convUser = rule.getConvUser();
        this.subType = rule.getSubType();
        this.forceUpdate = rule.isForceUpdate();
    }

    /**
     * Gets the arguments.
     *
     * @return the arguments
     */
    @Override
    public String[] getArguments() {

        // Compute the stream IDs
        Map streamIdMap = DerivedFormatMgtUtils.computeStreamID(this.category, this.source, this.target, this.inputStreamId, this.outputStreamId,
                this.parameters);
        this.inputStreamId = (String) streamIdMap.get("inputStreamId");
        this.outputStreamId = (String) streamIdMap.get("outputStreamId");

        // The order of the values must match getArgumentsLabels index by index and the indices
        // read by setArguments. Reordering one without the others shifts every field.
        return new String[] {
                this.category,
                this.event,
                this.state,
                this.source,
                this.target,
                Boolean.toString(this.updateOnly),
                stringifyParams(parameters),
                this.converter,
                this.activation,
                this.inputStreamId,
                this.outputStreamId,
                this.sourceType,
                this.partExtension,
                this.convUser,
                this.subType,
                Boolean.toString(this.forceUpdate)
        };
    }

    /**
     * Gets the arguments labels.
     *
     * @return the arguments labels
     */
    @Override
    public String[] getArgumentsLabels() {

        return new String[] {
                "category",
                "event",
                "state",
                "source",
                "target",
                "updateOnly",
                "parameters",
                "converter",
                "activation",
                "inputStreamId",
                "outputStreamId",
                "type",
                "partExtension",
                "conversionUserUUID",
                "subtype",
                "forceUpdate"
        };

    }

    /**
     * Two rules conflict when all their identifying fields are equal.
     *
     * @param parameter
     *            the parameter
     * @return true, if checks if is conflictual
     */
    @Override
    public boolean isConflictual(IXPParameter parameter) {
        // Every compared field is dereferenced on the other rule. Note that convUser, updateOnly,
        // forceUpdate and activation are not compared.
        if (parameter instanceof DerivedFormatRuleArguments selectedRule) {
            return selectedRule.converter.equals(this.converter)
                    && selectedRule.category.equals(this.category)
                    && selectedRule.event.equals(this.event) && selectedRule.state.equals(this.state)
                    && selectedRule.source.equals(this.source) && selectedRule.target.equals(this.target)
                    && selectedRule.parameters.equals(this.parameters)
                    && selectedRule.inputStreamId.equals(this.inputStreamId)
                    && selectedRule.outputStreamId.equals(this.outputStreamId)
                    && selectedRule.sourceType.equals(this.sourceType) && selectedRule.partExtension.equals(this.partExtension)
                    && selectedRule.subType.equals(this.subType);
        }
        return false;
    }

    /**
     * sets rule argument.
     *
     * @param iArgs
     *            the i args
     * @return the int
     */
    @Override
    public int setArguments(String[] iArgs) {

        // Accepts 7 to 16 values and returns 1 for any other count, leaving the fields unchanged.
        // It returns 0 on success.
        if ((iArgs.length < 7) || (iArgs.length > 16)) {
            return 1;
        }
        this.category = iArgs[0];
        this.event = iArgs[1];
        this.state = iArgs[2];
        this.source = iArgs[3];
        this.target = iArgs[4];
        this.updateOnly = Boolean.valueOf(iArgs[5]);
        this.parameters = parseParams(iArgs[6]);

        // With 7 or 8 values, index 7 is ignored and the converter and activation defaults apply.
        // Those short forms infer sourceType as below, with no partExtension, and leave convUser
        // unset.
        if (iArgs.length > 8) {
            this.converter = iArgs[7];
            this.activation = iArgs[8];
            // Stream IDs are read only when there are 11 or more values. Otherwise computeStreamID
            // gets the current values, null on a fresh object.
            if (iArgs.length > 10) {
                this.inputStreamId = iArgs[9];
                this.outputStreamId = iArgs[10];
            }
            // With 9 to 13 values, index 11 onward is not read. sourceType is then inferred:
            // "Part" when the source is a listed part extension, otherwise "Drawing".
            if (iArgs.length > 13) {
                this.sourceType = iArgs[11];
                this.partExtension = iArgs[12];
                this.convUser = iArgs[13];
                if (iArgs.length > 14) {
                    this.subType = iArgs[14];
                }
                if (iArgs.length > 15) {
                    this.forceUpdate = Boolean.valueOf(iArgs[15]);
                }
            } else {
                this.sourceType = (DerivedFormatManagementConstants.PartExtension.contains(this.source)) ? "Part"
                        : "Drawing";
                this.partExtension = "";
                this.convUser = "";
                this.subType = "";
                this.forceUpdate = false;
            }
        } else {
            this.converter = "3DEXPERIENCE";
            this.activation = "defaultinactive";
            this.sourceType = (DerivedFormatManagementConstants.PartExtension.contains(this.source)) ? "Part" : "Drawing";
            this.partExtension = "";
        }

        // Compute the stream IDs
        Map streamIdMap = DerivedFormatMgtUtils.computeStreamID(this.category, this.source, this.target, this.inputStreamId, this.outputStreamId,
                this.parameters);
        this.inputStreamId = (String) streamIdMap.get("inputStreamId");
        this.outputStreamId = (String) streamIdMap.get("outputStreamId");

        return 0;
    }

    /**
     * Parses the params.
     *
     * @param stringParams
     *            the string params
     * @return the map
     */
    private Map<String, String> parseParams(String stringParams) {
        Map<String, String> map = new HashMap<>();
        if (UIUtil.isNotNullAndNotEmpty(stringParams)) {
            // The format is "k1=v1,k2=v2". Keys and values cannot contain commas. A value may
            // contain "=" because the split is limited to 2 pieces, and a bare "k" maps to "". A
            // repeated key keeps its last value.
            String[] params = stringParams.split(","); //$NON-NLS-1$
            for (int i = 0; i < params.length; i++) {
                String[] param = params[i].split("=", 2); //$NON-NLS-1$
                map.put(param[0], param.length > 1 ? param[1] : "");
            }
        }
        return map;
    }

    /**
     * Stringify params.
     *
     * @param map
     *            the map
     * @return the string
     */
    private String stringifyParams(Map<String, String> map) {
        // This is the inverse of parseParams. The trailing comma is removed, and an empty map
        // gives "". Entry order follows HashMap iteration, so two equal maps can print
        // differently.
        int size = map.size();
        StringBuilder result = new StringBuilder(size * 64);

        for (Map.Entry<String, String> param : map.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            result.append(key);
            result.append('=');
            result.append(value);
            result.append(',');
        }

        if (result.length() > 0) {
            result.deleteCharAt(result.length() - 1);
        }

        return result.toString();
    }

    /**
     * Gets the category.
     *
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Gets the event.
     *
     * @return the event
     */
    public String getEvent() {
        return event;
    }

    /**
     * Gets the state.
     *
     * @return the state
     */
    public String getState() {
        return state;
    }

    /**
     * Gets the source.
     *
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * Gets the target.
     *
     * @return the target
     */
    public String getTarget() {
        return target;
    }

    /**
     * Gets the parameters.
     *
     * @return the parameters
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Gets the converter.
     *
     * @return the converter
     */
    public String getConverter() {
        return converter;
    }

    /**
     * Gets the activation.
     *
     * @return the activation
     */
    public String getActivation() {
        return activation;
    }

    /**
     * Gets the input streamId.
     *
     * @return the input streamId
     */
    public String getInputStreamId() {
        return inputStreamId;
    }

    /**
     * Gets the output streamId.
     *
     * @return the output streamId
     */
    public String getOutputStreamId() {
        return outputStreamId;
    }

    /**
     * Checks if is for conversion service.
     *
     * @return true, if is for conversion service
     */
    public boolean isForConversionService() {
        return this.forConversionService;
    }

    /**
     * Gets the updateOnly.
     *
     * @return the updateOnly
     */
    public boolean isUpdateOnly() {
        return this.updateOnly;
    }

    /**
     * Gets the type
     *
     * @return the type
     */
    public String getSourceType() {
        return this.sourceType;
    }

    /**
     * Gets the partExtension
     *
     * @return the partExtension
     */
    public String getPartExtension() {
        return this.partExtension;
    }

    /**
     * Gets the user
     *
     * @return the convUser
     */
    public String getConvUser() {
        return this.convUser;
    }

    /**
     * Get the subType
     *
     * @return the subType
     */
    public String getSubType() {
        return subType;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    @Override
    public String toString() {
        // Fields are joined with '|' in the same order as getArguments, and nulls print as "null".
        StringBuilder builder = new StringBuilder(256);
        builder.append(this.category);
        builder.append('|');
        builder.append(this.event);
        builder.append('|');
        builder.append(this.state);
        builder.append('|');
        builder.append(this.source);
        builder.append('|');
        builder.append(this.target);
        builder.append('|');
        builder.append(this.updateOnly);
        builder.append('|');
        builder.append(stringifyParams(this.parameters));
        builder.append('|');
        builder.append(this.converter);
        builder.append('|');
        builder.append(this.activation);
        builder.append('|');
        builder.append(this.inputStreamId);
        builder.append('|');
        builder.append(this.outputStreamId);
        builder.append('|');
        builder.append(this.sourceType);
        builder.append('|');
        builder.append(this.partExtension);
        builder.append('|');
        builder.append(this.convUser);
        builder.append('|');
        builder.append(this.subType);
        builder.append('|');
        builder.append(forceUpdate);
        return builder.toString();
    }
}
