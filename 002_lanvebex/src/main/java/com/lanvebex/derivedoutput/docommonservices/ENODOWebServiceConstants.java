/*
 * Collects the string and numeric constants of the derived-output job code in one place, together
 * with the job-status enum. The values fall into groups: business type names, attribute names with
 * a matching "attribute[...]" select form, MQL query fragments, parameter keys, and format, stream
 * and CAD tool names. Several names share one value, for example TITLE, JOB_TITLE and DO_TITLE are
 * all "title", so comparing values cannot tell them apart. The enum maps each status constant to
 * its display label, and the two lists give fixed sets of tool and stream names.
 */
package com.lanvebex.derivedoutput.docommonservices;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no state: every member is static and final, so nothing here changes at run time or needs
 * to be created first.
 */
public class ENODOWebServiceConstants {

  /**
   * Declared as a short, so the value must stay within 32767; a larger literal would not compile
   * without a cast.
   */
  public static final short PAGE_SIZE_FOR_ITER = 6000;

  /**
   * Rep Type
   */
  public static final String TYPE_VPMREFERENCE = "VPMReference";
  public static final String TYPE_VPMINSTANCE = "VPMInstance";
  public static final String TYPE_VPMREPREFERENCE = "VPMRepReference";
  public static final String TYPE_VPMREPINSTANCE = "VPMRepInstance";
  /**
   * Same literal that RunGetXCADDrawings in ENODOXCADAccess compares the ds6w:type property
   * against, though that method writes its own literal and compares ignoring case.
   */
  public static final String TYPE_DRAWING = "Drawing";
  public static final String TYPE_3DSHAPE = "3DShape";
  public static final String TYPE_3DPART = "3DPart";
  public static final String TYPE_SIMSHAPE = "SIMShape";

  /**
   * Derived output type and relationship names
   */
  public static final String TYPE_DERIVEDOUTPUTENTITY = "DerivedOutputEntity";
  /**
   * Names the relationship type, as distinct from TYPE_DERIVEDOUTPUTENTITY, which names the
   * business type it links.
   */
  public static final String TYPE_DERIVEDOUTPUTENTITYREL = "DerivedOutputRelationship";
  /**
   * Job Type name
   */
  public static final String TYPE_BACKGROUND_JOB = "ENODerivedOutputJob";

  /**
   * Vault Name for Job creation
   */
  @Deprecated
  public static final String VAULT_BACKGROUND_JOB = "eService Production";

  /**
   * Job Revision
   */
  public static final String JOB_REV = "1";
  /**
   * Job Attribute
   */
  public static final String ATT_SERVER_UNIQUE_ID = "Server Unique Identifier";
  /**
   * Each _FULL constant wraps its bare attribute name in "attribute[" and "]", the same pieces as
   * MQL_ATT_START and MQL_ATT_END, so this one evaluates to "attribute[Server Unique Identifier]"
   * with the spaces kept inside the brackets.
   */
  public static final String ATT_SERVER_UNIQUE_ID_FULL = "attribute[" + ATT_SERVER_UNIQUE_ID + "]";
  public static final String ATT_COMPLETION_STATUS = "Completion Status";
  public static final String ATT_START_DATE = "Start Date";
  public static final String ATT_PROGRESS_PERCENT = "Progress Percent";
  public static final String ATT_ERROR_MESSAGE = "Error Message";
  /**
   * Lowercase and without a _FULL form; it has the same value as STATE further down.
   */
  public static final String ATT_STATE = "state";

  /**
   * Job status values, each carrying the exact text used as its label.
   */
  public enum ENOJobStatus {
    /**
     * Declaration order fixes ordinal() and the order of values(), so putting a new status in the
     * middle shifts the ordinals of every later constant.
     */
    VAL_CREATED("Created"), VAL_SUBMITTED("Submitted"), VAL_RUNNING("Running"), VAL_COMPLETED("Completed"), VAL_SUCCEEDED("Succeeded"), VAL_FAILED("Failed"), VAL_PARTIAL("Partial"), VAL_NONE("None");

    public final String label;

    ENOJobStatus(String iLabel) {
      label = iLabel;
    }

