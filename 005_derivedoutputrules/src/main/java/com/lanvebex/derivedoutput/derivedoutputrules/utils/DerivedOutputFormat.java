package com.lanvebex.derivedoutput.derivedoutputrules.utils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.Map;
import java.util.Objects;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One output format offered for conversion, built either from a derived output rule string or from
 * the separate parts of a convert format entry.
 */
public class DerivedOutputFormat {
    /**
     * Logger
     */
    static final private Logger _log = LoggerFactory.getLogger(DerivedOutputFormat.class);
    
    /** DO format e.g. STEP */
    private String format;
    /** Output stream e.g. CATIA V5-6R2019 */
    private String outputStreamId;
    /** File Extension e.g. 3DXML */
    private String fileExtension;
    /** translated format name for PEOPLE */
    private String formatToDisplay;
    /** DO category e.g. cad */
    @JsonIgnore
    private String category;
    /** The converter to use for this format (used for translations) */
    @JsonIgnore
    private String converter;
    
    /** Type of object the rule applies on. 2D/3D or Doc */
    private String appliesOn;


    /**
     * Constructor when using DERIVEDOUTPUTFORMAT string
     * 
     * @param derivedRule
     */
    public DerivedOutputFormat(String derivedRule) {
        // Parsing goes through DerivedOutputRule, so the same field layout and defaults apply to
        // both classes.
        DerivedOutputRule _rule = new DerivedOutputRule(derivedRule);

        this.format = _rule.getTarget();
        this.outputStreamId = _rule.getOutputStreamId();
        this.fileExtension = _rule.getFileExtension();
        // Left null until setLanguage fills it, since translation needs a context and a locale.
        this.formatToDisplay = null; // Needs translation;
        // The second constructor never sets category, so it stays null there unless setCategory is
        // called.
        this.category = _rule.getCategory();
        this.appliesOn = computeAppliesOn(_rule.getSourceType());
        
    }

    /**
     * Constructor when using CONVERTFORMAT string
     * 
     * @param sourceType, e.g. CATPart
     * @param formatName, e.g. STEP
     * @param formatNameToDisplay, The translated format name for PEOPLE
     * @param streamId, e.g. CATIA V5-6R2012
     * @param converter, the converter to use for this format
     */
    public DerivedOutputFormat(String sourceType,   String formatName, String formatNameToDisplay, String streamId, String converter) {


        this.format = formatName;
        // The extension is computed from the format and stream names, because this constructor has
        // no rule parameters to read an Extension from.
        this.fileExtension = DerivedOutputRule.getFileExtension(formatName, streamId );
        this.formatToDisplay = formatNameToDisplay;
        // A stream id of "*" is replaced by the format name, e.g. ("STEP", "*") gives
        // outputStreamId "STEP". A null streamId throws here, after the extension is computed.
        this.outputStreamId = streamId.equals("*") ? formatName : streamId;
        this.appliesOn = computeAppliesOn(sourceType);
        
        this.converter = converter;
    } 
    
    /**
     * Compute the object type the rule applies on. 2D/3D or Doc
     * @param sourceType, i.e. "CATPart"
     * @return applies on e.g. 2D
     */
    private static String computeAppliesOn(String sourceType) {
        
        String appliesOn;

        if (sourceType.equals("Drawing")) {
            appliesOn = "2D";
        } else if (sourceType.equals("Document")) {
            appliesOn = "Doc";
        } else if (sourceType.equals("CATPart") || sourceType.equals("cgr") || sourceType.equals("Part") || sourceType.equals("Model") || sourceType.equals("CATShape") || sourceType.equals("SEComponent") || sourceType.equals("3DShape") || sourceType.equals("SIMShape") || sourceType.equals("IPart")) {
            appliesOn = "3D";
        } else {
            //fallback
            appliesOn = sourceType; 
        }
        
        _log.debug("computeAppliesOn : sourceType={}, applies on {}", sourceType, appliesOn);
        
        return appliesOn;
    }

    public String getFormat() {
        return format;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFormatToDisplay() {
        return formatToDisplay;
    }

    public String getAppliesOn() {
    	return appliesOn;    
    }

    /**
     * An empty or null stream id falls back to the format name, so callers and hashCode always get
     * a value when format is set.
     */
    public String getOutputStreamId() {
    	
    	// In case left over format where streamId is not set
    	if (Objects.isNull(this.outputStreamId) || this.outputStreamId.isEmpty() ){
    		return this.format;
    	}
    	
        return outputStreamId;
    }

    /**
     * Sets the translated format name, using the NLS base file of the converter
     */
    void setLanguage(Context context, String language) {    	
    	// The converter is null for objects built from a rule string, which gives the default base
    	// name when the cache map is present.
    	String baseFile = getNLSFileBaseName (context, this.converter);
        
        // Set default if no value
        if ( UIUtil.isNullOrEmpty(baseFile) ){
        	baseFile = "emxDerivedFormatManagementStringResource";
        }
        _log.debug("BaseFile name in DO format : {}", baseFile);
        
        this.formatToDisplay = getFormatToDisplay(context, baseFile);
        // Only NX and CREO get the " PRT" suffix, e.g. "NX" shown as "<translation> PRT".
        if(this.format.equalsIgnoreCase("NX") || this.format.equalsIgnoreCase("CREO") ) {
        	this.formatToDisplay = this.formatToDisplay + " PRT";
        }
    }
    
    /**
     * Equality compares the format, the stream id and appliesOn, the fields hashCode uses.
     */
    public boolean equals(DerivedOutputFormat otherDOFormat) {
        return this.format.equals(otherDOFormat.format) && getOutputStreamId().equals(otherDOFormat.getOutputStreamId())
                && Objects.equals(getAppliesOn(), otherDOFormat.getAppliesOn());
    }    
    
    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DerivedOutputFormat && this.equals((DerivedOutputFormat) obj);
    }
    
    @Override
    public int hashCode(){
        return (getOutputStreamId() + getFormat() + getAppliesOn()).hashCode();
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(256);
        builder.append("DerivedOutputFormat [format=").append(getFormat())
        .append(", outputStreamId=").append(getOutputStreamId())
        .append(", fileExt=").append(getFileExtension())
        .append(", NLS=").append(getFormatToDisplay())
        .append(", category=").append(getCategory())
        .append(", appliesOn=").append(getAppliesOn())
        .append(']');
        return builder.toString();
    }

    /**
     * Returns "" when the declarative-format cache or its converterNls map is missing, or when the
     * lookup throws; the caller then uses the default base file.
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
        

	private String getFormatToDisplay (Context context, String baseFile) {
        // Translation key pattern, e.g. format STEP gives
        // "emxDerivedFormatManagement.target.STEP".
        String key = "emxDerivedFormatManagement.target." + this.format;
        return EnoviaResourceBundle.getProperty(context, baseFile, context.getLocale(), key);
    }
}
