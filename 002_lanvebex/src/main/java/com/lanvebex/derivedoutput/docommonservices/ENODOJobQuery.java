package com.lanvebex.derivedoutput.docommonservices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a query on ENODerivedOutputJob objects. Filters collect in two places, combined only when
 * a query runs: mAttributeMap holds key/value equality tests, and sGetWhereList holds ready-made
 * clauses. Nothing resets them, so each filter call on one instance narrows every later query.
 */
public class ENODOJobQuery {
	private static final Logger _log = LoggerFactory.getLogger(ENODOJobQuery.class);
	private static final String sName = "*";
	private static final String sRevision = "*";

	private ENODOCommon enoDO = null;
	List<String> lStatus = new ArrayList<String>();
	Map<String, String> mAttributeMap = new HashMap<String, String>();
	String sGetWhereList = "";
	/**
	 * Every entry becomes a key in each per-object result map. physicalid must stay selected,
	 * because getJobInfoBulk keys its results by it.
	 */
	StringList busSelects = new StringList();
	/**
	 * Keyed by physicalid. Replaced on every getJobInfoBulk call.
	 */
	Map<String, Map<String, String>> mPHIDwithBusObjMap = new HashMap<>();

	/**
	 * When empty, getIterator is called without an order list.
	 */
	StringList sOrderBys = new StringList();
	List<String> OutputStreamId = null;
	Context context;

	public ENODOJobQuery(Context iContext) {
		context = iContext;
		addDefaultSelectedList();
		enoDO = new ENODOCommon(context);
	}

	/**
	 * @param iOrderBys StringList of attributes to order by, in list.add order
	 */
	public ENODOJobQuery(Context iContext, StringList iOrderBys) {
		context = iContext;
		// The caller's list is kept as is, so later changes to it change the query order.
		sOrderBys = iOrderBys;
		addDefaultSelectedList();
		enoDO = new ENODOCommon(context);
	}

	/**
	 * Queries in this class take the vault from enoDO.getVaultName(), not from this method.
	 */
	@Deprecated
	// use enoDO.getVaultName() directly
	public String getVaultName() {
		return "eService Production";
	}

	/**
	 * add an OrderBy list
	 * @param iOrderBys StringList order_by
	 */
	public void setOrderBys(StringList iOrderBys) {
		sOrderBys = iOrderBys;
	}

	/**
	 * initialize default return object attributes type, name, revision and physicalid
	 */
	private void addDefaultSelectedList() {

		busSelects.add("type");
		busSelects.add("name");
		busSelects.add("revision");
		busSelects.add("physicalid");

	}

	/**
	 * add a list of attribute to return 
	 */
	public void addSelectAttribute(StringList iStringlistAttribute) {
		// Duplicates are kept; a repeated select only overwrites the same key in the result map.
		busSelects.addAll(iStringlistAttribute);
	}

	/**
	 * add a single attribute to return
	 * @param iAttributeName attribute to return
	 */
	public void addSelectAttribute(String iAttributeName) {
		busSelects.add(iAttributeName);
	}

	@Deprecated
	// use getDOJobAttributes per object instead
	public Map<String, Map<String, String>> getMapPHIDwithBusObjAttr() {
		return mPHIDwithBusObjMap;
	}

	/**
	 * get <String> keys attibutevalue for object with <String>physical ID
	 * @param iPhysicalID
	 * @return Map of decode request object, of attribute name key and corresponding string value : no typed value
	 */
	public Map<String, String> getDOJobAttributes(String iPhysicalID) {

		if (null != mAttributeMap && null != mPHIDwithBusObjMap) {
			return mPHIDwithBusObjMap.get(iPhysicalID);
		}
		return new HashMap<>();
	}