    /**
     * Returns the label, so string concatenation and logging produce "Running" rather than
     * "VAL_RUNNING"; valueOf still needs the constant name, so valueOf("VAL_FAILED") works while
     * valueOf("Failed") throws IllegalArgumentException.
     */
    @Override
    public String toString() {
      return label;
    }
  }

  /**
   * Select Values
   */

  public static final String CURRENT = "current";
  public static final String PHYSICALID = "physicalid";
  /**
   * Same value as ID, declared further down.
   */
  public static final String OBJECTID = "id";
  public static final String ORIGINATED = "originated"; // JobAttribute
  public static final String OWNER = "owner";
  public static final String TITLE = "title";
  public static final String NAME = "name";
  public static final String START = "start";
  public static final String REVISION = "revision";
  public static final String ATT_JOB_STATUS = "ENOJobStatus";
  /**
   * Evaluates to "attribute[ENOJobStatus]"; joined with MQL_EQUALS, the quotes and
   * ENOJobStatus.VAL_RUNNING it forms the condition attribute[ENOJobStatus]=="Running".
   */
  public static final String ATT_JOB_STATUS_FULL = "attribute[" + ATT_JOB_STATUS + "]";
  public static final String ATT_JOB_START_TIME = "ENOJobStartTime";
  public static final String ATT_JOB_START_TIME_FULL = "attribute[" + ATT_JOB_START_TIME + "]";
  public static final String ATT_BATCH_PARAMS = "ENOBatchInputParameters";
  public static final String ATT_BATCH_PARAMS_FULL = "attribute[" + ATT_BATCH_PARAMS + "]";
  public static final String ATT_JOB_SOURCE = "ENOJobSource";
  public static final String ATT_JOB_SOURCE_FULL = "attribute[" + ATT_JOB_SOURCE + "]";
  public static final String ATT_JOB_TARGET = "ENOJobTarget";
  public static final String ATT_JOB_TARGET_FULL = "attribute[" + ATT_JOB_TARGET + "]";
  public static final String ATT_JOB_USAGE = "ENOJobUsage";
  public static final String ATT_JOB_USAGE_FULL = "attribute[" + ATT_JOB_USAGE + "]";
  public static final String ATT_JOB_FAMILY = "ENOJobFamily";
  public static final String ATT_JOB_FAMILY_FULL = "attribute[" + ATT_JOB_FAMILY + "]";
  public static final String ATT_BEFOREEXECUTE_ACTION = "ENOBeforeExecuteAction";
  public static final String ATT_BEFOREEXECUTE_ACTION_FULL = "attribute[" + ATT_BEFOREEXECUTE_ACTION + "]";
  /**
   * Has no _FULL form, and neither do ATT_JOB_EXECUTOR and ATT_JOB_TRANSACTIONID, so a select on
   * them must be built from MQL_ATT_START and MQL_ATT_END; it also differs from
   * ENO_AfterExecute_Action, which is "afterExecuteAction".
   */
  public static final String ATT_AFTEREXECUTE_ACTION = "ENOAfterExecuteAction";
  public static final String ATT_JOB_PRIORITY = "ENOJobPriority";
  public static final String ATT_JOB_PRIORITY_FULL = "attribute[" + ATT_JOB_PRIORITY + "]";
  public static final String ATT_JOB_EXECUTOR = "ENOJobExecutor";
  public static final String ATT_JOB_TRANSACTIONID = "ENOJobTransactionId";
  /**
   * A separate attribute from ATT_JOB_PRIORITY: "jobPriority" and "ENOJobPriority" are different
   * names.
   */
  public static final String ATT_DOJOB_PRIORITY = "jobPriority";
  public static final String ATT_DOJOB_PRIORITY_FULL = "attribute[" + ATT_DOJOB_PRIORITY + "]";
  public static final String ATT_JOB_SITEID = "ENOJobSiteID";
  public static final String ATT_JOB_SITEID_FULL = "attribute[" + ATT_JOB_SITEID + "]";
  public static final String ATT_JOB_CATEGORY = "ENOJobCategory";
  public static final String ATT_JOB_CATEGORY_FULL = "attribute[" + ATT_JOB_CATEGORY + "]";
  public static final String ATT_JOB_DATASIZE = "ENOJobDataSize";
  public static final String ATT_JOB_DATASIZE_FULL = "attribute[" + ATT_JOB_DATASIZE + "]";
  public static final String ATT_JOB_FORCEUPDATE = "ENOJobForceUpdate";
  public static final String ATT_JOB_FORCEUPDATE_FULL = "attribute[" + ATT_JOB_FORCEUPDATE + "]";
  public static final String REFERENCEDOBJECTS = "referencedObjects";

