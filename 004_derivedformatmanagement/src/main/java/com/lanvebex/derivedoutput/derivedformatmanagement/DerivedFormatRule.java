package com.lanvebex.derivedoutput.derivedformatmanagement;

import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.framework.ui.UIUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DerivedFormatRule is the bean representing a rule used by user to convert a file into another one.
 *
 */
public class DerivedFormatRule implements Serializable {

    private static final Logger _log = LoggerFactory.getLogger(DerivedFormatRule.class);

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** name of the rule. */
    private String name;

    /** CAD event to trigger the conversion. */
    private String event;

    /** CAD event to display on the UI (i18n) */
    private String eventToDisplay;

    /** CAD lifecycle state. */
    private String state;

    /** CAD state to display on the UI (i18n) */
    private String stateToDisplay;

    /** CAD file extension source. not i18n */
    private String source;

    /** CAD extension to display on the UI (i18n) */
    private String sourceToDisplay;

    /** CAD file extension target */
    private String target;

    /** should update */
    private boolean updateOnly = false;

    /** category: Drawing or Part */
    private String category;

    /** map of arguments. Key is the name of the argument Value is the value of the argument. */
    private Map<String, String> parameters = new HashMap<>();

    /** is rule deployed or not. */
    private boolean deployed; // The default value false.

    /** action plan to be defined: deployed / not */
    private String action;

    /** converter id. **/
    private String converter;

    /** activation condition (given a license access) */
    private String activation;

    /** policy associated with the rule */
    private String policy;

    /** input streamID / rendition. */
    private String inputStreamId;

    /** output streamID / rendition. */
    private String outputStreamId;

    /** source type */
    private String sourceType = "";

    /** Represent value for Part:part_format or Drawing:drawing_format */
    private String partExtension = "";

    /** user */
    private String convUser = "";

    /** CAD sub type */
    private String subType = "";

    /** set if update even if derived output is existing */
    private boolean forceUpdate = false;

    /** exchange format */
    private byte exchangeFormat;

    // ----------------------------------------------------------------
    // constructors
    // ----------------------------------------------------------------

    /**
     * Default Constructor.
     */
    public DerivedFormatRule() {
        // NOOP
    }

    /**
     * Injection constructor using explicit parameters.
     *
     * @param context
     *            the context
     * @param rule
     *            the rule
     * @param policy
     *            the policy
     */
    public DerivedFormatRule(Context context, DerivedFormatRuleArguments rule, String policy) {
        // The constructor copies every field from the argument form and then resolves the display
        // strings. Policy is set first because getStateToDisplay returns blank when it is empty.
        this.policy = policy;
        this.name = rule.getID();
        this.event = rule.getEvent();
        this.state = rule.getState();
        this.source = rule.getSource();
        this.target = rule.getTarget();
        this.updateOnly = rule.isUpdateOnly();
        this.category = rule.getCategory();
        // The parameters map is shared with the argument object, not copied, so changes through
        // either one are seen by both.
        this.parameters = rule.getParameters();
        this.deployed = rule.isDeployed();
        // The action tag is derived from the deployed flag only here. A later setDeployed call
        // does not refresh it, so setAction must be called alongside it to keep the two in step.
        this.action = getAction(this.deployed);
        this.converter = rule.getConverter();
        this.activation = rule.getActivation();

        // The event and state display strings need event, state and policy to be assigned already.
        // Moving these calls above those assignments would resolve labels from null fields.
        this.eventToDisplay = getEventToDisplay(context);
        this.stateToDisplay = getStateToDisplay(context);

        this.inputStreamId = rule.getInputStreamId();
        this.outputStreamId = rule.getOutputStreamId();

        this.sourceType = rule.getSourceType();
        this.partExtension = rule.getPartExtension();

        this.subType = rule.getSubType();
        // This must come after category, source, converter, sourceType and subType are set. All
        // five feed the resource key or the choice of NLS file.
        this.sourceToDisplay = getSourceToDisplay(context);

        this.convUser = rule.getConvUser();

        this.forceUpdate = rule.isForceUpdate();

    }

