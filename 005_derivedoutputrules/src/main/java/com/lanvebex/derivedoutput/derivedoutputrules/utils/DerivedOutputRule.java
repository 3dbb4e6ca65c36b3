/*
 * Parses one pipe-separated derived output rule string into typed fields, fills in stream ids when
 * they are missing, derives a rule id from the fields, and can translate its labels and emit them
 * as a map for JSON. The constructor does all the parsing; the display labels start empty and are
 * filled only by setLanguage, so it must run before createCAAJsonForDORule for translated output.
 * getFileExtension prefers an explicit Extension parameter and otherwise falls back to a static
 * name-based mapping that DerivedOutputFormat also calls.
 */
package com.lanvebex.derivedoutput.derivedoutputrules.utils;

import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatMgtUtils;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DerivedOutputRule implements Serializable {

    /**
     * Logger
     */
    static final private Logger _log = LoggerFactory.getLogger(DerivedOutputRule.class);

    /** serialVersionUID*/
	private static final long serialVersionUID = 1L;

	/** rule identifier, generated from the rule fields*/
    private String ruleId          = "";
    /** Rule type for example load or export*/
    private String ruleType        = "";
    /** Rule state*/
    private String state           = "";
    /** DO category for example cad, base*/
    private String category        = "";
    /** source format*/
    private String source          = "";
    /** target format*/
    private String target          = "";
    /** params*/
    private Map<String, String> parameters = new HashMap<String, String>();
    /** converter to execute rule*/
    private String converter       = "";
    /** activation user attribute rule*/
    private String activation      = "";
    /** source label should be translate*/
    private String sourceToDisplay = "";
    /** target label should be translate*/
    private String targetToDisplay = "";
    /** name, value and translations*/
    private List<Map<String, String>> parametersToDisplay = new ArrayList<Map<String, String>>();
    /** inputStreamId*/
    private String inputStreamId  = "";
    /** outputStreamId*/
    private String outputStreamId = "";
    /** updateOnly*/
    private boolean updateOnly = false;
    /** sourceType Drawing or CATPart*/
    private String sourceType = "";
    /** part extension*/
    private String partExtension = "";
    /** conv user for domain object*/
    private String convUser        = "";
    /** The rule subType. Optional use */
    private String subType = "";
    /** forceUpdate. Source files will be checked-out the time needed to be updated*/
    private boolean forceUpdate = false;

    /**
     * Constructor with A DERIVED OUTPUT RULE string.
     *
     * @param derivedFormatStr
     */
    public DerivedOutputRule(String derivedFormatStr) {

        // The whole string is trimmed before splitting on "|"; positions 0 to 6 are category, rule
        // type, state, source, target, the updateOnly flag and the parameter list.
        StringList derivedFormatList = FrameworkUtil.split(derivedFormatStr.trim(),"|");
        int length = derivedFormatList.size();

        // Accepted sizes are 8 to 16 fields; a size outside that range is only logged, and parsing
        // goes on with the same fixed positions.
        if (!((length >= 8) && length <=16)) {

            _log.warn("DerivedOutputRule with incorrect - {} args :: {}", length, derivedFormatStr);
        }

        this.category      = derivedFormatList.get(0);
        this.ruleType      = derivedFormatList.get(1);
        this.state         = derivedFormatList.get(2);
        this.source        = derivedFormatList.get(3);
        this.target        = derivedFormatList.get(4);
        // Boolean.valueOf gives true only for "true" in any case; "yes", "1" or an empty field
        // give false. The same holds for forceUpdate.
        this.updateOnly    = Boolean.valueOf(derivedFormatList.get(5));
        // Fills both the parameters map and the parametersToDisplay list from this one field.
        parseParams(derivedFormatList.get(6));

        // Optional fields come in groups gated by size: more than 8 fields reads converter and
        // activation, more than 10 the two stream ids, more than 13 source type, part extension
        // and conv user, then subType from 15 fields and forceUpdate from 16. For example a
        // 12-field rule reads up to the stream ids and leaves index 11 unread; a rule of exactly 8
        // fields reads none of these and keeps their empty defaults.
        if (length > 8) {
            this.converter  = derivedFormatList.get(7);
            this.activation = derivedFormatList.get(8);
            
            if (length > 10) {
                this.inputStreamId  = derivedFormatList.get(9);
                this.outputStreamId = derivedFormatList.get(10);
                
                if (length > 13) {
                    this.sourceType     = derivedFormatList.get(11);
                    this.partExtension  = derivedFormatList.get(12);
                    this.convUser       = derivedFormatList.get(13);
                    
                    if (length > 14) {
                        this.subType = derivedFormatList.get(14);
                        
                        if (length > 15) {
                            this.forceUpdate = Boolean.valueOf(derivedFormatList.get(15));
                        }
                    }             
                }
            }
        }
        
        else {
            // Reached for 8 or fewer fields, so converter and activation stay empty and the stream
            // ids are left to the computation below.
            _log.warn("deprecated rule, complete with default value args={}", derivedFormatList);
        }

        // Runs when either stream id is still empty, which covers every rule of 10 or fewer
        // fields; the current values are passed in and both ids are overwritten with the returned
        // map's inputStreamId and outputStreamId entries.
        if(this.inputStreamId.isEmpty() || this.outputStreamId.isEmpty()  )
        {
            Map<String,String> streamIds = DerivedFormatMgtUtils.computeStreamID(this.category
                                                         ,this.source
                                                         ,this.target
                                                         ,this.inputStreamId
                	                                 ,this.outputStreamId
                                                         , this.parameters
                                                         );
            this.inputStreamId  = streamIds.get("inputStreamId");
            this.outputStreamId = streamIds.get("outputStreamId");
        }
        
        // Computed after the stream ids are settled so computed ids take part; updateOnly,
        // activation, convUser, subType and forceUpdate are not passed, so rules that differ only
        // in those get identical inputs to the id.
        this.ruleId =  DerivedFormatMgtUtils.generateSHARuleId(this.category
                										   ,this.ruleType
                                                           ,this.state
                                                           ,this.source
                                                           ,this.target
                                                           ,this.parameters
                                                           ,this.converter
                                                           ,this.inputStreamId
                                                           ,this.outputStreamId
                                                           ,this.sourceType
                                                           ,this.partExtension
                                                           );

    }


    public String getSubType() {
		return subType;
	}


	public void setSubType(String subType) {
		this.subType = subType;
	}

	/**
     * Sets the translated source, target and parameter labels, using the NLS base file of the converter
     */
    public void setLanguage(Context context, String language) throws FrameworkException {
    	// A missing cache entry or a lookup failure gives an empty name, which is replaced by the
    	// default bundle below.
    	String baseFile = getNLSFileBaseName (context, this.converter);
        
        // Set default if no value
        if ( UIUtil.isNullOrEmpty(baseFile) ){
        	baseFile = "emxDerivedFormatManagementStringResource";
        }
        // Overwrites the empty labels set at construction; until this runs, createCAAJsonForDORule
        // emits empty strings for them.
        this.sourceToDisplay = getSourceToDisplay(context, baseFile);
        this.targetToDisplay = getTargetToDisplay(context, baseFile);
        setTranslationMap(context, baseFile);
    }

    private void setTranslationMap(Context context, String baseFile) {

        // Adds displayName and displayValue into the same maps that getParameters returns, so the
        // translations appear in later output without a copy. Example: name Extension and value
        // stp look up emxDerivedFormatManagement.parameter.name.Extension and
        // emxDerivedFormatManagement.parameter.value.stp.
        for (Map<String, String> param : parametersToDisplay) {

            String nameKey  = "emxDerivedFormatManagement.parameter.name." + param.get("name");
            String valueKey = "emxDerivedFormatManagement.parameter.value." + param.get("value");
            param.put("displayName",  EnoviaResourceBundle.getProperty(context, baseFile, context.getLocale(), nameKey));
            param.put("displayValue", EnoviaResourceBundle.getProperty(context, baseFile, context.getLocale(), valueKey));
        }
    }

    private String getSourceToDisplay(Context context, String baseFile) {

        String key;

        // The key follows a fixed precedence: subType, then part extension, then source type, then
        // the plain source. Example: category cad, no subType and part extension prt give
        // emxDerivedFormatManagement.cad.prt.
        if(UIUtil.isNotNullAndNotEmpty(subType)) {
            key = "emxDerivedFormatManagement." + this.category + "." + subType;
            return EnoviaResourceBundle.getProperty(context, baseFile, context.getLocale(), key);
        }else if(UIUtil.isNotNullAndNotEmpty(partExtension)) {
            key = "emxDerivedFormatManagement." + this.category + "." + this.partExtension;
            return EnoviaResourceBundle.getProperty(context, baseFile, context.getLocale(), key);
        }else if(UIUtil.isNotNullAndNotEmpty(sourceType)) {
            // Only this branch ignores the converter's bundle and always reads the default one,
            // with the source type lowercased, e.g. Drawing gives
            // emxDerivedFormatManagement.label.drawing.
            key = "emxDerivedFormatManagement.label."+sourceType.toLowerCase();
            return EnoviaResourceBundle.getProperty(context, "emxDerivedFormatManagementStringResource", context.getLocale(), key);
        }
        
        key = "emxDerivedFormatManagement." + this.category + "." + this.source;
        return EnoviaResourceBundle.getProperty(context, baseFile, context.getLocale(), key);
    }

    private String getTargetToDisplay(Context context, String baseFile) {

        String key = "emxDerivedFormatManagement.target." + this.target;
        return EnoviaResourceBundle.getProperty(context, baseFile, context.getLocale(), key);
    }

    private void parseParams(String inputParamStr) {
        // A null or empty parameter field leaves both parameter collections empty.
        if (UIUtil.isNotNullAndNotEmpty(inputParamStr)) {
            // Each entry must contain "="; an entry without it throws
            // ArrayIndexOutOfBoundsException. "k=" gives an empty value and "k=a=b" keeps "a=b".
            String[] paramsArray = inputParamStr.split(",");
            // Each entry yields one pair in parameters and one name/value map in
            // parametersToDisplay; a repeated name overwrites the earlier value in the map but
            // appears twice in the list.
            for (int i = 0; i < paramsArray.length; i++) {
                Map<String, String> paramMap = new HashMap<String, String>();
                String[] subString = paramsArray[i].split("=", 2);
                this.parameters.put(subString[0], subString[1]);

                // Add Parameters to Map for use by NLS code to avoid code duplications
                paramMap.put("name", subString[0]);
                paramMap.put("value", subString[1]);
                parametersToDisplay.add(paramMap);
            }
        }
    }

    public String getSourceToDisplay() {
        return sourceToDisplay;
    }

    public String getTargetToDisplay() {
        return targetToDisplay;
    }

    public String getState() {
        return state;
    }

    public String getRuleType() {
        return ruleType;
    }

    public String getCategory() {
        return category;
    }

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public String getFileExtension() {
        // An Extension parameter, when present and non-empty, wins, e.g. Extension=stp gives stp
        // whatever the target.
        String fileExtension = parameters.get("Extension");

        // If does not exist, compute it... fall back solution
        if (fileExtension == null || fileExtension.isEmpty()) {
            fileExtension = getFileExtension(this.getTarget(), this.getOutputStreamId());
        }

        return fileExtension;
    }

    public List<Map<String, String>> getParameters() {
        // Returns the live list of name/value maps, which setLanguage extends with display
        // entries.
        return parametersToDisplay;
    }

    public Map<String, String> parametersAsMap() {
        return parameters;
    }

    public String getConverter() {
        return converter;
    }

    public String getActivation() {
        return activation;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getInputStreamId() {
        return inputStreamId;
    }

    public String getOutputStreamId() {
        return outputStreamId;
    }

    public boolean isUpdateOnly() {
        return updateOnly;
    }

    public String getPartExtension() {
        return partExtension;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getConvUser() {
        return convUser;
    }


	public boolean isForceUpdate() {
		return forceUpdate;
	}

	/**
	 * Returns the converter's entry from the cached converterNls map, the default bundle name when
	 * the converter has no entry, or an empty string when the cache object or its converterNls map
	 * is missing or the lookup throws FrameworkException.
	 */
	private String getNLSFileBaseName(Context context, String converter) {
	    	String baseFileName = "" ;

	    	try {
	    		Map<String, Object> declarativeData = (Map<String, Object>) CacheUtil.getCacheObject(context,"declarative-format");
	    		if(null != declarativeData && null != declarativeData.get("converterNls")) {
	    		 Map<String, Object> convNLSMap  = (Map<String, Object>) declarativeData.get("converterNls");
	    		 //save base file name key into baseFileName variable
	    		 baseFileName = (String) convNLSMap.getOrDefault(converter, "emxDerivedFormatManagementStringResource");
	    		 _log.trace("CacheMap not empty, base name from cache map :: {}",baseFileName);
	    		}
	    	}catch(FrameworkException e) {
	    		_log.error("DerivedFormatRule : error fetching NLS baseFile for converter - {} : {}", converter, e);
	    	}
	    	return baseFileName;
    }


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(2048);
        builder.append("DerivedOutputRule [ruleId=").append(getRuleId())
        .append(", ruleType=").append(ruleType)
        .append(", state=").append(state)
        .append(", category=").append(category)
        .append(", source=").append(source)
        .append(", target=").append(target)
        .append(", parameters=").append(parameters)
        .append(", converter=").append(converter)
        .append(", activation=").append(activation)
        .append(", sourceToDisplay=").append(sourceToDisplay)
        .append(", targetToDisplay=").append(targetToDisplay)
        .append(", parametersToDisplay=").append(parametersToDisplay)
        .append(", inputStreamId=").append(inputStreamId)
        .append(", outputStreamId=").append(outputStreamId)
        .append(", updateOnly=").append(updateOnly)
        .append(", sourceType=").append(sourceType)
        .append(", partExtension=").append(partExtension)
        .append(", subType=").append(subType)
        .append(", convUser=").append(getConvUser())
        .append(", forceUpdate=").append(isForceUpdate())

        .append("]");
		return builder.toString();
	}

	

	/**
	 * partExtension and subType appear only when non-empty, every other key is always present, and
	 * updateOnly, convUser and forceUpdate are left out. The display labels hold whatever
	 * setLanguage last set, or empty strings if it never ran.
	 */
	Map<String, Object> createCAAJsonForDORule() {
	    Map<String, Object> derivedFormatItem = new HashMap<String, Object>(20);
	    
	    derivedFormatItem.put("ruleId",        getRuleId());
	    derivedFormatItem.put("ruleType",      getRuleType());
	    derivedFormatItem.put("state",         getState());
	    derivedFormatItem.put("category",      getCategory());
	    derivedFormatItem.put("sourceType",    getSourceType());
	    String partExtension = getPartExtension();
        if (partExtension != null && !partExtension.isEmpty()) {
            derivedFormatItem.put("partExtension", partExtension);
        }
        if (this.subType != null && !this.subType.isEmpty()) {
            derivedFormatItem.put("subType", this.subType);
        }
        derivedFormatItem.put("source",            getSource());
        derivedFormatItem.put("target",            getTarget());
        derivedFormatItem.put("parameters",        getParameters());
        derivedFormatItem.put("converter",         getConverter());
        derivedFormatItem.put("activation",        getActivation());
        derivedFormatItem.put("sourceToDisplay",   getSourceToDisplay());
        derivedFormatItem.put("targetToDisplay",   getTargetToDisplay());
        derivedFormatItem.put("inputStreamId",     getInputStreamId());
        derivedFormatItem.put("outputStreamId",    getOutputStreamId());

	    return derivedFormatItem;
	}
	
	/**
	 * Checks run in this order and the first match wins, all case-sensitive: exact names first,
	 * then STEP by substring in either argument, then PDF likewise, else the format name itself.
	 * Example: format STEP_AP214 gives STEP, format Export with stream id Export PDF gives PDF,
	 * format NX gives NX. formatName must be non-null, and streamId too once the exact-name checks
	 * miss.
	 */
	static String getFileExtension(String formatName, String streamId){
        String fileExtension = null;

            if(formatName.equals("ExactGeometry")){
                fileExtension = "CATPart";
            }else if(formatName.equals("ACIS")){
                fileExtension = "sab";
            }else if(formatName.equals("postscript")){
                fileExtension = "PS";
            }else if(formatName.equals("image_jpeg")){
                fileExtension = "JPEG";
            }else if(formatName.equals("XCADPivot") || formatName.contains("STEP")|| streamId.contains("STEP")){
                fileExtension = "STEP";
            }else if(formatName.contains("PDF") || streamId.contains("PDF")){
                fileExtension = "PDF";
            }else{
                fileExtension = formatName;
            }

        _log.debug("Format {} & OutputStreamId {}, so FileExtension={}", formatName, streamId, fileExtension);
        
        return fileExtension;
    }
}