  /**
   * MQL Values
   */
  public static final String MQL_QUERY_START = "temp query bus ";
  /**
   * The keyword fragments carry their own surrounding spaces, and MQL_QUERY_START ends with one,
   * so fragments can be joined directly without adding separators.
   */
  public static final String MQL_WHERE = " where ";
  public static final String MQL_ATT_START = "attribute[";
  public static final String MQL_ATT_END = "]";
  public static final String MQL_MATCHLIST = " matchlist ";
  public static final String MQL_CONST = "const";
  public static final String MQL_OR = " OR ";
  public static final String MQL_AND = " AND ";
  public static final String MQL_ORDERBY = " orderby ";
  public static final String MQL_SELECT = " select ";
  public static final String MQL_DUMP = " dump ";
  public static final String MQL_JSON = "json";
  public static final String MQL_QUOTE = "\"";
  public static final String MQL_SINGLE_QUOTE = "'";
  public static final String MQL_OP_PAR = "(";
  public static final String MQL_CLO_PAR = ")";
  /**
   * A double equals sign, with no spaces, so the attribute, the operator and the quoted value join
   * as one token, as in attribute[ENOJobStatus]=="Running".
   */
  public static final String MQL_EQUALS = "==";
  public static final String MQL_SPACE = " ";
  public static final String MQL_STAR = "*";
  /**
   * Ends a statement; the query fragments above do not include it.
   */
  public static final String MQL_QUERY_END = ";";
  /**
   * Like MQL_QUERY_START, it ends with a space so that an object name can follow directly.
   */
  public static final String MQL_DELETE = "del bus ";
  public static final String MQL_VAULT = "vault";
  public static final String MQL_DOT = ".";
  public static final String MQL_OP_BRACKET = "[";
  /**
   * Same value as MQL_ATT_END, and MQL_OP_BRACKET matches MQL_ATT_START without the "attribute"
   * prefix.
   */
  public static final String MQL_CLO_BRACKET = "]";
  public static final String MQL_LOWER = "<";

  /**
   * Plain keys in lowercase or camelCase, separate from the attribute names above: PRIORITY is
   * "priority" while ATT_JOB_PRIORITY is "ENOJobPriority".
   */
  public static final String DOJOBS = "DoJobs";
  public static final String JOB_NAME = "job_name";
  public static final String JOB_PHYSICALID = "job_physicalid";
  public static final String MODEL_IDENTIFIER = "model_identifier";
  public static final String SOURCE = "source";
  public static final String TARGET = "target";
  public static final String USAGE = "usage";
  public static final String RULEID = "ruleId";
  public static final String SITEID = "siteId";
  public static final String PRIORITY = "priority";
  public static final String REPSIZE = "repSize";
  public static final String CREATECASE = "createCase";
  /**
   * Same value as TITLE and DO_TITLE.
   */
  public static final String JOB_TITLE = "title";
  public static final String BATCH_PARAMETERS = "batch_parameters";

  public static final String ENO_AfterExecute_Action = "afterExecuteAction";

  /**
   *
   * Parameters to the Command Line Interface
   */
  public static final String VERSION = "version";
  public static final String CONVINPUTS = "convinputs";
  public static final String INPUTS = "inputs";
  public static final String REPID = "repId";
  public static final String COMPLETION_STATUS = "completion_status";
  public static final String MESSAGE = "message";
  public static final String LOG = "log";
  public static final String ERRFile = "err";
  public static final String TYPE = "type";
  public static final String ID = "id";
  public static final String STATUS = "status";
  /**
   * A full sentence rather than a key, so it is compared or shown as whole text.
   */
  public static final String NO_JOB = "No job available";
  public static final String UPDATED = "updated";
  public static final String ERROR = "error";
  public static final String SUCCESS = "success";
  public static final String JOBCOUNT = "countOfJobs";
  public static final String CONVERTER = "converter";
  public static final String CATEGORY = "category";
  public static final String PARTEXTENSION = "partExtension";

