/*
 * Declares the shared constants for derived format management: file extension lists, repository
 * type, policy and attribute names, keys used in the declarative converter configuration and its
 * page objects, activation values, format and CAD organisation names, and the names of the
 * localisation resources. Classes that implement this interface use these names without a prefix,
 * together with the constants it inherits from DomainConstants. Several values are built from
 * others, such as the attribute select expressions and the pipe-separated activation lists, so
 * related entries must be changed together.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement;

import com.matrixone.apps.domain.DomainConstants;

import java.util.Arrays;
import java.util.List;

/**
 * The constants class for Derived format Management
 * 
 *
 */
public interface DerivedFormatManagementConstants extends DomainConstants {
	
	// Constants
	public static final List<String> PartExtension = Arrays.asList("CATPart","SLDPRT","PRT","XPR","IPT","PAR","PSM","ICD","SDM","PRT,XPR");
	/**
	 * Like the other lists built with Arrays.asList, this one has a fixed size, so add or remove
	 * throws UnsupportedOperationException.
	 */
	public static final List<String> SiteExtension = Arrays.asList("RVT","IFC");
	
	/**
	 * contains uses String.equals, so matching is case-sensitive; this list spells each extension
	 * in two cases, for example both "DWG" and "dwg", while the part and site lists above give
	 * only one spelling each.
	 */
	public static final List<String> DrawingExtension = Arrays.asList("CATDrawing","catdrawing","DWG","dwg","SLDDRW","slddrw","DXF","dxf","DRW","drw","DFT","dft","IDW","idw","ICD","icd");
	
	/**
	 * Single-character separators that match the delimiters used by the pipe-separated activation
	 * values below.
	 */
	public static final char COMMA_CHAR = ',';    
	public static final char EQUAL_CHAR = '=';    
	public static final char PIPE_CHAR = '|';    
	public static final char DOT_CHAR = '.';	 
	
	/**
	 * Key that groups the derived format management settings; CATEGORY_PREFERENCES names the
	 * preference category inside it.
	 */
	public static final String SUITE_KEY = "DerivedFormatManagement";	
	public static final String CATEGORY_PREFERENCES ="DerivedFormatManagementPreferences";
	public static final String PAGE_FILE = "derived-format-declarative";
	public static final String SELECT_PHYSICAL_ID="physicalid";
	
	
	// MQL Select
	public static final String PAGE_DECLARATIVE_FORMAT = "declarative-format";
	/**
	 * Repository type and policy for parameter objects; the four attribute names after them
	 * describe those objects.
	 */
	public static final String TYPE_XP_PARAMETER = "XP_Parameter";
	public static final String POLICY_XP_PARAMETER = "XP_Policy";
	public static final String ATTRIBUTE_XP_ARGUMENTS = "XP_Arguments";
	public static final String ATTRIBUTE_XP_CATEGORY = "XP_Category";
	public static final String ATTRIBUTE_XP_ALIAS = "XP_Alias";
	public static final String ATTRIBUTE_XP_DEPLOY_FLAG = "XP_DeployFlag";
	/**
	 * Each select expression wraps the attribute name from the block above in attribute[...], so
	 * renaming an attribute means changing both constants.
	 */
	public static final String SELECT_ATTRIBUTE_XP_ARGUMENTS = "attribute[XP_Arguments]";
	public static final String SELECT_ATTRIBUTE_XP_CATEGORY = "attribute[XP_Category]";
	public static final String SELECT_ATTRIBUTE_XP_ALIAS = "attribute[XP_Alias]";
	public static final String SELECT_ATTRIBUTE_XP_DEPLOY_FLAG = "attribute[XP_DeployFlag]";
	