    /**
     * Returns the action.
     *
     * @param isDeployed
     *            the isDeployed flag
     * @return le nom de l'action correspondant au tag
     */
    private String getAction(boolean isDeployed) {
        // These two tag strings are the only values this method produces, deployed or notdeployed.
        return isDeployed ? "deployed" : "notdeployed"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    // --------------------------------------------------------------------
    // i18n methods
    // --------------------------------------------------------------------
    /**
     * Gets the event to display.
     *
     * @param context
     *            the context
     * @return the event to display
     */
    private String getEventToDisplay(Context context) {
        // The key is built from the raw event, for example event "Save" gives
        // "emxDerivedFormatManagement.Save". A null event yields the key suffix "null".
        return EnoviaResourceBundle.getProperty(context, "emxDerivedFormatManagementStringResource", context.getLocale(), //$NON-NLS-1$
                "emxDerivedFormatManagement." + this.event); //$NON-NLS-1$
    }

    /**
     * Gets the state to display. Manage properly null states if user choosed <default>
     *
     * @param context
     *            the context
     * @return the state to display
     *
     */
    private String getStateToDisplay(Context context) {

        // Without a policy there is no lifecycle to translate against, so the state label is blank
        // rather than an error.
        if (UIUtil.isNullOrEmpty(this.policy)) {
            _log.debug("Empty Policy - returning blank display State");
            return "";
        } else {
            // A null or empty state, the user's default choice, also gives a blank label instead
            // of a lookup.
            if (UIUtil.isNotNullAndNotEmpty(this.state)) {
                try {
                    return EnoviaResourceBundle.getStateI18NString(context, this.policy, this.state, context.getLocale().getLanguage());
                } catch (MatrixException e) {
                    // A lookup failure is logged and turned into a blank label, so building the
                    // rule never fails on state i18n.
                    _log.error("DerivedFormatRule : error fetching NLS values for state : ", e);
                    return "";
                }
            } else {
                return "";
            }
        }

    }

    /**
     * Gets the source to display.
     *
     * @param context
     *            the context
     * @return the source to display
     */
    private String getSourceToDisplay(Context context) {

        // Use the converter's NLS file if one is provided for i18n of the displayed format name in GUI
        // Label from subType if available, else from sourceType (Product / Part / Drawing),
        // else from category/source (Drawing - DXF/DXB ...)
        String nlsBaseFile = getNLSFileBaseName(context, this.converter);
        // getNLSFileBaseName returns an empty string when the cache is absent or the lookup fails.
        // Here that falls back to the shared resource file.
        if (UIUtil.isNullOrEmpty(nlsBaseFile)) {
            nlsBaseFile = "emxDerivedFormatManagementStringResource";
        }

        // The subType label wins over sourceType, and sourceType wins over category/source. For
        // example, category "Drawing" with subType "X" gives the key
        // "emxDerivedFormatManagement.Drawing.X".
        if (UIUtil.isNotNullAndNotEmpty(this.subType)) {
            return EnoviaResourceBundle.getProperty(context, nlsBaseFile, context.getLocale(), //$NON-NLS-1$
                    "emxDerivedFormatManagement." + this.category + "." + this.subType); //$NON-NLS-1$
        } else if (UIUtil.isNotNullAndNotEmpty(this.sourceType)) {
            // The sourceType label always comes from the shared resource file, not the converter's
            // file. The type is lowercased, so "Part" becomes
            // "emxDerivedFormatManagement.label.part".
            return EnoviaResourceBundle.getProperty(context, "emxDerivedFormatManagementStringResource", context.getLocale(), //$NON-NLS-1$
                    "emxDerivedFormatManagement.label." + this.sourceType.toLowerCase());
        } else {
            // The last fallback uses category and source, for example
            // "emxDerivedFormatManagement.Drawing.DXF".
            return EnoviaResourceBundle.getProperty(context, nlsBaseFile, context.getLocale(), //$NON-NLS-1$
                    "emxDerivedFormatManagement." + this.category + "." + this.source); //$NON-NLS-1$
        }
    }

    // ----------------------------------------------------------------
    // simple getters
    // ----------------------------------------------------------------
    /**
     * Gets the event.
     *
     * @return the event
     */
    public String getEvent() {
        return event;
    }

    /**
     * Gets the event to display.
     *
     * @return the event to display
     */
    public String getEventToDisplay() {
        return eventToDisplay;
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
     * Gets the state to display.
     *
     * @return the state to display
     */
    public String getStateToDisplay() {
        return stateToDisplay;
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
     * Gets the source to Display.
     *
     * @return the source
     */
    public String getSourceToDisplay() {
        return sourceToDisplay;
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
     * Gets the category.
     *
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Checks if the rule is deployed.
     *
     * @return true, if the rule is deployed
     */
    public boolean isDeployed() {
        return deployed;
    }

    /**
     * Sets the deployed.
     *
     * @param deployed
     *            the deployed value
     */
    public void setDeployed(boolean deployed) {
        // Changing deployed here does not update action.
        this.deployed = deployed;
    }

    /**
     * Gets the action.
     *
     * @return the name of the action
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the action.
     *
     * @param action
     *            the new action
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Gets the parameters.
     *
     * @return the map of parameters
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name
     *            the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    // ----------------------------------------------------------------
    // simple setters
    // ----------------------------------------------------------------
    /**
     * Sets the event.
     *
     * @param event
     *            the new event
     */
    public void setEvent(String event) {
        this.event = event;
    }

    /**
     * Sets the state.
     *
     * @param state
     *            the new state
     */
    public void setState(String state) {
        this.state = state;
    }

    /**
     * Sets the source.
     *
     * @param source
     *            the new source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Sets the target.
     *
     * @param target
     *            the new target
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Sets the category.
     *
     * @param category
     *            the new category
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Sets the parameters.
     *
     * @param parameters
     *            the map of parameters
     */
    public void setParameters(Map<String, String> parameters) {
        // The map is stored as given, without copying.
        this.parameters = parameters;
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
     * Sets the converter.
     *
     * @param converter
     *            the new converter
     */
    public void setConverter(String converter) {
        this.converter = converter;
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
     * Sets the activation.
     *
     * @param activation
     *            the new activation
     */
    public void setActivation(String activation) {
        this.activation = activation;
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
     * Sets the input streamId.
     *
     * @param inputStreamId
     *            the new input streamId
     */
    public void setInputStreamId(String inputStreamId) {
        this.inputStreamId = inputStreamId;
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
     * Sets the output streamId.
     *
     * @param outputStreamId
     *            the output streamId
     */
    public void setOutputStreamId(String outputStreamId) {
        this.outputStreamId = outputStreamId;
    }

    /**
     * Gets the updateOnly.
     *
     * @return the updateOnly
     */
    public boolean isUpdateOnly() {
        return updateOnly;
    }

    /**
     * Sets the updateOnly.
     *
     * @param updateOnly
     *            the updateOnly
     */
    public void setUpdateOnly(boolean updateOnly) {
        this.updateOnly = updateOnly;
    }

    /**
     * Gets the type
     *
     * @return the type
     */
    public String getSourceType() {
        return sourceType;
    }

    /**
     * Sets the type.
     *
     * @param type
     *            the source type
     */
    public void setSourceType(String type) {
        this.sourceType = type;
    }

    /**
     * Gets the partExtension
     *
     * @return the partExtension
     */
    public String getPartExtension() {
        return partExtension;
    }

    /**
     * Sets the partExtension.
     *
     * @param partExtension/
     *            drawingExtension
     */
    public void setPartExtension(String partExtension) {
        this.partExtension = partExtension;
    }

    /**
     * Gets the user
     *
     * @return the convUser
     */
    public String getConvUser() {
        return convUser;
    }

    /**
     * Sets the convUser.
     *
     * @param convUser
     *            the conversion user
     */
    public void setConvUser(String convUser) {
        this.convUser = convUser;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public byte getExchangeFormat() {
        return exchangeFormat;
    }

    public void setExchangeFormat(byte exchangeFormat) {
        this.exchangeFormat = exchangeFormat;
    }

    /**
     * Looks up the NLS base name registered for a converter in the "declarative-format" cache
     * under "converterNls". It returns an empty string when that cache or entry is missing, or
     * when reading it fails.
     */
    private String getNLSFileBaseName(Context ctx, String mapKey) {
        String nlsFile = "";

        try {
            Map cacheMap = (Map) CacheUtil.getCacheObject(ctx, "declarative-format");
            if ((null != cacheMap) && (null != cacheMap.get("converterNls"))) {
                Map nlsMap = (Map) cacheMap.get("converterNls");
                // Use fallback if no NLS has been provided for this converter
                nlsFile = (String) nlsMap.getOrDefault(mapKey, "emxDerivedFormatManagementStringResource");
                _log.trace("CacheMap not empty, base name from cache map :: {}", nlsFile);
            }
        } catch (FrameworkException e) {
            // Errors are logged and swallowed, and the caller then applies its own fallback.
            _log.error("DerivedFormatRule : error fetching NLS baseFile for converter: {} : {} ", mapKey, e);
        }
        return nlsFile;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder(512);
        builder.append("DerivedFormatRule [name=");
        builder.append(name);
        builder.append(", event=");
        builder.append(event);
        builder.append(", eventToDisplay=");
        builder.append(eventToDisplay);
        builder.append(", state=");
        builder.append(state);
        builder.append(", stateToDisplay=");
        builder.append(stateToDisplay);
        builder.append(", source=");
        builder.append(source);
        builder.append(", sourceToDisplay=");
        builder.append(sourceToDisplay);
        builder.append(", target=");
        builder.append(target);
        builder.append(", updateOnly=");
        builder.append(updateOnly);
        builder.append(", category=");
        builder.append(category);
        builder.append(", parameters=");
        builder.append(parameters);
        builder.append(", deployed=");
        builder.append(deployed);
        builder.append(", action=");
        builder.append(action);
        builder.append(", converter=");
        builder.append(converter);
        builder.append(", activation=");
        builder.append(activation);
        builder.append(", policy=");
        builder.append(policy);
        builder.append(", inputStreamId=");
        builder.append(inputStreamId);
        builder.append(", outputStreamId=");
        builder.append(outputStreamId);
        builder.append(", type=");
        builder.append(sourceType);
        builder.append(", partExtension=");
        builder.append(partExtension);
        builder.append(", convUser=");
        builder.append(convUser);
        builder.append(", subType=");
        builder.append(subType);
        builder.append(", forceUpdate=");
        // This line goes through the getter while the others read fields directly. The output is
        // the same.
        builder.append(isForceUpdate());
        builder.append(", exchangeFormat=");
        builder.append(exchangeFormat);
        builder.append("]");
        return builder.toString();
    }
}