  public static final String SOURCE_TYPE = "sourceType";
  public static final String SUBTYPE = "subType";
  /**
   * Bare type names; the kindof constants below are full select expressions instead.
   */
  public static final String XCADModelRepReference = "XCADModelRepReference";
  public static final String XCADModelReference = "XCADModelReference";
  /**
   * Each of these is a complete select expression of the form type.kindof[...], not a type name;
   * attrKindOfDrawing wraps the same name as TYPE_DRAWING.
   */
  public static final String attrKindOfCADModelRepReference = "type.kindof[CADModelRepReference]";
  public static final String attrKindOfCADRep = "type.kindof[VPMRepReference]";
  public static final String attrKindOfRep = "type.kindof[PLMCoreRepReference]";
  public static final String attrKindOfDoc = "type.kindof[Document]";
  public static final String attrKindOfDrawing = "type.kindof[Drawing]";
  public static final String attrKindOfRef = "type.kindof[PLMCoreReference]";
  /**
   * Each interface select comes with its bare interface name on the line below, one pair per
   * interface.
   */
  public static final String IPLMPCBPackageWrap = "interface[PLMPCBPackageWrap]";
  public static final String PLMPCBPackageWrapExt = "PLMPCBPackageWrap";
  public static final String ICBDBoard = "interface[CBDBoard]";
  public static final String CBDBoardExt = "CBDBoard";
  public static final String IPLMPCBPackageFootprint = "interface[PLMPCBPackageFootprint]";
  public static final String PLMPCBPackageFootprintExt = "PLMPCBPackageFootprint";

  /**
   * A path select that goes through the VPMRepInstance relationship to its from end and then to
   * the interfaces there.
   */
  public static final String REP_REF_INTERFACE = "relationship[VPMRepInstance].from.interface";
  /**
   * These selects name a qualified attribute inside the brackets, such as PLMEntity.V_usage, and
   * have no separate constant for the bare name.
   */
  public static final String ATT_V_USAGE = "attribute[PLMEntity.V_usage]";
  public static final String attrCADOrigin = "attribute[XCADRepExtension.V_CADFileOrigin]";
  public static final String ATTR_V_NAME = "attribute[PLMEntity.V_Name]";
  public static final String ATTR_STREAMDESC = "attribute[StreamDescriptors]";
  /**
   * Same literal that RunGetXCADDrawings checks when it looks for drawings.
   */
  public static final String DS6W_TYPE = "ds6w:type";
  public static final String DS6W_LABEL = "ds6w:label";
  public static final String DS6W_CAD_MASTER = "ds6w:cadMaster";
  public static final String FLATTENEDTAXONOMIES = "flattenedtaxonomies";
  /**
   * Ends with an underscore, so whatever follows it is joined directly.
   */
  public static final String NAME_PREFIX = "DOJob_";

  /**
   * Format names are case-sensitive under String.equals: XV2 is lowercase "xv2" while most others
   * are uppercase, and PDF_A includes a slash.
   */
  public static final String EXACTGEOMETRY = "ExactGeometry";
  public static final String ACIS = "ACIS";
  public static final String STEP = "STEP";
  public static final String STP = "STP";
  public static final String STPZ = "STPZ";
  public static final String STPX = "STPX";
  public static final String STPXZ = "STPXZ";
  public static final String XCADPivot = "XCADPivot";
  public static final String PDF = "PDF";
  public static final String PDF_A = "PDF/A";
  public static final String STEP_AP203 = "STEP_AP203";
  public static final String STEP_AP214 = "STEP_AP214";
  public static final String STEP_AP242 = "STEP_AP242";
  public static final String DXF = "DXF";
  public static final String DWG = "DWG";
  public static final String TIF = "TIF";
  public static final String XVL = "XVL";
  public static final String XV2 = "xv2";
  public static final String NOCONVERSION = "NoConversion";
  public static final String CGR = "CGR";
  public static final String UDL = "UDL";
  /**
   * Same value as _3DEXPERIENCE and CONV_3DEXPERIENCE.
   */
  public static final String DSCONNECTOR = "3DEXPERIENCE";
  public static final String SLDPRT = "SLDPRT";
  public static final String CATPart = "CATPart";
  public static final String SLDDRW = "SLDDRW";