	/**
	 * Directory path segments, ordered from outermost to innermost; reordering the elements
	 * changes any path built from them.
	 */
	public static final String[] CLASS_DIR_PATH_ALL = { "STAGING", "ematrix", "WEB-INF", "resources", "DerivedOutput" };	

	
	// Triggers Managements
	public static final String MATRIXINSTALL = "MATRIXINSTALL";	
	/**
	 * Has the same value as CADORG_3DEXPERIENCE, so a comparison against either constant matches
	 * the same input.
	 */
	public static final String DS_CONVERTER = "3DEXPERIENCE";	
	public static final String DS_ODC_CONVERTER = "OfficeDocumentConverter";	
	public static final String ACTIVATION = "activation";	
	/**
	 * Splitting on PIPE_CHAR gives three choices here, namely forcedactive, defaultactive and
	 * defaultinactive, but only the last two for ACTIVATION_VALUE; the extra choice equals
	 * ACTIVATION_TRIGGER_VALUE.
	 */
	public static final String ACTIVATION_VALUE_XCAD = "forcedactive|defaultactive|defaultinactive";
	public static final String ACTIVATION_VALUE = "defaultactive|defaultinactive";	
	public static final String ACTIVATION_TRIGGER_VALUE = "forcedactive";	
	/**
	 * One of the choices listed in both pipe-separated activation values above.
	 */
	public static final String ACTIVATION_DEFAULT_INACTIVE = "defaultinactive";	
	public static final String LIFECYCLE = "lifecycle";	
	public static final String MATURITY_GRAPH = "maturityGraph";	
	
	
	// All Converter constants
	public static final String SHAPE_3D = "3DShape";
	/**
	 * The namespaced variants are the plain names with a prefix added, "ds3sh:" + SHAPE_3D here;
	 * DSXCADDRAWING and DSDRWDRAWING both end in DRAWING, and DSXCADPART ends in PART.
	 */
	public static final String DSSHAPE_3D = "ds3sh:3DShape";	
	public static final String SIMSHAPE = "SIMShape";	
	public static final String DRAWING = "Drawing";	
	public static final String DSXCADDRAWING = "dsxcad:Drawing";
	public static final String DSDRWDRAWING = "dsdrw:Drawing";
	public static final String PART = "Part";
	public static final String SITE = "AecSite ";

	public static final String VPMREFERENCE = "VPMReference";
	public static final String DSXCADPART = "dsxcad:Part";
	public static final String SECOMPONENT = "SEComponent";
	public static final String XCADMODELREPREFERENCE = "XCADModelRepReference";
	
	public static final String STATES = "states";
	public static final String STATE = "state";
	public static final String TRIGGER = "Trigger";
	public static final String INTERACTIVEUPDATE = "interactiveUpdate";

	/**
	 * Keys read from the declarative converter configuration; they must match that configuration's
	 * key names exactly, including case, for example inputStreamId.
	 */
	public static final String TARGET = "target";
	public static final String CUSTOMTARGET = "customtarget";
	public static final String PARAMETERS = "parameters";
	public static final String SUPPORTED_FORMATS = "supportedformats";
	public static final String CONVERTERS = "converters";
	public static final String CONVERTER = "converter";
	public static final String CONNECTORS = "connectors";	
	public static final String CATEGORY = "category";
	public static final String EVENTS = "events";
	public static final String EVENT = "event";
	/**
	 * The three event names: on demand, on promotion and on an XCAD save.
	 */
	public static final String ONDEMAND_EVENT= "ondemand";
	public static final String PROMOTE_EVENT = "promote";
	public static final String XCADSAVE_EVENT = "onXCADSave";
	public static final String SOURCE = "source";
	public static final String ACTIONS = "actions";
	public static final String TARGETS = "targets";
	public static final String INPUTSTREAMID = "inputStreamId";
	public static final String OUTPUTSTREAMID = "outputStreamId";

	// custom Converter Constants
	public static final String CONVERSIONSERVICE = "conversionService";
	/**
	 * Converter option keys; note that ONPREMISE starts with an uppercase letter, unlike the other
	 * keys here.
	 */
	public static final String CLOUDONLY = "cloudOnly";
	public static final String ONPREMISE = "OnPremise";
	public static final String UPDATEONLY = "updateOnly";
	public static final String DOWNLOADABLE = "downloadable";	

	// Derived Format Constants
	public static final String CONVERSION_USER = "conversionUserUUID";
	public static final String EXCHANGE_FORMAT = "exchangeFormat";
	public static final String DOCUMENT = "Document";
	/**
	 * Joining the prefix and suffix with nothing in between gives DerivedFormatDeclarative.xml.
	 */
	public static final String FILE_NAME_PREFIX = "DerivedFormatDeclarative";
	public static final String FILE_NAME_SUFFIX = ".xml";	

	// Other Constants
	public static final String UPDATED = "updated";
	public static final String CREATED = "created"; 
	public static final String DELETED = "deleted"; 
	public static final String DEPLOYED = "deployed"; 
	public static final String NOT_DEPLOYED = "notdeployed";
	public static final String TYPE_TRIGGER = "typeTrigger";	

	// NLS Files
	public static final String LOCALE = "locale";
	public static final String CONVERTER_NLS = "converterNls";
	public static final String DEFAULT_NLS_FILE = "emxDerivedFormatManagementStringResource";
	
	/**
	 * Key prefixes that can be chained: NLS_PROPERTIES_PREFIX + NLS_LABEL_PREFIX gives
	 * "emxDerivedFormatManagement.label.", to which a key name is appended.
	 */
	public static final String NLS_PROPERTIES_PREFIX = "emxDerivedFormatManagement.";
	public static final String NLS_LABEL_PREFIX = "label.";

