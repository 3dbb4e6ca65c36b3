/*
 * Reads derived-output rules stored one per line in a database page object, parses each non-empty
 * line into a DerivedOutputRule and returns them as lists, id lists, JSON, CAA maps or a single
 * best match. The page text is fetched by MQL; if the rule page is missing, it is first created
 * from the content of a global page. The filtering reader runs between pushUserContext and
 * popUserContext on a frame context, popping in a finally block. Title naming rules come from a
 * second page the same way, and getDerivedOutputFormats2 builds a format list from declarative
 * data rather than from the page.
 */
package com.lanvebex.derivedoutput.derivedoutputrules.utils;

import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatManagement;
import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatManagementConstants;
import com.lanvebex.derivedoutput.derivedformatmanagement.DerivedFormatMgtUtils;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.StringUtil;
import com.matrixone.apps.framework.ui.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOGetDORules {

	private static final Logger	_log						= LoggerFactory.getLogger(ENOGetDORules.class);
	/**
	 * Key under which getderivedformatrulesAsJson writes VERSION_V1 (1.0) next to the rule list.
	 */
	private static final String	VERSION						= "version";
	private static final double	VERSION_V1					= 1.0;

	/**
	 * Prints only the page's content field; $1 is bound to the page name, so both the rule page
	 * and the title page are read with it.
	 */
	private static final String	MQLCMD_GETALLRULES			= "print page $1 select content dump;";

	/**
	 * Set Ctx.
	 * 
	 * @param context
	 * @throws FrameworkException
	 */
	public void pushUserContext(Context context) throws FrameworkException {
		// Each push must be matched by popUserContext; the filtering readers pop in a finally
		// block so a failed read still pops. Errors are logged, then rethrown.
		try {
			ContextUtil.pushContext(context);
		} catch(FrameworkException e) {
			_log.error("Error pushing context ",e);
			throw e;
		}

	}

	/**
	 * Pop Ctx.
	 * 
	 * @param context
	 * @throws FrameworkException
	 */
	public void popUserContext(Context context) throws FrameworkException {
		try {
			ContextUtil.popContext(context);
		} catch(FrameworkException e) {
			_log.error("Error pop context ",e);
			throw e;
		}
	}
	/**
	 * 
	 * @param context
	 * @param category
	 * @param usecase
	 * @return
	 * @throws MatrixException
	 */
	public String getderivedformatrulesAsJson(Context context, String category, String usecase) 
			throws MatrixException {
		// An empty format reaches the converter filter as "no filter", so all converters are kept.
		return getderivedformatrulesAsJson(context,category, usecase,"");
	}

	/**
	 * Produces {"version":1.0,"derivedOutputRules":[...]} with format used as the converter
	 * filter, downloadable filtering off and localized names on.
	 */
	public String getderivedformatrulesAsJson(Context context, String category, String usecase,String format) 
			throws MatrixException {
		_log.debug(" getderivedformatrulesAsJson - start ");
		Map<String, Object> map = new HashMap<String, Object>(2);
		map.put(VERSION, VERSION_V1);
		List<DerivedOutputRule> rulesList = getderivedformatrules(context,category, usecase,format,false,true);
		map.put("derivedOutputRules", rulesList);

		// Stays "{}" when serialization fails, so callers get an empty JSON object instead of an
		// exception.
		String DORulesAsJson = "{}";
		ObjectMapper objectMapper = new ObjectMapper();
		// Null rule fields are left out of the JSON instead of being written as null.
		objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		try {
			DORulesAsJson = objectMapper.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			_log.error("JsonProcessingException while converting DORules to JSON String ",e);
		}
		_log.debug(" getderivedformatrulesAsJson - end - DORules as Json : {}",DORulesAsJson);

		return DORulesAsJson;
	}

	/**
	 * 
	 * @param context
	 * @param ruleId
	 * @return
	 * @throws MatrixException
	 */
	public Map<String, Object> getDORulesCAA(Context context, String ruleId) throws MatrixException {
		// A null or empty id returns null without reading the page.
		if (ruleId == null || ruleId.isEmpty()) return null;

		// Reads the unfiltered list, with no context push, and returns the CAA map of the first
		// rule whose id matches exactly (case-sensitive).
		List<DerivedOutputRule> rules = getderivedformatrules(context);
		for (DerivedOutputRule rule: rules) {
			if (ruleId.equals(rule.getRuleId())) {
				return rule.createCAAJsonForDORule();
			}
		}
		return null;
	}

	/**
	 * 
	 * @param context
	 * @param ruleIds
	 * @return
	 * @throws MatrixException
	 */
	public List<Map<String, Object>> getDORulesCAA(Context context, List<String> ruleIds) throws MatrixException {
		// SZ is 0 for a null list, so the page is only read when at least one id is asked for.
		final int SZ = (ruleIds == null ? 0 : ruleIds.size());
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>(SZ);

		if (SZ > 0) {
			List<DerivedOutputRule> rules = getderivedformatrules(context);
			for (DerivedOutputRule rule: rules) {
				String ruleId = rule.getRuleId();
				// Results follow page order, not ruleIds order, and a rule is added once per equal
				// entry in ruleIds, so a repeated id yields repeated maps.
				for (String rid : ruleIds) {
					if (rid.equals(ruleId)) {
						results.add(rule.createCAAJsonForDORule());
					}
				}
			}
		}
		return results;
	}

	/**
	 * 
	 * @param context
	 * @param category
	 * @param usecase
	 * @param converter
	 * @param localizedView
	 * @return
	 * @throws MatrixException
	 */
	public List<String> getDORulesID(Context context, String category, String usecase, String converter, boolean localizedView) 
			throws MatrixException {
		// Downloadable filtering is off here; only category, use case and converter narrow the
		// list.
		List<DerivedOutputRule> rules = getderivedformatrules(context, category, usecase,converter,false,localizedView);

		List<String> rids = new ArrayList<String>(rules.size());
		for (DerivedOutputRule r: rules) {
			rids.add(r.getRuleId());
		}
		return rids;
	}

	/**
	 * 
	 * @param context
	 * @return
	 * @throws MatrixException
	 */
	public List<DerivedOutputRule> getderivedformatrules(Context context) 
			throws MatrixException {
		_log.debug(" getderivedformatrules - enter ");
		// Unlike the filtered variant, this one does not push a context around the page read.
		Context ctx = context.getFrameContext("ENOGetDORules");

		List<DerivedOutputRule> listofderivedoutputrules = new ArrayList<DerivedOutputRule>(64);
		StringList allDOrulesFromPO = getAllDORulesFromPageobject(ctx);
		if (allDOrulesFromPO != null) {
			for (Iterator<String> itr = allDOrulesFromPO.iterator(); itr.hasNext();) {
				String line = itr.next();

				// Blank lines, such as the trailing one left by splitting on newlines, are skipped
				// instead of being parsed.
				if (UIUtil.isNotNullAndNotEmpty(line)){
					DerivedOutputRule doRule = new DerivedOutputRule(line);

					listofderivedoutputrules.add(doRule);
				}
			}
		}
		return listofderivedoutputrules;
	}
	/**
	 * 
	 * @param context
	 * @param category
	 * @param usecase
	 * @param localizedView
	 * @return
	 * @throws MatrixException
	 */
	public List<DerivedOutputRule> getderivedformatrules(Context context, String category, String usecase, boolean localizedView) 
			throws MatrixException {
		// A null converter disables the converter filter, like an empty one.
		return getderivedformatrules(context, category, usecase,null,false,localizedView);
	}

	/**
	 * 
	 * @param context
	 * @param category
	 * @param usecase
	 * @param converter
	 * @param downloadableOnly
	 * @param localizedView
	 * @return
	 * @throws MatrixException
	 */
	public List<DerivedOutputRule> getderivedformatrules(Context context, String category, String usecase, String converter, 
			boolean downloadableOnly, boolean localizedView) 
					throws MatrixException {
		_log.debug(" getderivedformatrules - enter with category={}, ruleType={}, converter={}", category, usecase,converter);
		Context ctx = context.getFrameContext("ENOGetDORules");
		List<DerivedOutputRule> listofderivedoutputrules = new ArrayList<DerivedOutputRule>(64);
		try {
			// The locale is taken after the push, from the frame context's session, and is applied
			// only when localizedView is true.
			pushUserContext(ctx);
			String locale =ctx.getSession().getLanguage();
			if (localizedView) {
				// Localized names need the "converterNls" map in the "declarative-format" cache
				// entry; when it is absent or empty and ADL_ODT_IN is unset, the declaratives are
				// read to fill it before rules are localized.
				Map<?, ?> convertersMap = (Map<?, ?>) CacheUtil.getCacheObject(ctx, "declarative-format");

				if(Objects.isNull(convertersMap)
						|| Objects.isNull(convertersMap.get("converterNls"))
						|| ((Map<?, ?>) convertersMap.get("converterNls")).isEmpty())  {

					if(Objects.isNull(System.getenv("ADL_ODT_IN"))) {
						_log.debug("CacheMap is empty,  fetching converter-nls map from declarative files");
						DerivedFormatManagement dfm = new DerivedFormatManagement(ctx);
						dfm.readDeclarative(true);
					}
				}
			}
			StringList allDOrulesFromPO = getAllDORulesFromPageobject(ctx);
			if (allDOrulesFromPO != null) {
				DerivedFormatMgtUtils dfmu=   new DerivedFormatMgtUtils(ctx);
				for (Iterator<String> itr = allDOrulesFromPO.iterator(); itr.hasNext();) {
					String line = itr.next();

					if (UIUtil.isNotNullAndNotEmpty(line)){
						DerivedOutputRule doRule = new DerivedOutputRule(line);
						_log.trace("DO Rule from page object : {}", doRule);

						// Each filter applies only when its argument is non-empty and compares
						// case-insensitively; e.g. category "export" keeps a rule whose category
						// is "Export".
						if (category != null && !category.isEmpty()&& !category.equalsIgnoreCase(doRule.getCategory())) {
							_log.debug("not matching category {}", category);
							continue;
						}
						if (usecase != null && !usecase.isEmpty() &&  !usecase.equalsIgnoreCase(doRule.getRuleType())) {
							_log.debug("not matching ruletype {}", usecase);
							continue;
						}
						if (converter != null && !converter.isEmpty() &&  !converter.equalsIgnoreCase(doRule.getConverter())) {
							_log.debug("not matching converter {}", converter);
							continue;
						}
						if (downloadableOnly) {
							// These stream ids are rejected outright under downloadableOnly; the
							// remaining rules must also pass IsDownloadable for their category,
							// source and target.
							String OutputStreamId = doRule.getOutputStreamId();
							if (OutputStreamId.equalsIgnoreCase("acis_powerby")
								|| OutputStreamId.equalsIgnoreCase("linkable")
								|| OutputStreamId.equalsIgnoreCase("catiav5")
								|| OutputStreamId.equalsIgnoreCase("authoringvisu")
								|| OutputStreamId.equalsIgnoreCase("visualization")
								|| OutputStreamId.equalsIgnoreCase("2dthumbnail")
								|| OutputStreamId.equalsIgnoreCase("print")
								|| OutputStreamId.equalsIgnoreCase("XCADPivot"))
							{
								_log.debug("not matching the downloadability {}", OutputStreamId);
								continue;
							}

							if (!dfmu.IsDownloadable(doRule.getCategory(), doRule.getSource(), doRule.getTarget() )) {
								continue;
							}
						}
						listofderivedoutputrules.add(doRule);
						// Localization happens after the rule is added, on the same object, so the
						// list holds the localized rule.
						if(localizedView) {
							doRule.setLanguage(ctx, locale);
						}
					} else {
						_log.warn("empty dataSource");
					}
				}
			}
			_log.debug(" getderivedformatrules - exit with {} doRules", listofderivedoutputrules.size());
		} catch(Exception ex) {
			_log.error("Error occured fetching DO Rules from page object ",ex);
			throw ex;
		}
		finally {
			popUserContext(ctx);
		}
		return listofderivedoutputrules;
	}

	/**
	 * API to get the unique DO Rule Id for a given BO
	 * 
	 * @param context 	matrix context
	 * @param category	Export or generativeModeling
	 * @param ruletype	onDemand / onCheckin
	 * @param converter Name of the converter
	 * @param boType	Business Obect Type (BOType)
	 * @param fileExtension	source format
	 * @param target	target format
	 * @return DO Rule Id
	 */
	public String getTheRightRuleId(Context context, String category, String ruletype, String converter, 
			String boType,  String fileExtension,String target) {
		DerivedOutputRule theRightRule = getTheRightRule(context,  category,  ruletype, converter, 
				boType,  fileExtension, target);
		// Null when no rule matches or any input is missing.
		return (theRightRule != null ? theRightRule.getRuleId() : null);
	}

	public DerivedOutputRule getTheRightRule(Context context, String category, String ruletype, String converter, 
			String boType,  String fileExtension,String target) {
		_log.debug(" getTheRightRule - enter Category={},ruleType={}, converter={}, BOType={}", category, ruletype ,converter,boType);

		// All six inputs are required; any null or empty one returns null before the page is read.
		if (category == null || category.isEmpty()) return null;
		if (ruletype == null || ruletype.isEmpty()) return null;
		if (converter == null || converter.isEmpty()) return null;
		if (boType == null || boType.isEmpty()) return null;
		if (fileExtension == null || fileExtension.isEmpty()) return null;
		if (target == null || target.isEmpty()) return null;

		List<DerivedOutputRule> listofderivedoutputrules = null;

		try {
			// The list is already narrowed by category, rule type and converter; localization is
			// off because only ids and matching fields are used.
			listofderivedoutputrules = getderivedformatrules(context, category, ruletype, converter,false,false);
		} catch (MatrixException ex) {
			_log.error("getTheRightRuleId : Failed to get the full list of DOrules", ex);
			return null;
		}
		return getTheRightRule(listofderivedoutputrules, category,  ruletype,  converter, 
				boType,  fileExtension, target);
	}

	/**
	 * 
	 * @param listofderivedoutputrules
	 * @param category
	 * @param ruletype
	 * @param converter
	 * @param boType
	 * @param fileExtension
	 * @param target
	 * @return
	 */
	public static DerivedOutputRule getTheRightRule(List<DerivedOutputRule> listofderivedoutputrules,  String category, String ruletype, String converter, 
			String boType,  String fileExtension, String target) {
		// An empty streamId and null instanceParam make the stream check accept any rule, so
		// matching rests on category, type, converter, BO type, extension and target.
		return ENOGetDORules.getTheRightRule(listofderivedoutputrules, category,  ruletype,  converter,  boType,  fileExtension,  target,"",null);
	}

	/**
	 * Same as above, additionally matching the output stream id and the instance parameters when given.
	 */
	public static DerivedOutputRule getTheRightRule(List<DerivedOutputRule> listofderivedoutputrules,  String category, String ruletype, String converter, 
		String boType,  String fileExtension, String target, String streamId, Map<String,String> instanceParam){
		DerivedOutputRule rule = null;
		boolean isTriggerConditionOk = false;

		// rules with more parameters are tried first
		listofderivedoutputrules.sort((DerivedOutputRule r1, DerivedOutputRule r2) -> r1.getConvUser().compareTo(r2.getConvUser()));
		Collections.reverse(listofderivedoutputrules);
		listofderivedoutputrules.sort((DerivedOutputRule r1, DerivedOutputRule r2) -> (r2.getParameters().size() - r1.getParameters().size()));
		_log.debug("Sorted Derived Output Rule from getTheRightRule = {}", listofderivedoutputrules.toString());

		//default values.
		if (ruletype.isEmpty()) {ruletype = "ondemand";}
		if (converter.isEmpty()) {converter = "3DEXPERIENCE";}

		try {
			for (DerivedOutputRule doRule: listofderivedoutputrules) {
				if (category.equalsIgnoreCase(doRule.getCategory())
						&& ruletype.equalsIgnoreCase(doRule.getRuleType())
						&& converter.equalsIgnoreCase(doRule.getConverter())) {
					String doRuleSource = doRule.getSource();
					String doRuleTarget = doRule.getTarget();
					String doRuleStreamId = doRule.getOutputStreamId();
					Map<String,String> doRuleParams = doRule.parametersAsMap();
					// A rule's source may list several comma-separated extensions, each tried
					// against fileExtension.
					String[] allsourceexts = doRuleSource.split(",");
					// Part-like BO types accept only extensions in PartExtension, drawing types
					// only those in DrawingExtension; a Document matches on the rule's source type
					// alone, without extension or target checks.
					if (boType.equalsIgnoreCase("XCADModelRepReference") 
							|| boType.equalsIgnoreCase("Part")
							|| boType.equalsIgnoreCase("VPMReference")
							|| boType.equalsIgnoreCase("dsxcad:Part")
							|| boType.equalsIgnoreCase("SEComponent")
							|| boType.equalsIgnoreCase("3DShape")
							|| boType.equalsIgnoreCase("ds3sh:3DShape") ) {
						for (String ext: allsourceexts) {
							if (DerivedFormatManagementConstants.PartExtension.contains(ext)
									&& ext.equalsIgnoreCase(fileExtension)
									&& doRuleTarget.equalsIgnoreCase(target)) {
								// With a matching stream id and parameters on both sides, the
								// rule's parameters must all appear with equal values in
								// instanceParam; e.g. {lod=high,unit=mm} accepts rule params
								// {lod=high}. A matching stream id without parameters, or no
								// stream id at all, is accepted.
								if((streamId !=null && !streamId.isEmpty() && doRuleStreamId.equalsIgnoreCase(streamId) && (!doRuleParams.isEmpty() && instanceParam !=null && !instanceParam.isEmpty()))){
								isTriggerConditionOk = instanceParam.entrySet().containsAll(doRuleParams.entrySet());
								}else if(streamId != null && !streamId.isEmpty() && doRuleStreamId.equalsIgnoreCase(streamId)){
								isTriggerConditionOk = true;
								}
								else if(streamId == null || streamId.isEmpty())
								{
									isTriggerConditionOk = true;
								}
								if (isTriggerConditionOk ) {
									rule = doRule;
									// Leaves only the extension loop; the check below then leaves
									// the rule loop, so the first accepted rule in sorted order
									// wins.
									break ;
								}
								}
						}

					}else if (boType.equalsIgnoreCase("Drawing")
							||  boType.equalsIgnoreCase("dsdrw:Drawing")
							||  boType.equalsIgnoreCase("dsxcad:Drawing") ) {
						for (String ext: allsourceexts) {
							if (DerivedFormatManagementConstants.DrawingExtension.contains(ext)
									&& ext.equalsIgnoreCase(fileExtension)
									&& doRuleTarget.equalsIgnoreCase(target)) {
								if(streamId != null && !streamId.isEmpty() && doRuleStreamId.equalsIgnoreCase(streamId) && (!doRuleParams.isEmpty() && instanceParam !=null && !instanceParam.isEmpty())){
								isTriggerConditionOk= instanceParam.entrySet().containsAll(doRuleParams.entrySet());
								}else if(streamId != null && !streamId.isEmpty() && doRuleStreamId.equalsIgnoreCase(streamId)){
								isTriggerConditionOk = true;
								}else if(streamId == null || streamId.isEmpty())
								{
									isTriggerConditionOk = true;
								}
								if (isTriggerConditionOk) {
									rule = doRule;
									break ;
								}
								}
						}
					}else if (boType.equalsIgnoreCase("Document")
							&&  doRule.getSourceType().equals("Document") ) {
						rule = doRule;
						break ;
					}

					if ( rule != null){
						break;
					}
				}
			}
			if (rule != null) {
				_log.debug("I found the right Do rule :-)  {}", rule.getRuleId());
				return rule;
			}
		} catch(Exception ex) {
			_log.error("Error in fetching right DO rule in getTheRightRule",ex);
		}

		_log.warn(" getTheRightRuleId *FAILED* for Category={},ruleType={}, converter={}, BOType={}", category, ruletype ,converter,boType);

		return rule;
	}
	/**
	 * Read Fus Content from Page object for Generate On Demand and Export On Demand Use Cases.
	 * The page object is created from the global one when missing.
	 * 
	 * @param context
	 * @return
	 */
	private StringList getAllDORulesFromPageobject(Context context) {

				try {
					// "list page" echoes the page name when it exists. If the local page is
					// missing, the global page's content is copied into a new local page, so later
					// calls read the local copy.
					if(!"DerivedOutputGenerationRules".equals(MQLCommand.exec(context, "list page $1", new String[]{"DerivedOutputGenerationRules"}))){
						_log.warn(" Page object does not exists, fetching content from global page object");
						if(!"DerivedOutputGenerationRules_Global".equals(MQLCommand.exec(context, "list page $1", new String [] {"DerivedOutputGenerationRules_Global"}))){
							_log.warn(" Global Page object also does not exists, returning empty DO Rules ");
							// Null when neither page exists; callers treat null as no rules.
							return null;
						}else{
							String globalDOContent = MQLCommand.exec(context, "print page $1 select $2 dump", new String[]{"DerivedOutputGenerationRules_Global","content"});
							MQLCommand.exec(context, "add page $1 $2 $3", new String[]{"DerivedOutputGenerationRules","content",globalDOContent});
						}
					}
				} catch (MatrixException ex) {
					_log.error("Error occured during creation of Page Object ", ex);
					return null;
				}
				String strContent = null;
				StringList sList = null;
				try {
					// Any MQL failure here yields null, the same as a missing page, so callers
					// cannot tell the two apart.
					strContent =MQLCommand.exec(context, MQLCMD_GETALLRULES, new String[]{"DerivedOutputGenerationRules"});
				} catch (MatrixException ex) {
					_log.error("Error occured fetching DO Rules from Page Object ",ex);
					return null;
				}
				if (UIUtil.isNotNullAndNotEmpty(strContent)) {
					// One rule per line; empty lines remain in the list and are skipped by the
					// callers.
					sList = StringUtil.split(strContent, "\n");
				}else {
					_log.warn("Empty Page Object, return an empty list of DO rules");
				}
				return sList;

	}

	/**
	 * Unlike the rule page, a missing title page has no global fallback and yields null.
	 */
	private static StringList getAllTitleRulesFromPageobject(Context context) {

		String strContent = null;
		StringList sList = null;
		try {
			if(!"DerivedOutputTitleRules".equals(MQLCommand.exec(context, "list page $1", new String[]{"DerivedOutputTitleRules"}))){
				_log.warn(" Page object for DO Title does not exists ");
				return null;
			}
		} catch (MatrixException e) {
			_log.error("Error occured while looking for Title Rule Page Object ", e);
			return null;
		}
		try {
			strContent =MQLCommand.exec(context, MQLCMD_GETALLRULES, new String[]{"DerivedOutputTitleRules"});
		} catch (MatrixException e) {
			_log.error("Error occured fetching Title Rules from Page Object ",e);
			return null;
		}
		if (UIUtil.isNotNullAndNotEmpty(strContent)) {
			sList = StringUtil.split(strContent, "\n");
		}else {
			_log.warn("Empty Page Object, return an empty list of DO rules");
		}
		return sList;
	}

	/**
	 * @param context
	 * @param type
	 * @return
	 * @throws MatrixException 
	 */
	public DerivedOutputNamingRule  getderivedformatTitleRules(Context context, String type) 
			throws MatrixException {
		_log.debug(" getderivedformatTitleRules - enter with Type={}",type);
		// Runs between a push and a pop on a frame context, like the filtered rule reader.
		Context ctx = context.getFrameContext("ENOGetDORules");
		DerivedOutputNamingRule namingRule = null;

		try {
			pushUserContext(ctx);
			StringList allDOrulesFromPO = getAllTitleRulesFromPageobject(ctx);
			if (allDOrulesFromPO != null) {
				for (Iterator<String> itr = allDOrulesFromPO.iterator(); itr.hasNext();) {
					String line = itr.next();

					if (UIUtil.isNotNullAndNotEmpty(line)){
						// The first non-empty line whose type matches, or the first non-empty line
						// when type is empty, wins; a non-matching line resets namingRule to null,
						// so a scan with no match returns null.
						namingRule  = new DerivedOutputNamingRule(line);
						_log.trace("DO Naming Rule from page object : {}", namingRule);
						if (type != null && !type.isEmpty()&& !type.equalsIgnoreCase(namingRule.getType())) {
							_log.debug("not matching category {}", type);
							namingRule = null;
							continue;
						}
						break;
					} else {
						_log.warn("empty dataSource");
					}
				}
			} else {
				_log.debug("no custo Naming Rule for DO");
			}
			_log.debug(" getderivedformatTitleRules - exit with {}",namingRule);
		} catch(Exception ex) {
			_log.error("Error occured fetching Title Rules from page object ",ex);
			throw ex;
		}
		finally {
			popUserContext(ctx);
		}
		return namingRule;
	}

	/**
	 * return a list of all the output formats that can be derived from the given source format 
	 * 
	 * @param context matrix context
	 * @param converterName which converter
	 * @param action category
	 * @param sourceFileExt which file type
	 * @param downloadable true=only downloadable formats, false=all
	 * @param ignored not used
	 * @return
	 */
	public List<DerivedOutputFormat> getDerivedOutputFormats2(Context context, String converterName, String action, String sourceFileExt, boolean downloadable, boolean ignored ) {
		_log.debug(" getSupportedDerivedFormats - enter (onlyDownloadable={}, converter={}, category={}, iType={}", 
				downloadable, converterName ,action ,sourceFileExt);
		List<DerivedOutputFormat> doFormats = null;
		Context ctx;
		String locale = "";
		try {
			// If the frame context fails, the given context is used and locale stays "".
			ctx = context.getFrameContext("ENOGetDORules");
			locale = ctx.getSession().getLanguage();
		} catch(MatrixException ex) {
			_log.error("Failed to getFrameContext",ex);
			ctx = context;
		}

		Set<DerivedOutputFormat> sets = new HashSet<DerivedOutputFormat>(32);
		// Targets come from the declaratives for this converter, category and source extension;
		// null entries are skipped below.
		List<Map<String, String>> targets = (List) DerivedFormatMgtUtils.GetFormatsFromDeclaratives(ctx, converterName,action, sourceFileExt);
		for (Map<String, String> targetInfo : targets) {

			if (targetInfo == null) {
				continue;
			}
			_log.debug("Target Info : {} ", targetInfo);

			String isDownload =   targetInfo.get("downloadable");
			String type =  targetInfo.get("target");
			String outputStreamId =  targetInfo.get("outputStreamId");
			String converter =  targetInfo.get("converter");

			_log.debug("got valid format {}, downloadable={}",type, isDownload );

			// All targets pass when downloadable is false; otherwise an entry needs downloadable
			// "true" and a target outside NOTDownloadable.
			if (!downloadable
					|| (isDownload.equalsIgnoreCase("true") 
							&& !DerivedFormatManagementConstants.NOTDownloadable.contains(type) )
					) {

				// Targets on the authoringvisu stream are never offered, whatever the downloadable
				// flag.
				if (outputStreamId.equalsIgnoreCase("authoringvisu")){
					_log.debug("skip DS private  format {}", type);

				} else {
					String mimeTypes = targetInfo.get("type");
					DerivedOutputFormat derivedOutputFormat = new DerivedOutputFormat(mimeTypes, type, type, outputStreamId, converter);
					derivedOutputFormat.setLanguage(ctx, locale);
					derivedOutputFormat.setCategory(action);
					// Duplicates, as decided by DerivedOutputFormat equality, are dropped by the
					// set and only logged.
					if (! sets.add(derivedOutputFormat)) {
						_log.debug("{} format is a dup", derivedOutputFormat);
					}
				}
			}
		}
		// STEP_AP242 is always offered
		DerivedOutputFormat stepAP242 = new DerivedOutputFormat("3DShape", "STEP_AP242", "STEP_AP242", "STEP_AP242", "3DEXPERIENCE");
		// Added after the loop for every call, with the category set but no localization; the set
		// drops it if an equal format is already present.
		stepAP242.setCategory(action);
		sets.add(stepAP242);
		
		_log.debug("finally, got {} formats",sets.size());
		// Built from a HashSet, so the order of formats in the returned list is not defined.
		doFormats = new ArrayList<DerivedOutputFormat>(sets);
		return doFormats;
	}

}