  public static final String PRT = "PRT";
  /**
   * Lowercase counterpart of PRT, and Extension_ICD pairs with ICD the same way.
   */
  public static final String Extension_PRT = "prt";

  public static final String IPT = "IPT";
  public static final String SDM = "SDM";

  public static final String ICD = "ICD";
  public static final String Extension_ICD = "icd";
  public static final String RVT = "RVT";

  /**
   * CAD tool names in uppercase; CREO and NX also appear as literals in
   * CADSupportingPartnerConversion2Linkable.
   */
  public static final String SOLIDWORKS = "SOLIDWORKS";
  public static final String CATIAV5 = "CATIAV5";
  public static final String NX = "NX";
  public static final String CREO = "CREO";
  public static final String INVENTOR = "INVENTOR";
  public static final String DRAFTSIGHT = "DRAFTSIGHT";
  public static final String AUTOCAD = "AUTOCAD";
  public static final String SOLIDEDGE = "SOLIDEDGE";

  public static final String _3DEXPERIENCE = "3DEXPERIENCE";
  public static final String ODC = "OfficeDocumentConverter";
  public static final String SURPAC = "SURPAC";
  public static final String ICAD = "ICAD";
  /**
   * Mixed-case "iCAD", distinct from ICAD, which is "ICAD", under a case-sensitive comparison.
   */
  public static final String StreaFormat_iCAD = "iCAD";
  public static final String REVIT = "REVIT";

  public static final String MSOFFICE = "MicrosoftOffice";
  public static final String LIBREOFFICE = "LibreOffice";

  public static final String DOCUMENTTYPE = "Document";

  public static final String POSTPROCESSINGBATCH = "PostProcessingBatch";
  public static final String APPDATAPOSTPROCESSING = "ApplicativeDataPostProcessing";
  /**
   * The value is "ConversionAdminJob", not the constant's name.
   */
  public static final String FakeJobForConversionAdmin = "ConversionAdminJob";
  // PARAMS
  public static final String DOJOB = "doJob";
  public static final String DFCCONVERTER = "DerivedFormatConverter";
  public static final String SOURCEFORMAT = "sourceFormat";
  public static final String FORMATDEF = "formatDefinition";
  public static final String FORMATDEFPARAMS = "params";
  public static final String FORMATDEFKEY = "key";
  public static final String STREAMID = "streamId";
  public static final String FILEORIGIN = "V_CADFileOrigin";

  public static final String FORMATDEFVALUE = "value";
  public static final String SOURCEOBJECT = "sourceObject";
  public static final String RELATIVEPATH = "relativePath";
  /**
   * Same value as _3DSPACE.
   */
  public static final String SOURCEPATH = "3DSpace";
  public static final String TARGETFORMAT = "targetFormat";
  public static final String GENERATEVISU = "GenerateVisu";
  /**
   * Boolean.parseBoolean returns true only for "true" in any case, so YES parses as false, while
   * TRUEASSTRING and FALSEASSTRING round-trip.
   */
  public static final String YES = "YES";
  public static final String TRUEASSTRING = "true";
  public static final String FALSEASSTRING = "false";
  public static final String FixedAccuracy1 = "3DFixedAccuracy";
  public static final String FixedAccuracy2 = "2DFixedAccuracy";
  public static final String CurveAccuracy = "3DCurveAccuracy";
  public static final String STREAM_FORMAT = "StreamFormat";
  public static final String ASSEMBLYASPART = "AssemblyAsPart";
  public static final String VENDOR_ID = "VENDOR_ID";
  public static final String EXTENSION = "Extension";
  public static final String VISUALPRECISION = "VisualizationPrecision";