	// New Title Block
	public static final String NAME = "name";	
	public static final String VALUE = "value";		
	public static final String TYPE = "type";
	public static final String SUBTYPE = "subtype";	
	public static final String SUBTYPE_VALUE = "subtypeValue";
	public static final String PARTEXTENSION = "partExtension";		
	public static final String PARTEXTENSION_VALUE = "partExtensionValue";		
	public static final String FORCEUPDATE = "forceUpdate";
	public static final String SYNCHRONOUS = "synchronous";
	public static final String NLSFILE = "nlsFile";	

	// Page-Object
	public static final String DFM_PAGE_OBJ = "DerivedOutputGenerationRules";
	public static final String DFM_GLOBAL_PAGE_OBJ = "DerivedOutputGenerationRules_Global";
	public static final String DOT_PAGE_OBJ = "DerivedOutputTitleRules";	
	public static final String ATTRIBUTES = "attributes";
	public static final String SEPARATOR = "separator";

	// Formats
	public static final String AUTHORING = "authoring"; 
	public static final String AUTHORINGVISU = "authoringvisu"; 
	public static final String LINKABLE = "linkable";
	public static final String ACIS_POWERBY = "acis_powerby";
	public static final String PRINT = "print";		
	public static final String CATIAV5 = "catiav5";
	public static final String CGRV5 = "cgrv5";	
	/**
	 * Prefix string "DO-", to be placed in front of a name.
	 */
	public static final String DOPREFIX = "DO-";
	public static final String EXACTGEOMETRY = "ExactGeometry";		

	public static final String CATPART = "CATPart";
	public static final String LEVEL = "level";
	public static final String PRT = "PRT";	
	public static final String ACIS = "ACIS";
	public static final String PDF = "PDF";
	/**
	 * Named in mixed case, unlike the other constants; it has the same value as an entry in
	 * NOTDownloadable.
	 */
	public static final String XCADPivot = "XCADPivot";
	public static final String POSTSCRIPT = "postscript";
	public static final String IMAGE_JPEG = "image_jpeg";	

	// STEP Formats
	public static final String STEP = "STEP";
	public static final String STEP_AP203="STEP_AP203";
	public static final String STEP_AP214="STEP_AP214";
	public static final String STEP_AP242="STEP_AP242";

	// ApplicationProtocol attribute
	public static final String APPLICATION_PROTOCOL="ApplicationProtocol";	

	// PDF Types in Dataset exchange
	public static final String PDFSaveMode="PDFSaveMode";
	public static final String PDFAForOfficeA1A="PDF_A_1A";
	public static final String PDFAForOfficeA1B="PDF_A_1B";
	public static final String PDFAForOfficeA2A="PDF_A_2A";
	public static final String PDFAForOfficeA2U="PDF_A_2U";
	public static final String PDFAForOfficeUA1="PDF_UA_1";
	/**
	 * Holds exactly the five PDFAForOffice values above, so a contains check on this list is the
	 * same as comparing with each of them.
	 */
	public static final List<String> ArchivePDFList = Arrays.asList("PDF_A_1A","PDF_A_1B","PDF_A_2A","PDF_A_2U","PDF_UA_1");

	public static final String PDF_A = "PDF/A";
	public static final String ICAD = "ICAD";
	/**
	 * Differs from ICAD only in case; String equality is case-sensitive, so both spellings are
	 * declared.
	 */
	public static final String iCAD = "iCAD";
	public static final String UDL ="UDL";
	public static final String CGR ="CGR";
	public static final String VISUALIZATION ="visualization";
	public static final String _2DTHUMBNAIL ="2dthumbnail";	


	/**
	 * Its six literals are the same as EXACTGEOMETRY, ACIS, ACIS_POWERBY, XCADPivot, VISUALIZATION
	 * and UDL, so changing one of those constants does not update this list.
	 */
	public static final List<String> NOTDownloadable = Arrays.asList("ExactGeometry","ACIS","acis_powerby","XCADPivot","visualization","UDL");
	
	// CAD ORGANIZATION
	public static final String CADORG_3DEXPERIENCE = "3DEXPERIENCE";
	public static final String CADORG_CATIAV5 = "CATIAV5";
	public static final String CADORG_SOLIDWORKS = "SOLIDWORKS";
	public static final String CADORG_CREO = "CREO";
	public static final String CADORG_NX = "NX";
	public static final String CADORG_INVENTOR = "INVENTOR";
	public static final String CADORG_SOLIDEDGE = "SOLIDEDGE";


}
