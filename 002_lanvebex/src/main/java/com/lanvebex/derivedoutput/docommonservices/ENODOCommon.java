/*
 * Builds file names for DO streams of representations and the default parameters of DO conversion
 * jobs. setFileExtension records, per representation physical id, the streams and their extensions
 * in two parallel maps, and generateDOFileName later reads both maps, so registration must come
 * first. Names come from the stream title when one is set; otherwise getDOnewName builds one from
 * the "DerivedOutputTitleRules" page and the attributes read by getRepresentationAttribute,
 * falling back to fixed attribute patterns. Static helpers choose converter parameters by format,
 * vendor and source format, and getRepFromRef maps references to their single representation
 * child.
 */
package com.lanvebex.derivedoutput.docommonservices;

import com.lanvebex.derivedoutput.RepDOinCV.RepWith1DO;
import com.lanvebex.derivedoutput.derivedoutputrules.utils.DerivedOutputNamingRule;
import com.lanvebex.derivedoutput.derivedoutputrules.utils.ENOGetDORules;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENODOCommon {

	private static final Logger _log = LoggerFactory.getLogger(ENODOCommon.class);

	/**
	 * Selectables passed to getSelectBusinessObjectData; the same strings are the keys of the
	 * attribute maps that getDOnewName reads, so a selectable and its lookup key must match
	 * exactly.
	 */
	public static final String attrVName = "attribute[PLMEntity.V_Name]";
	public static final String attrVUsage = "attribute[PLMEntity.V_usage]";
	public static final String attrDocTitle = "attribute[Title]";
	public static final String attrDescription = "attribute[PLMEntity.V_description]";
	/**
	 * The "relationship[VPMRepInstance].from" selectables read values of the reference that owns
	 * the representation rather than of the representation itself.
	 */
	public static final String attrEINPartNumber = "relationship[VPMRepInstance].from.attribute[EnterpriseExtension.V_PartNumber]";
	public static final String attrRefTitle = "relationship[VPMRepInstance].from.attribute[PLMEntity.V_Name]";
	public static final String attrRefName = "relationship[VPMRepInstance].from.name";
	public static final String attrRefRevision = "relationship[VPMRepInstance].from.revision";
	public static final String attrRefDescription = "relationship[VPMRepInstance].from.attribute[PLMEntity.V_description]";
	/**
	 * Characters not allowed in a file name
	 */
	private static final Pattern INVALID_CHARS_PATTERN = Pattern.compile("[<>\"\\\\/|:?*\\t\\n\\r\\f\\v\\x00-\\x1F]");

	
	/**
	 * Context used by every database query and MQL command of the instance.
	 */
	protected Context _Context = null;
	/**
	 * Representation physical id to the file extensions (with the leading dot) of its registered
	 * streams; entry j is the extension of entry j in repDOStreamMap.
	 */
	private  Map<String, List<String>> FileFormatRepMap = new HashMap<String, List<String>>();
	/**
	 * Representation physical id to its registered streams, kept index-aligned with
	 * FileFormatRepMap so generateDOFileName can pair stream j with format j.
	 */
	private  Map<String, List<IENODOStream>> repDOStreamMap = new HashMap<String, List<IENODOStream>>();

	/**
	 * Constructor
	 * 
	 * @param iRequestCtx
	 */
	public ENODOCommon(Context iRequestCtx) {
		// The caller's context is stored as given and shared by all instance queries.
		_Context = iRequestCtx;
	}

	/**
	 * Get Context of Current User
	 * 
	 * @return Context
	 */
	public Context getContext() {
		return _Context;
	}

	/**
	 * Reads the selected values of each object
	 * 
	 * @param iPhysicalIDList : physical ids of the objects
	 * @param iSelectList : selectables to read
	 * @return map of physical id to the non-null selected values
	 */
	Map<String,Map<String,String>> getRepresentationAttribute(List<String> iPhysicalIDList, StringList iSelectList) {

		// Sizes only presize the result maps; an empty id list still performs the query and yields
		// an empty map.
		int selectListSize = iSelectList.size();
		int NbRepObject = iPhysicalIDList.size();
		_log.debug("getRepresentationAttribute : Physical ID : {} with {} attributes", iPhysicalIDList,selectListSize);
		String selAttrName = null;
		String selAttrValue = null;
		Map<String,Map<String,String>>	iRepIDMapAttr =  new HashMap<String,Map<String,String>>(NbRepObject);
		
		try {
			StringList objectIdListToLoad = new StringList(iPhysicalIDList);
			// A single batched query reads every selectable for all ids instead of one call per
			// object.
			BusinessObjectWithSelectList RepObjectWithSelectList = BusinessObject.getSelectBusinessObjectData(_Context, objectIdListToLoad,
					iSelectList, false);

			for (int i = 0; i < RepObjectWithSelectList.size(); i++) {

				BusinessObjectWithSelect Rep = RepObjectWithSelectList.getElement(i);
				final Map<String, String> curRepAttrs = new HashMap<String, String>(selectListSize);

				for (int j = 0; j < selectListSize; j++) {
					selAttrName = iSelectList.get(j);
					selAttrValue = Rep.getSelectData(selAttrName);

					// Selectables the object lacks are left out of its map, so callers must test
					// containsKey rather than expect every key.
					if (selAttrValue != null) {
						_log.debug("Attribute Name : {} = {}",selAttrName,selAttrValue);
						curRepAttrs.put(selAttrName, selAttrValue);
					}
				}
				// The map key is the object's own "physicalid" value, so the select list must
				// contain "physicalid", as getSelectClauseForDONewName and its callers do.
				String repId = Rep.getSelectData("physicalid");
				_log.debug("id={}; attrs={}",repId, curRepAttrs);
				iRepIDMapAttr.put(repId, curRepAttrs);
			}
		} catch (Exception ex) {
			// Any failure is logged and the entries collected so far are returned, possibly none.
			_log.error("Error in getRepresentationAttribute", ex);
		}
		return iRepIDMapAttr;
	}



	/**
	 * Select list for the naming methods: the representation's own identity and usage, the owning
	 * reference's title, name, revision and description, the Document and Drawing kind flags, the
	 * document title and the enterprise part number.
	 */
	private StringList getSelectClauseForDONewName(){

		StringList sSelectClause = new StringList(16);
		sSelectClause.add("physicalid");
		sSelectClause.add("attr-name");
		sSelectClause.add("type");
		sSelectClause.add("revision");
		sSelectClause.add("name");
		sSelectClause.add("current");
		sSelectClause.add(attrVName);
		sSelectClause.add(attrVUsage);
		sSelectClause.add(attrRefTitle);
		sSelectClause.add(attrRefName);
		sSelectClause.add(attrRefRevision);
		sSelectClause.add("type.kindof[Document]");
		sSelectClause.add("type.kindof[Drawing]");
		sSelectClause.add(attrDocTitle);
		sSelectClause.add(attrEINPartNumber);
		sSelectClause.add(attrDescription);
		sSelectClause.add(attrRefDescription);
		sSelectClause.add("description");
		_log.debug("Selectable List : {}",sSelectClause);
		return sSelectClause;
	}

	/**
	 * Classifies an attribute map with Document first, then Drawing, then Part for usages 3DPart
	 * or Internal3DShape (case-insensitive), else "UnknownType"; the same precedence is used in
	 * getDOnewName.
	 */
	private String getDataType(Map<String,String> iRepAttr ){
		//if the representation is derived from document
		if (iRepAttr.containsKey("type.kindof[Document]") && iRepAttr.get("type.kindof[Document]").equalsIgnoreCase("TRUE")) {
			return "Document";
		}
		if (iRepAttr.containsKey("type.kindof[Drawing]") && iRepAttr.get("type.kindof[Drawing]").equalsIgnoreCase("TRUE")) {
			return "Drawing";
		}
		if (iRepAttr.containsKey(attrVUsage) && (iRepAttr.get(attrVUsage).equalsIgnoreCase("3DPart") || iRepAttr.get(attrVUsage).equalsIgnoreCase("Internal3DShape"))) {
			return "Part";
		}
		return "UnknownType";
	}

	/**
	 * Builds a name from the title rule that ENOGetDORules returns for the data type, appending
	 * each rule attribute's value and the separator in rule order; a name attribute takes the
	 * document title instead. An empty or unknown type, or a MatrixException from the rule lookup,
	 * leaves the builder empty.
	 */
	private StringBuilder getDONameFromTitleRule (final String iRepoDataType, final Map<String,String> iRepAttr) {

		StringBuilder displayNameBuilder = new StringBuilder(512);

		if (!iRepoDataType.isEmpty() && !"UnknownType".equalsIgnoreCase(iRepoDataType)) {
			try {
				ENOGetDORules doRules = new ENOGetDORules();
				//Retrieve title from derivedformat object - title rules
				DerivedOutputNamingRule DONamingRule = doRules.getderivedformatTitleRules(_Context, iRepoDataType);
				final String Separator = DONamingRule.getSeparator();
				for (final String attribute : DONamingRule.getAttributes()) {
					if(attribute.equals(attrVName))	// if attribute = attribute[PLMEntity.V_Name]
					{
						displayNameBuilder.append(iRepAttr.get(attrDocTitle));
					}
					else
					{
						displayNameBuilder.append(iRepAttr.get(attribute));
					}
					displayNameBuilder.append(Separator);
				}
				//After done :: remove extra append of separator done
				displayNameBuilder.setLength(displayNameBuilder.length() - 1);
				// Trimming one character removes the trailing separator only when the separator is
				// a single character.
				_log.debug("displayNameBuilder: {}", displayNameBuilder.toString());
			} catch (MatrixException mExc) {
				_log.debug("No titleRule for {}", iRepoDataType);
			}
		}
		return displayNameBuilder;
	}

	
	/**
	 * @param iRepAttr : Attributes of urn:3DPLM:synchronizedRepresentation
	 * @param iExtension : Extension of the file
	 * @return the final file name in which unauthorized characters are replaced by "_"
	 */
	public String getDOnewName(final Map<String,String> iRepAttr, String iExtension ) {

		_log.trace("getDOnewName - entering with extension {}, attributes {}",iExtension, iRepAttr );

		// Each line of this page is read as "Kind|attribute list|separator", split on "|", with
		// the attribute list split on commas.
		final String DO_TITLERULES_PAGE = "DerivedOutputTitleRules";
		final String DO_DEFAULT_CHAR = "_";

		StringBuilder displayNameBuilder = new StringBuilder(512);
		int titleRuleExists=0;
		String finalVarRuleName =null;
		String[] attribnames;
		String dotDataSourcesPage = null;

		try {
			// The page is printed only when "list page" returns exactly its name, meaning the page
			// exists; otherwise no rule applies and the fallback naming below runs.
			String strResult = MqlUtil.mqlCommand(_Context, "list page $1", new String[]{DO_TITLERULES_PAGE});
			_log.debug("{}", strResult);
			if (!DO_TITLERULES_PAGE.equals(strResult)) {
				_log.warn("Page object for DO Title doesn't exist");
			} else{
				dotDataSourcesPage = MQLCommand.exec(_Context, "print page $1 select content dump;", new String[]{DO_TITLERULES_PAGE});
			}
		} catch (MatrixException mExc) {
			_log.error("Error while getting page object details");
		}

		_log.debug("dotDataSourcesPage : {}", dotDataSourcesPage);

		// Lines are tested one by one and every matching line appends to the same builder, so two
		// matching lines produce two concatenated names.
		if( UIUtil.isNotNullAndNotEmpty(dotDataSourcesPage)){
			final StringList dotDataSources =FrameworkUtil.split(dotDataSourcesPage, "\n");
			_log.debug("dfDataSources : {}", dotDataSources);
			for(String dataSource : dotDataSources){
				_log.debug("dataSource : {}",dataSource);

				// The kind of the object is tested before the line content, in the same Document,
				// Drawing, Part, unknown order as getDataType.
				if(iRepAttr.containsKey("type.kindof[Document]") && iRepAttr.get("type.kindof[Document]").equalsIgnoreCase("TRUE")){
					//Content Type is Document
					if(dataSource.contains("Document")){//This content is related to contentType Document
						titleRuleExists=1;
						// Field 1 is the attribute list and field 2 the separator; for example
						// "Document|attribute[PLMEntity.V_Name],revision|_" on a document titled
						// "Spec" at revision "B" gives "Spec_B".
						String attributeList = FrameworkUtil.split(dataSource, "|").get(1);
						String Separator  = FrameworkUtil.split(dataSource, "|").get(2);
						//Title rule property exists and hence add the values related to it in the displayNameBuilder
						attribnames = attributeList.split(",");
						for(String attr: attribnames) {
							// For documents the name attribute reads the document Title and the
							// description attribute reads the basic "description" selectable; any
							// other key missing from the map is appended as the text "null".
							if(attr.equals(attrVName)) {
								displayNameBuilder.append(iRepAttr.get(attrDocTitle));
							} else if (attr.equals(attrDescription)) {
								displayNameBuilder.append(iRepAttr.get("description"));
							} else{
								displayNameBuilder.append(iRepAttr.get(attr));
							}
							displayNameBuilder.append(Separator);
						}
						//After done :: remove extra append of separator done
						displayNameBuilder.setLength(displayNameBuilder.length() - 1);
					}
				}else if(iRepAttr.containsKey("type.kindof[Drawing]") && iRepAttr.get("type.kindof[Drawing]").equalsIgnoreCase("TRUE")){
					//Content Type is Drawing
					_log.debug("Content Type is Drawing.");

					// Document and Drawing lines match when they contain the word anywhere, while
					// Part lines below must begin with "Part|".
					if(dataSource.contains("Drawing")){
						titleRuleExists=1;
						String attributeList = FrameworkUtil.split(dataSource, "|").get(1);
						String Separator  = FrameworkUtil.split(dataSource, "|").get(2);
						_log.debug("attributelist: {} , separator: {}",attributeList,Separator);
						//Title rule property exists and hence add the values related to it in the displayNameBuilder
						attribnames = attributeList.split(",");
						for(String attr: attribnames){
							displayNameBuilder.append(iRepAttr.get(attr));
							displayNameBuilder.append(Separator);
						}
						_log.debug("displayNameBuilder: {}",displayNameBuilder.toString());
						//After done :: remove extra append of separator done
						displayNameBuilder.setLength(displayNameBuilder.length() - 1);
					}
				}else if(iRepAttr.containsKey(attrVUsage) && (iRepAttr.get(attrVUsage).equalsIgnoreCase("3DPart") || iRepAttr.get(attrVUsage).equalsIgnoreCase("Internal3DShape"))){
					if(dataSource.startsWith("Part|")){
						_log.debug("content type is : {}","part");
						titleRuleExists=1;
						String attributeList = FrameworkUtil.split(dataSource, "|").get(1);
						String Separator  = FrameworkUtil.split(dataSource, "|").get(2);
						//Title rule property exists and hence add the values related to it in the displayNameBuilder
						attribnames = attributeList.split(",");
						for(String attr: attribnames){
							_log.debug("{} : {}", attr, iRepAttr.get(attr) );
							// For parts, name, revision, V_Name and description are read from the
							// owning reference through VPMRepInstance, so the file is named after
							// the part rather than its shape.
							if(attr.equals("attribute[PLMEntity.V_Name]")){
								displayNameBuilder.append(iRepAttr.get("relationship[VPMRepInstance].from.attribute[PLMEntity.V_Name]"));
							}else if(attr.equals("name")){
								displayNameBuilder.append(iRepAttr.get("relationship[VPMRepInstance].from.name"));
							}else if(attr.equals("revision")){
								displayNameBuilder.append(iRepAttr.get("relationship[VPMRepInstance].from.revision"));
							}else if(attr.equals("attribute[PLMEntity.V_description]")){
								_log.debug("Description is selected as rule");
								displayNameBuilder.append(iRepAttr.get("relationship[VPMRepInstance].from.attribute[PLMEntity.V_description]"));
							}else{
								displayNameBuilder.append(iRepAttr.get(attr));
							}
							displayNameBuilder.append(Separator);
						}
						//After done :: remove extra append of separator done
						displayNameBuilder.setLength(displayNameBuilder.length() - 1);
					}
				} else{
					// Objects of unknown kind reuse the page line of kind "Part".
					if(dataSource.startsWith("Part|")){
						// Unknown kinds use the attribute keys of the Part line directly on the
						// representation's own values, without the reference mapping of the part
						// branch.
						titleRuleExists=1;
						String attributeList = FrameworkUtil.split(dataSource, "|").get(1);
						String Separator  = FrameworkUtil.split(dataSource, "|").get(2);
						attribnames = attributeList.split(",");
						for(String attr: attribnames){
							_log.debug("{} ; {}", attr, iRepAttr.get(attr));
							displayNameBuilder.append(iRepAttr.get(attr));
							displayNameBuilder.append(Separator);
						}
						//After done :: remove extra append of separator done
						displayNameBuilder.setLength(displayNameBuilder.length() - 1);
					}
				}

			}
		}

		// Resetting the flag matters: only a name without a rule gets iExtension appended below,
		// so an empty rule result is treated as no rule.
		if(titleRuleExists==0 || displayNameBuilder.isEmpty()){//only when there is no rule exist
			titleRuleExists=0;
			_log.debug("Titel Rules is not set...or lead to empty string");

			// The enterprise part number wins when it has non-blank text, giving for example
			// "P-100" and revision "A" the name "P-100_A".
			String strEIN  = iRepAttr.containsKey(attrEINPartNumber)?iRepAttr.get(attrEINPartNumber):"";
			if(strEIN.trim().length() != 0) {
				_log.debug("EIN is present : {}",strEIN);
				// Parts without a part number are named "refTitle_refName_refRevision" from the
				// owning reference; other kinds use their own V_Name, name and revision, each part
				// present only if selected.
				displayNameBuilder.append(strEIN).append('_').append(iRepAttr.get("revision"));
			} else if(iRepAttr.containsKey("type.kindof[Document]") && iRepAttr.get("type.kindof[Document]").equalsIgnoreCase("TRUE")){
				displayNameBuilder.append(iRepAttr.get(attrDocTitle));
			} else if(iRepAttr.containsKey(attrVUsage) && (iRepAttr.get(attrVUsage).equalsIgnoreCase("3DPart") || iRepAttr.get(attrVUsage).equalsIgnoreCase("Internal3DShape"))){
				if(iRepAttr.containsKey(attrRefTitle)){
					displayNameBuilder.append(iRepAttr.get(attrRefTitle));
				}
				if(iRepAttr.containsKey(attrRefName)){
					displayNameBuilder.append('_').append(iRepAttr.get(attrRefName));
				}
				if(iRepAttr.containsKey(attrRefRevision)){
					displayNameBuilder.append('_').append(iRepAttr.get(attrRefRevision));
				}
			} else{
				if(iRepAttr.containsKey(attrVName)){
					displayNameBuilder.append(iRepAttr.get(attrVName));
				}
				if(iRepAttr.containsKey("name")){
					displayNameBuilder.append('_').append(iRepAttr.get("name"));
				}
				if(iRepAttr.containsKey("revision")){
					displayNameBuilder.append('_').append(iRepAttr.get("revision"));
				}
			}
		}

		// The matcher is applied to the built name and every character of INVALID_CHARS_PATTERN
		// becomes "_".
		Matcher matcher = INVALID_CHARS_PATTERN.matcher(displayNameBuilder);

		// Names over 250 characters are cut to their first 250 before any extension, so a
		// 300-character name with ".pdf" ends as 254 characters.
		if(displayNameBuilder.length() > 250) {
			// A title rule yields the name without iExtension; only the fallback naming appends
			// it.
			if(titleRuleExists!=0) {
				finalVarRuleName = matcher.replaceAll(DO_DEFAULT_CHAR).substring(0, 250);
			} else {
				finalVarRuleName = matcher.replaceAll(DO_DEFAULT_CHAR).substring(0, 250)+ iExtension;
			}
		} else {
			if(titleRuleExists!=0) {
				finalVarRuleName = matcher.replaceAll(DO_DEFAULT_CHAR);
			} else {
				finalVarRuleName = matcher.replaceAll(DO_DEFAULT_CHAR) + iExtension;
			}
		}

		_log.debug("getDOnewName  finalName: {}",finalVarRuleName);
		return finalVarRuleName;
	}


	/**
	 * @return the DO file names of the registered representations
	 */
	public JsonArray generateDOFileName() {


		// Names are built only for ids registered through setFileExtension, so that call must come
		// first.
		StringList selectList = getSelectClauseForDONewName();
		List<String> iPhysicalIDList = new ArrayList<>();
		JsonArrayBuilder fileNames = Json.createArrayBuilder();
		List<String> ilistFormatData=null;

		iPhysicalIDList.addAll(FileFormatRepMap.keySet());
		// One batched read serves all registered representations; ids the query does not return
		// are skipped by the loop below.
		Map<String,Map<String,String>>  iRepIDMapAttr = getRepresentationAttribute(iPhysicalIDList, selectList);


		Set<String> repIDList = iRepIDMapAttr.keySet();
		// Iteration follows the HashMap key order, so the output order is not the order in which
		// streams were registered.
		for(String repId : repIDList){
			Map<String,String> attributes = iRepIDMapAttr.get(repId);

			ilistFormatData=FileFormatRepMap.get(repId);

			// Format j and stream j belong together because setFileExtension adds them as a pair.
			for(int j=0;j<ilistFormatData.size();j++){
				String format = ilistFormatData.get(j);
				IENODOStream stream=  repDOStreamMap.get(repId).get(j);
				String title = stream.getTitle();
				// A stream title takes priority; its extension is appended unless the title
				// already ends with it, compared case-insensitively, so "Part.STEP" with ".step"
				// stays unchanged.
				if(title !=null && !title.isEmpty()){
					if(!title.toLowerCase().endsWith(format.toLowerCase())) {
						title = title +format;
					}
					fileNames.add(title);
				} else {
					// Without a title the name is computed from the representation attributes and
					// the format.
					fileNames.add(getDOnewName(attributes,format));
				}
			}
		}

		return fileNames.build();
	}


	/**
	 * Registers the file extension and the stream of each DO per representation
	 * @param iDOStreams : DO streams, the physical id of each is the one of the consumed representation
	 */
	public  void setFileExtension(List<IENODOStream> iDOStreams){

		String repID =null;
		List<String> iLstFileFormat=null;
		List<IENODOStream> iDOStreamList=null;

		// Streams are grouped by the physical id of the representation they consume.
		for (IENODOStream curDOStream :iDOStreams) {
			_log.debug("curDOStream: {}",curDOStream);
			repID=curDOStream.getPhysicalId();
			if (!FileFormatRepMap.containsKey(repID)) {
				iLstFileFormat= new ArrayList<String>();
				FileFormatRepMap.put(repID, iLstFileFormat);
			}
			List<String> lstFormatData=FileFormatRepMap.get(repID);
			String format = curDOStream.getName();
			// The extension is everything from the last dot, dot included, so "model.step.zip"
			// gives ".zip"; a name without a dot makes substring throw.
			format = format.substring(format.lastIndexOf("."),format.length());

			repDOStreamMap.computeIfAbsent(repID, k -> new ArrayList<IENODOStream>());

			// Each stream is added once per representation with its format, so format j is the
			// extension of stream j.
			iDOStreamList=repDOStreamMap.get(repID);
			// A stream already registered (by equals) is skipped together with its format, which
			// keeps both lists the same length and aligned, and makes repeated calls with the same
			// streams harmless.
			if(!iDOStreamList.contains(curDOStream)){
				iDOStreamList.add(curDOStream);
				lstFormatData.add(format);
			}
		}

		_log.debug("FileFormatRepMap = {}",FileFormatRepMap);
		_log.trace("repDOStreamMap = {}",repDOStreamMap);
	}


	/**
	 * Sets the title of every stream in the given RepWith1DO objects, reading all representation
	 * attributes in one batched query. It also appends each stream's extension to
	 * FileFormatRepMap, without touching repDOStreamMap.
	 */
	public void UpdateRepWith1DOwithnewDOName(List<RepWith1DO> setRepWith1DO){


		String format = null;

		List<String> iPhysicalIDList = new ArrayList<>(setRepWith1DO.size());

		for(RepWith1DO curRepDO : setRepWith1DO){
			String repId = curRepDO.getRepId();
			iPhysicalIDList.add(repId);
			_log.debug("UpdateRepWith1DOwithnewDOName - setRepWith1DO: {} - {}", repId,curRepDO);

			for(IENODOStream cDOStream : curRepDO.getAllDOStreams()){
				if(cDOStream !=null){
					String fileName = cDOStream.getName();
					// The format list is created on first use for a representation and extended on
					// later calls, so repeated calls add repeated entries.
					List<String> lstFormatData=FileFormatRepMap.get(repId);
					if(lstFormatData==null){
						lstFormatData=new ArrayList<String>();
						FileFormatRepMap.put(repId, lstFormatData);
					}
					lstFormatData.add(fileName.substring(fileName.lastIndexOf("."),fileName.length()));
				}
			}
		}

		StringList selectList = getSelectClauseForDONewName();
		// Ids are collected across all entries first so the attributes come from one query rather
		// than one per representation.
		Map<String,Map<String,String>>  iRepIDMapAttr = getRepresentationAttribute(iPhysicalIDList, selectList);


		for(RepWith1DO curRepDO : setRepWith1DO){

			String repId = curRepDO.getRepId();
			Map<String,String> attributes = iRepIDMapAttr.get(repId);

			for(IENODOStream cDOStream : curRepDO.getAllDOStreams()){

				String fileName = cDOStream.getName();
				format= fileName.substring(fileName.lastIndexOf("."),fileName.length());

				String title = cDOStream.getTitle();

				// A non-empty title gets the extension appended here, unless it already ends with it.
				if(Objects.nonNull(title) && title.length() > 0){
					// A non-empty title gets the extension appended unless it already ends with it
					// in any case, for example "Bracket" with ".stp" becomes "Bracket.stp".
					cDOStream.setTitle(title.toLowerCase().endsWith(format.toLowerCase()) ? title : title + format);
				} else {
					// Without a title the stream is named by getDOnewName from the representation
					// attributes, which appends the extension only when no title rule applies.
					cDOStream.setTitle(getDOnewName(attributes, format));
				}
			}
		}
	}
	
	/**
	 * A stream is downloadable unless its id equals, ignoring case, an entry of
	 * ENODOWebServiceConstants.NOTDownloadable.
	 */
	public static boolean isDownloadable(final String iStreamID ) {

		_log.debug("Stream ID of DOs : {} ",iStreamID);

		return !ENODOWebServiceConstants.NOTDownloadable.stream().anyMatch(iStreamID::equalsIgnoreCase);
	}

	

	/**
	 * Default parameters of a DO conversion job.
	 * @param format - format of the DO to generate
	 * @param sourceFormat - Input Source format of Rep
	 * @param usecase
	 * @param mode - Mode of URI
	 * @param vendor
	 * @param VENDOR_UID - converter name
	 * @param params - conversion inputs
	 * @return the default parameters
	 */
	public static Map<String,String> getDefaultConversionParameters(String format, String sourceFormat,
																	String usecase, String mode, String vendor,
																	String VENDOR_UID,Map<String,String> params){

		// Entries are written in a fixed order and later puts replace earlier ones, so the
		// external-converter block at the end has the last word on "StreamFormat".
		Map<String,String> curDOParameters= new HashMap<String,String>();

		//Assembly custom parameter is to be added for the cases where CGR is to be produced with option AS Part.
		if(isInputSTEP(sourceFormat,usecase)){				
			// For STEP input, vendors listed in ECADSupportingSTEPConversion2Linkable get
			// StreamFormat STEP, plus AssemblyAsPart when the target is ExactGeometry or CGR.
			if(ENODOWebServiceConstants.ECADSupportingSTEPConversion2Linkable.contains(vendor.toUpperCase())){
				curDOParameters.put("StreamFormat", "STEP");
				if(format.equalsIgnoreCase("ExactGeometry") || format.equalsIgnoreCase("CGR")){
					curDOParameters.put("AssemblyAsPart","true");
				}
			}
			_log.debug("setDefaultConversionParameters - Source {}  (StreamFormat=STEP && AssemblyAsStream=true) on PLMDOJobKeyAttributes ",sourceFormat);			
		}

		// ACIS output only sets the version, and skips every other format rule including the CGR
		// V5 one.
		if(format.equalsIgnoreCase("ACIS")) {
			curDOParameters.put("AcisVersion","26");
			_log.debug("setDefaultConversionParameters format {}  (acis version26) on PLMDOJobKeyAttributes ",format);		
		} else {
			if(format.equalsIgnoreCase("ExactGeometry")) {
				// The vendor "3DEXPERIENCE" gets CATIAV5R28 when the inputs contain
				// "AdditionalFeatures", else CATIAV5R25, plus fixed quality, phase and color
				// settings.
				if(vendor.equals("3DEXPERIENCE")) { //DS internal converter
					if(params.containsKey("AdditionalFeatures") ) {
						curDOParameters.put("level","CATIAV5R28");
					} else {
						curDOParameters.put("level","CATIAV5R25");
					}
					curDOParameters.put("streamquality", "AsResult");
					curDOParameters.put("phase","Step0");
					curDOParameters.put("ColorSynchronization", "true");
				} else if(params.containsKey("Polyhedral") && params.get("Polyhedral").equalsIgnoreCase("true")){
					curDOParameters.put("OMBCatBackTargetLevel","CATIAV5R27");
					_log.debug("setDefaultConversionParameters mapConversionInputs {}  (set OMBCATBACKTARGETLEVEL to CATIAV5R27) ",params);
				}else{
					curDOParameters.put("Polyhedral", "false");
					curDOParameters.put("OMBCatBackTargetLevel","CATIAV5R25");
					_log.debug("setDefaultConversionParameters for polyhedral false, mapConversionInputs are: {}  (set OMBCATBACKTARGETLEVEL to CATIAV5R25) ",params);
				}
				if(vendor.equals("NX") || vendor.equals("CREO") || vendor.equals("SOLIDWORKS")){
					curDOParameters.put("3DAnnotations", "graphic");
					_log.debug("setDefaultConversionParameters format {}  (3DAnnotation3='graphic') on PLMDOJobKeyAttributes ",format);
				} else if(vendor.equals("SURPAC") && sourceFormat.equalsIgnoreCase("SDM")) {
					curDOParameters.put("Polyhedral", "true");
					curDOParameters.put("OMBCatBackTargetLevel", "CATIAV5R27");
					_log.debug("FOR SURPAC SDM to ExactGeometry - set Default Parameters as Polyhedral=true, OMBCATBACKTARGETLEVEL=CATIAV5R27");
				}
			} else if (format.equalsIgnoreCase("DXF") || format.equalsIgnoreCase("DWG")) {
				curDOParameters.put("MultiSheetMode", "CURRENT");
				_log.debug("setDefaultConversionParameters format {}  (Only_ActiveSheet=YES) on PLMDOJobKeyAttributes ",format);
			} else if(vendor.equals("3DEXPERIENCE") && format.equalsIgnoreCase("CATPart")) {
				curDOParameters.put("Scenario", "Exchange");
				curDOParameters.put("streamquality", "AsResult");
				curDOParameters.put("ColorSynchronization", "true");
			}

			// The CGR V5 version is added independently of the format branches above, only for use
			// case "authoringvisu", CGR format and mode "cgrv5".
			if (usecase.equals("authoringvisu") && format.equalsIgnoreCase("CGR") && mode.equalsIgnoreCase("cgrv5")) {
				curDOParameters.put("V5Version", "CGRR19");
			}
		}

		_log.debug("DO Job Converter Name = {}",VENDOR_UID);		

		// Any non-empty converter name other than the three listed is treated as external and gets
		// VENDOR_ID, StreamFormat and possibly Extension.
		if (!VENDOR_UID.isEmpty() && !VENDOR_UID.equalsIgnoreCase("3DEXPERIENCE")
				&& !VENDOR_UID.equalsIgnoreCase("DassaultSystemes")
				&& !VENDOR_UID.equalsIgnoreCase("OfficeDocumentConverter")){
			// External Converter - Proprietary ones
			curDOParameters.put("VENDOR_ID",VENDOR_UID);
			_log.debug("setDefaultConversionParameters VENDOR_ID {} ",VENDOR_UID);
			// For import modes (linkable, authoringvisu) the stream format is the source format;
			// otherwise it is the target format, replacing any STEP value set earlier.
			curDOParameters.put("StreamFormat", isImportUseCase(mode)?sourceFormat:format);
			// Extension mapping: XVL or xv2 gives "xv2", NX or CREO gives "prt", iCAD gives "icd";
			// other formats get no Extension.
			if(format.equalsIgnoreCase("XVL") || format.equalsIgnoreCase("xv2") ){
				curDOParameters.put("Extension","xv2");
			} else if( format.equalsIgnoreCase("NX") || format.equalsIgnoreCase("CREO")) {
				curDOParameters.put("Extension","prt");
			} else if (format.equalsIgnoreCase("iCAD")) {
				curDOParameters.put("Extension","icd");
			}
		}
		return curDOParameters;
	}

	/**
	 * @param format : format of the DO to be generated
	 * @param converter  : converter name, only an empty one is considered as Elysium
	 * 
	 * @return true if we call elysium
	 */
	public static boolean isForElysiumConverter(String format, String converter) {
		// True only when the converter name is empty and the format is XVL, xv2, NX, CREO or iCAD,
		// compared case-insensitively.
		return converter.isEmpty() &&   
				( format.equalsIgnoreCase("XVL") || format.equalsIgnoreCase("xv2") || 
						format.equalsIgnoreCase("NX") || format.equalsIgnoreCase("CREO")|| 
						format.equalsIgnoreCase("iCAD")
						) ;
	}



	public static boolean isInputSTEP(String srcformat, String usecase) {
		// The STEP family is matched case-insensitively on the source format, including the
		// combined value "STEP,STP", or on a use case equal to "STEP" whatever the source format.
		return  srcformat.equalsIgnoreCase("STEP") || srcformat.equalsIgnoreCase("STP")
				|| srcformat.equalsIgnoreCase("STPZ") || srcformat.equalsIgnoreCase("STPX")
				|| srcformat.equalsIgnoreCase("STPXZ")|| srcformat.equalsIgnoreCase("STEP,STP")
				|| usecase.equalsIgnoreCase("STEP") 
				;
	}

	public static boolean isImportUseCase(String mode) {
		// Decides in getDefaultConversionParameters whether the source or the target format
		// becomes StreamFormat.
		return mode.equalsIgnoreCase("linkable")
				|| mode.equalsIgnoreCase("authoringvisu") ;
	}

	/**
	 * @return the eMatrix "vault" attribute of the eService production vault
	 */

	public String getVaultName(){
		// Resolves the symbolic name "vault_eServiceProduction" through PropertyUtil's schema
		// property lookup in the current context.
		return PropertyUtil.getSchemaProperty(_Context,"vault_eServiceProduction");
	}


	/**
	 * @param iPhysicalIDs - List representations or Representation Reference Ids
	 * @return : Map of validId (key is the physicalid, val is either itself if it is a representation ; or 
	 * the physicalid of child representation represented by the reference) 
	 */
	public Map<String,String> getRepFromRef(List<String> iPhysicalIDs) {

		_log.debug("getRepFromRef Start - iPhysicalID = {}",iPhysicalIDs);

		String   inputIsRef = null;
		String   inputIs3DPart = null;
		Map<String,String>  mapRefRepPhyIDs = new HashMap<String,String>();
		try {

			// All ids are read in one batched query with the reference flag, usage and the type,
			// physical id and usage of each VPMRepInstance child.
			StringList physicalids = new StringList();
			for(String cRepId : iPhysicalIDs){
				physicalids.add(cRepId);
			}

			StringList selectList = new StringList(16);
			selectList.add("physicalid");
			selectList.add("type.kindof[PLMCoreReference]");
			selectList.add(attrVUsage);
			selectList.add("relationship[VPMRepInstance].to.type");
			selectList.add("relationship[VPMRepInstance].to.physicalid");
			selectList.add("relationship[VPMRepInstance].to.attribute[PLMEntity.V_usage]");
			selectList.add("type");

			BusinessObjectWithSelectList RepObjectWithSelectList = BusinessObject.getSelectBusinessObjectData(_Context, physicalids,	selectList, false);
			StringList instRepTo_V_Usage =null;
			StringList instRepToPhysicalids=null;
			StringList repTypeList=null;


			for (int i = 0; i < RepObjectWithSelectList.size(); i++) {
				BusinessObjectWithSelect Rep = RepObjectWithSelectList.getElement(i);

				// A null flag makes equalsIgnoreCase throw, which the catch below turns into a
				// null result.
				inputIsRef	= Rep.getSelectData("type.kindof[PLMCoreReference]");

				String inputValidID = Rep.getSelectData("physicalid");

				_log.debug("inputIsRef: {}",inputIsRef);

				// References are replaced by one child representation; anything else maps to
				// itself.
				if(inputIsRef.equalsIgnoreCase("TRUE")){
					// Can be 3DPart, DraftingRep, Simshape, CADShape 
					inputIs3DPart	= Rep.getSelectData(attrVUsage);
					_log.debug("inputIs3DPart: {}",inputIs3DPart);
					int iCountUniqueRepChild= 0;
					int iUniqueRepChildIndex= -1;
					repTypeList = Rep.getSelectDataList("relationship[VPMRepInstance].to.type");
					instRepToPhysicalids = Rep.getSelectDataList("relationship[VPMRepInstance].to.physicalid");
					instRepTo_V_Usage  = Rep.getSelectDataList("relationship[VPMRepInstance].to.attribute[PLMEntity.V_usage]");
					// The three child lists are read by the same index j, so they are expected to
					// list children in the same order.
					int indexRepChild = Objects.isNull(instRepToPhysicalids)?0:instRepToPhysicalids.size();
					_log.debug("Rep Instance Size = {}",indexRepChild);
					_log.debug("Rep Usage retrieved = {}",instRepTo_V_Usage);
					for (int j=0; j<indexRepChild; j++){
						String iRepUsage = instRepTo_V_Usage.get(j);
						String iRepType = repTypeList.get(j);
						// A 3DPart child wins at once, even after shape children were counted, and
						// stops the scan.
						if(iRepUsage.equalsIgnoreCase("3DPart")){
							iCountUniqueRepChild=1;
							iUniqueRepChildIndex= j;
							break;
						}else if(iRepUsage.equalsIgnoreCase("SIMShape") || iRepUsage.equalsIgnoreCase("3DShape") || iRepUsage.equalsIgnoreCase("Internal3DShape")){
							iCountUniqueRepChild++;
							iUniqueRepChildIndex= j;
						}else if(!iRepUsage.equalsIgnoreCase("DraftingRepresentation")){
							_log.debug("Unsupported V_Usage {}, RepType {} found while navigation",iRepUsage ,iRepType );
						}
					}

					// For example children [Internal3DShape, DraftingRepresentation] give count 1
					// and map to the first child, while [3DShape, SIMShape] give count 2 and
					// reject the reference.
					if(iCountUniqueRepChild==1){						
						String validId = instRepToPhysicalids.get(iUniqueRepChildIndex);
						_log.debug("Selected Representation {} / {}",inputValidID,validId);
						_log.debug("Rep- physicalid: {} / {}",inputValidID,validId);
						mapRefRepPhyIDs.put(inputValidID, validId);
					}
					else{
						/*For assembly reference selected, drawing, Simshape reference,
						 *  OR for any type of reference and # of Associated Rep child to the Reference !=1
						 *   then ignored
						 */
						_log.debug("Assembly / Not Supported Reference selected - {}",inputValidID);
						// One unresolvable reference makes the whole call return null, discarding
						// the entries already mapped for other ids.
						return null;
					}
				}else{
					_log.debug("Input is Rep");
					_log.debug("Rep physicalid: {}", inputValidID);
					// A non-reference maps to its own physical id, so callers can use every value
					// of the map as a representation id.
					mapRefRepPhyIDs.put(inputValidID, inputValidID);
				}

			}

		} catch (Exception ex) {
			_log.error("Exception in getRepFromRef", ex);
			// Any query or read failure also yields null rather than a partial map.
			return null;
		}

		_log.debug("getRepFromRef End - Representation Type = {}",mapRefRepPhyIDs);
		return mapRefRepPhyIDs; 
	}


	/**
	 * computation of the file name
	 * @param vRepPhysicalID - physical id of the representation
	 * @param vFileFormat    - file Extension
	 * @return the value calculated for the file name
	 */
	public String computeDOTitle(String vRepPhysicalID, String vFileFormat) {

		_log.debug("computeDOTitle - {}",vRepPhysicalID);
		// The empty string is what callers receive when reading or naming fails.
		String result = "";
		try{

			StringList selectList = getSelectClauseForDONewName();
			List<String> iPhysicalIDList = new ArrayList<>(1);
			iPhysicalIDList.add(vRepPhysicalID);
			Map<String,Map<String,String>>  iRepIDMapAttr = getRepresentationAttribute(iPhysicalIDList,selectList);		
			// Reads the attributes of the single id and names it with getDOnewName, so the
			// extension is appended only when no title rule applies.
			result = getDOnewName(iRepIDMapAttr.get(vRepPhysicalID),vFileFormat);

		}catch (Exception ex){
			_log.error(" ERROR => Exception in computeSourceFormatOfRepresentation",ex);
		}		

		return result;
	}
	

}