  public static final String TARGETOPERATIONS = "targetOperations";
  public static final String TARGETOBJECT = "targetObject";
  public static final String ITEMNAME = "itemName";
  public static final String ITEMINTERNALID = "itemInternalID";
  public static final String PREREQITEAMINTERNALID = "prereqItemInternalID";
  public static final String SCENARIO = "Scenario";
  public static final String EXCHANGE = "Exchange";
  public static final String ISEXTERNAL = "isExternal";

  public static final String DO_TITLE = "title";
  /**
   * Same value as ATT_STATE.
   */
  public static final String STATE = "state";
  public static final String RULE_TYPE = "ruleType";
  public static final String USER = "user";
  public static final String FORCEUPDATE = "forceUpdate";

  public static final String SecurityContext = "SecurityContext";
  public static final String TENANT = "tenant";
  public static final String CONVERSIONADMIN = "conversionadministration";
  public static final String DERIVEDFORMATACCESS = "derivedformataccess";
  public static final String REGISTRY = "REGISTRY";
  public static final String _3DSPACE = "3DSpace";

  public static final String INPUTSTREAMID = "inputStreamId";
  public static final String OUTPUTSTREAMID = "outputStreamId";
  public static final String AUTHORING = "authoring";
  public static final String AUTHORINGVISU = "authoringvisu";
  public static final String LINKABLE = "linkable";
  /**
   * Stream ids are lowercase, and the same case appears in NOTDownloadable.
   */
  public static final String STREAMID_CATIAV5 = "catiav5";
  public static final String STREAMID_CGRV5 = "cgrv5";

  public static final String OMBCATBACKTARGETLEVEL = "OMBCatBackTargetLevel";
  public static final String LEVEL = "level";
  public static final String POLYHEDRAL = "Polyhedral";
  public static final String CATIAV5R27 = "CATIAV5R27";
  public static final String CATIAV5R25 = "CATIAV5R25";

  public static final String CATIAV5R28 = "CATIAV5R28";
  public static final String ADDITIONAL_FEATURE = "AdditionalFeatures";
  public static final String STREAM_QUALITY = "streamquality";
  public static final String STREAM_ASRESULT = "AsResult";
  public static final String PHASE = "phase";
  public static final String STEP_0 = "Step0";
  public static final String COLOR_SYNC = "ColorSynchronization";
  public static final String PIVOT_FORMAT = "PivotFormat";
  public static final String MULTISHEETMODE = "MultiSheetMode";

  /**
   * Uppercase "CURRENT", distinct from CURRENT, which is "current".
   */
  public static final String _CURRENT = "CURRENT";
  public static final String CONV_3DEXPERIENCE = "3DEXPERIENCE";
  public static final String CONV_DASSAULTSYSTEMES = "DassaultSystemes";

  // ECAD
  public static final List<String> ECADSupportingSTEPConversion2Linkable = Arrays.asList("ALTIUM", "CADENCEALLEGRO", "CADENCEPULSE", "ZUKENDSCR", "XPEDITIONEDM");

  /**
   * Fixed-size list under the same rules as the one above; CREO and NX match the values of the
   * CREO and NX constants.
   */
  public static final List<String> CADSupportingPartnerConversion2Linkable = Arrays.asList("SIMULALIEN", "CREO", "NX");

  public static final String XCADGenericRefExtensionInt = "interface[XCADGenericRefExtension]";
  public static final String attrGenItemName = "attribute[XCADGenericRefExtension.V_XCADVirtualStreamInfo]";

  public static final String ACISVERSION = "AcisVersion";
  public static final String _3DANNOTATIONS = "3DAnnotations";

  /**
   * Every entry is lowercase, including the three taken from constants (linkable, catiav5 and
   * authoringvisu), so List.contains matches only lowercase stream ids; the list is fixed in size
   * like the others.
   */
  public static final List<String> NOTDownloadable = Arrays.asList("exactgeometry", LINKABLE, STREAMID_CATIAV5,
      "acis", "acis_powerby", "xcadpivot", "visualization", "udl", AUTHORINGVISU, "2dthumbnail");

  /**
   * Stands alone as a key; no other constant in this class refers to it.
   */
  public static final String UNIFIED_FORMAT = "unifiedFormat";
}