	/**
	 * build compute where clause according to current mAttributeMap and sGetWhereList
	 * @return where clause or empty String 
	 */
	private String getComputeWhereClause() {
		String sWhereCondition = "";
		Set<String> keys = mAttributeMap.keySet();
		if (null != keys && !keys.isEmpty()) {
			StringBuffer sbWhereClause = new StringBuffer(keys.size() * 64);// adhoc max size
			sbWhereClause.append("(");
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String attributeName = iterator.next();
				sbWhereClause.append(attributeName).append("==");
				sbWhereClause.append("'").append(mAttributeMap.get(attributeName)).append("'");
				if (iterator.hasNext()) {
					sbWhereClause.append(" && ");
				}
			}
			sbWhereClause.append(")");
			sWhereCondition = sbWhereClause.toString();
		}
		// A non-empty map always yields at least "(k=='v')", so a length over 1 means the map
		// added a clause.
		if (sWhereCondition.length() > 1) {
			// ( xxxxxxxxx)
			if (null != sGetWhereList && !sGetWhereList.isEmpty()) {
				sWhereCondition += " && " + sGetWhereList;
			}
		} else {
			if (null != sGetWhereList && !sGetWhereList.isEmpty()) {
				sWhereCondition = sGetWhereList;
			}
		}
		_log.debug("getComputeWhereClause Where clause : {}", sWhereCondition);
		return sWhereCondition;
	}

	/**
	 * buildWhere attribute List clause for <String> attributename or/and <StringList> values
	 * @param iSTContent values to match
	 * @return where clause or empty string 
	 */
	private String preparedQueryForListObject(String iAttributeName, StringList iSTContent) {
		String sWhereCondition = "";
		if (null != iAttributeName && !iAttributeName.isEmpty() && null != iSTContent && !iSTContent.isEmpty()) {
			StringBuffer sbWhereClause = new StringBuffer(64 * iSTContent.size());// adhoc max size
			sbWhereClause.append('(').append(iAttributeName).append(" matchlist ").append("'");
			for (Iterator<String> iterator = iSTContent.iterator(); iterator.hasNext();) {
				String sContent = iterator.next();
				sbWhereClause.append(sContent);
				if (iterator.hasNext()) {
					sbWhereClause.append(',');
				}
				if (!iterator.hasNext()) {
					sbWhereClause.append("'','").append(')');
				}
			}
			sWhereCondition = sbWhereClause.toString();
			_log.debug("preparedQueryForListObject generated Where clause : {}", sWhereCondition);
			if (null != sGetWhereList && !sGetWhereList.isEmpty()) {
				sGetWhereList = sbWhereClause.append(" && ").append(sGetWhereList).toString();
			} else {
				sGetWhereList = sWhereCondition;
			}
		} else {
			_log.warn("preparedQueryForListObject IGNORE invalid where clause request {} in {}", iAttributeName, iSTContent);
		}
		return sWhereCondition;
	}

	/**
	 * buildWhere clause matching the ENOJobStatus list, or the given ENOJobStatus value combined with the current state list
	 * @param iSTjobStatus ENOJobStatus values
	 * @param iStartDate ENOJobStatus value combined with the current state filter
	 * @param iCurrentState current state values
	 */
	private void prepareQueryForStatus(StringList iSTjobStatus, String iStartDate, StringList iCurrentState) {
		if (null != iSTjobStatus && !iSTjobStatus.isEmpty() && null != iStartDate && !iStartDate.isEmpty() && null != iCurrentState && !iCurrentState.isEmpty()) {
			StringBuffer sbWhereClause = new StringBuffer();
			sbWhereClause.append('(').append("attribute[ENOJobStatus]");

			if (iSTjobStatus.size() > 1) {
				sbWhereClause.append(" matchlist ").append("'");
				for (Iterator<String> iterator = iSTjobStatus.iterator(); iterator.hasNext();) {
					String sContent = iterator.next();
					sbWhereClause.append(sContent);
					if (iterator.hasNext()) {
						sbWhereClause.append(',');
					}
					if (!iterator.hasNext()) {
						sbWhereClause.append("'','");
					}
				}

			} else if (iSTjobStatus.size() == 1) {
				sbWhereClause.append("==").append(iSTjobStatus.get(0));
			}

			sbWhereClause.append(" || ").append('(').append("attribute[ENOJobStatus]").append("==").append(iStartDate).append(" && ( current");

			if (iCurrentState.size() > 1) {
				sbWhereClause.append(" matchlist ").append("'");
				for (Iterator<String> iterator = iCurrentState.iterator(); iterator.hasNext();) {
					String sContent = iterator.next();
					sbWhereClause.append(sContent);
					if (iterator.hasNext()) {
						sbWhereClause.append(',');
					}
					if (!iterator.hasNext()) {
						sbWhereClause.append("'','");
					}
				}
			} else if (iCurrentState.size() == 1) {
				sbWhereClause.append("==").append(iCurrentState.get(0));
			}
			sbWhereClause.append(" )))");
			if (null != sGetWhereList && !sGetWhereList.isEmpty()) {
				sGetWhereList = sbWhereClause.append(" && ").append(sGetWhereList).toString();
			} else {
				sGetWhereList = sbWhereClause.toString();
			}
		}
	}

	/**
	 * build a where clause to filter on attribute ENOJobStatus List or on a given ENOJobStatus combined with current List
	 * Note all parameters must be valid to prepare WhereClause.
	 * @param iSTjobStatus attribute ENOJobStatus <StringList>
	 * @param iStartDate ENOJobStatus value combined with the current state filter
	 * @param iCurrentState dos object current state <StringList>
	 * @throws MatrixException 
	 */
	public void setFilterOnStatus(StringList iSTjobStatus, String iStartDate, StringList iCurrentState) throws MatrixException {
		prepareQueryForStatus(iSTjobStatus, iStartDate, iCurrentState);
	}

	/**
	 * build a where clause to filter ENOJobStatus List attribute
	 * @param iSTjobStatus attribute ENOJobStatus <StringList>
	 * @throws MatrixException 
	 */
	public void setFilterOnENOJobStatus(StringList iSTjobStatus) throws MatrixException {
		preparedQueryForListObject("attribute[ENOJobStatus]", iSTjobStatus);
	}

	/**
	 * build a where clause to filter Current List attribute
	 * @param iCurrentStatus dos object current state <StringList>
	 * @throws MatrixException 
	 */
	public void setFilterOnCurrent(StringList iCurrentStatus) throws MatrixException {
		preparedQueryForListObject("current", iCurrentStatus);
	}

	/**
	 * build a where clause to filter on list of alowed SiteID value  List attribute
	 * @param iSiteID comma separated list of allowed site ids
	 * @throws MatrixException 
	 */
	public void setFilterOnSiteID(String iSiteID) throws MatrixException {
		_log.debug("setFilterOnSiteID Input SiteID : {}", iSiteID);
		StringList sSiteID = new StringList(iSiteID.split(","));

		if (sSiteID.isEmpty()) {
			return;
		}
		int nSiteIDSize = sSiteID.size();
		StringBuffer sbWhereClause = new StringBuffer(64 * nSiteIDSize);// adhoc max size
		sbWhereClause.append('(').append("attribute[ENOJobSiteID]");

		if (nSiteIDSize > 1) {
			sbWhereClause.append(" matchlist ").append("'");
			for (Iterator<String> iterator = sSiteID.iterator(); iterator.hasNext();) {
				String sContent = iterator.next();
				sbWhereClause.append(sContent);
				if (iterator.hasNext()) {
					sbWhereClause.append(',');
				}
				if (!iterator.hasNext()) {
					sbWhereClause.append("'','").append(")");
				}
			}
		} else if (nSiteIDSize == 1) {
			sbWhereClause.append("==").append(sSiteID.get(0)).append(')');
		}
		String sWhereCondition = sbWhereClause.toString();
		_log.debug("setFilterOnSiteID generated Where clause : {}", sWhereCondition);

		if (null != sGetWhereList && !sGetWhereList.isEmpty()) {
			sGetWhereList = sbWhereClause.append(" && ").append(sGetWhereList).toString();
		} else {
			sGetWhereList = sWhereCondition;
		}
	}

	/**
	 * build a where clause to filter on job data size attribute ENOJobDataSize
	 * @param iJobDataSize max data size value <long>
	 * @throws MatrixException 
	 */
	public void setFilterOnMaxDataSize(long iJobDataSize) throws MatrixException {

		StringBuffer sbWhereClause = new StringBuffer(128);// adhoc max size
		sbWhereClause.append('(').append("attribute[ENOJobDataSize]");
		sbWhereClause.append("<=").append(iJobDataSize).append(')');

		String sWhereCondition = sbWhereClause.toString();
		_log.debug("setFilterOnMaxDataSize generated Where clause : {}", sWhereCondition);

		if (null != sGetWhereList && !sGetWhereList.isEmpty()) {
			sGetWhereList = sbWhereClause.append(" && ").append(sGetWhereList).toString();
		} else {
			sGetWhereList = sWhereCondition;
		}

	}

	/**
	 * set query on object owner
	 * @param iProviderName owner name
	 * @throws MatrixException 
	 */
	public void setFilterOnOwner(String iProviderName) throws MatrixException {
		// Stored in mAttributeMap, so a second call replaces the owner rather than adding a
		// condition.
		mAttributeMap.put("owner", iProviderName);
	}

	/**
	 * build a where clause to filter on Server unique identifier
	 * @param iServerUniqueIdentifier list of <StringList> allowed Server unique identifier 
	 * @throws MatrixException 
	 */
	public void setFilterOnServerUniqueIdentifier(StringList iServerUniqueIdentifier) throws MatrixException {
		preparedQueryForListObject("attribute[Server Unique Identifier]", iServerUniqueIdentifier);
	}

	/**
	 * set query on any attributes key and associated value
	 * @param iAttributeKey attribute name 
	 * @param iAttributeValue associated attribute value
	 */
	public void setFilterOnObjectWithAttributeKeyAndValue(String iAttributeKey, String iAttributeValue) {
		// The key is used verbatim as the left side of "==", and the value is wrapped in single
		// quotes.
		mAttributeMap.put(iAttributeKey, iAttributeValue);
	}

	/**
	 * @return query result count counting all Job according to mAttributeMap and sGetWhereList
	 * @throws MatrixException 
	 */
	public long getQueryCount() throws MatrixException {
		// Counts every match, regardless of any job limit or order list.
		long total = 0;
		String sMql = "eval expression $1 on temp query bus $2 $3 $4 vault $5 where $6";
		MQLCommand mql = new MQLCommand();
		// The array entries replace $1..$6 in order.
		mql.executeCommand(context, sMql, new String[] { "count=true", "ENODerivedOutputJob", sName, sRevision, enoDO.getVaultName(), getComputeWhereClause() });

		if (!mql.getResult().isEmpty()) {
			// An empty result gives 0. A non-numeric result throws NumberFormatException.
			total = Long.parseLong(mql.getResult().trim());
		}
		_log.trace("getQueryCount ends with QueryCount [{}]", total);
		return total;
	}

	/**
	 * generate Business Object query on derived output jobs, depending on current setFilterOn
	 * @param iMultipleMarker
	 * @return bus object QueryIterator
	 * @throws MatrixException
	 */
	private QueryIterator getQueryIterator(short iMultipleMarker) throws MatrixException {

		// The select and order lists are read here, so add them before querying.
		Query busQuery = new Query();
		busQuery.setBusinessObjectType("ENODerivedOutputJob");
		busQuery.setBusinessObjectName(sName);
		busQuery.setBusinessObjectRevision(sRevision);
		busQuery.setVaultPattern(enoDO.getVaultName());

		String computeWhereClause = getComputeWhereClause();
		_log.debug("getJobInfoBulk getComputeWhereClause: {}", computeWhereClause);
		busQuery.setWhereExpression(computeWhereClause);
		_log.debug("getJobInfoBulk getSelectAttribute: {}", busSelects);
		QueryIterator busIterator;
		if (!sOrderBys.isEmpty()) {
			busIterator = busQuery.getIterator(context, busSelects, iMultipleMarker, sOrderBys);
		} else {
			busIterator = busQuery.getIterator(context, busSelects, iMultipleMarker);
		}
		return busIterator;
	}

	/**
	 * query and decode at one shot get selected object data : decoded string value : not typed value
	 * @param iJobCount
	 * @throws MatrixException 
	 */
	public List<String> getJobInfoBulk(int iJobCount) throws MatrixException {

		_log.debug("getJobInfoBulk start for  stype: {}", "ENODerivedOutputJob");
		// iJobCount from 1 to 999 is used as is; 0, negatives and values of 1000 or more give
		// 1000. Example: 5000 gives 1000 here, but the loop still reads up to 5000 objects.
		short sMultipleMarker = (iJobCount > 0 && iJobCount < 1000) ? (short) iJobCount : 1000;

		List<String> lPHIDList = new ArrayList<>(sMultipleMarker);
		// A fresh map, so getDOJobAttributes only sees this call's objects.
		mPHIDwithBusObjMap = new HashMap<String, Map<String, String>>(sMultipleMarker);
		// if jbcount is zero, just limit query at a huge value.
		int sJobLimitQueryCount = iJobCount == 0 ? 10000000 : iJobCount;
		try (QueryIterator busIterator = getQueryIterator(sMultipleMarker)) {
			int sMarkerSkip = 0;
			String sPhysicalID;
			BusinessObjectWithSelect busObjectWithSelect;
			while (busIterator.hasNext() && sMarkerSkip < sJobLimitQueryCount) {
				sMarkerSkip++;
				busObjectWithSelect = busIterator.next();
				sPhysicalID = busObjectWithSelect.getSelectData("physicalid");

				// map of requested attributes
				Map<String, String> mSelectedObjectData = getCreateSelectedObjectData(busObjectWithSelect);
				mPHIDwithBusObjMap.put(sPhysicalID, mSelectedObjectData);
				lPHIDList.add(sPhysicalID);
			}
			return lPHIDList;

		} catch (Exception e) {
			_log.error("getJobInfoBulk: while decoding query result, error in ", e);
		}
		return Collections.<String> emptyList();
	}

	/**
	 * decode object request attribute data 
	 * @param busObjectWithSelect
	 * @return Map of decoded attribute
	 */
	private Map<String, String> getCreateSelectedObjectData(BusinessObjectWithSelect busObjectWithSelect) {
		// Keys are the select strings exactly as added, e.g. "attribute[ENOJobStatus]".
		int nSelectAttributeCount = busSelects.size();

		Map<String, String> mSelectedObjectData = new HashMap<>(nSelectAttributeCount);
		String sAttribute;
		for (int nCount = 0; nCount < nSelectAttributeCount; nCount++) {
			sAttribute = busSelects.get(nCount);
			mSelectedObjectData.put(sAttribute, busObjectWithSelect.getSelectData(sAttribute));
		}
		return mSelectedObjectData;
	}
}
