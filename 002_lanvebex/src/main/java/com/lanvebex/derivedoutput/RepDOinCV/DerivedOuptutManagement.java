package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.docommonservices.ENODODFAAccess;
import com.lanvebex.derivedoutput.dointerfaces.DownloadTicketData;
import com.lanvebex.derivedoutput.dointerfaces.IDerivedOuptutManagement;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.lanvebex.platform.model.CommonWebException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import matrix.db.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point to manage Derived Outputs in 3DSpace and in DFA.
 * The strategy is to have 2 distinct paths: one for CV & one for DFA,
 * with final level of code supported by eNODODFAAccess and ENODOCVAccess.
 *
 */
public class DerivedOuptutManagement implements IDerivedOuptutManagement {

	private static final Logger _log = LoggerFactory.getLogger(DerivedOuptutManagement.class);
	private static final String STEP = "STEP";
	

	ENODODFAAccess eNODODFAAccess = null;
	ENODOCVAccess doCVAccess = null;

	/**
	 * WARNING: do not close ctx in this method: for example the caller may reuse the ctx.
	 * @param ctx current context
	 */
	public DerivedOuptutManagement(Context ctx) {
		super();
		this.eNODODFAAccess = new ENODODFAAccess(ctx);
		this.doCVAccess = new ENODOCVAccess(ctx);
	}

	/**
	 * Builds the manager from the given access objects.
	 * @param eNODODFAAccess
	 * @param doCVAccess
	 */
	public DerivedOuptutManagement(ENODODFAAccess eNODODFAAccess , ENODOCVAccess doCVAccess) {
		super();
		this.eNODODFAAccess = eNODODFAAccess;
		this.doCVAccess = doCVAccess;
	}

	/**
	 * get download URL, ticket and doids for requested DO.
	 * @return list of DownloadTicketData objects where attributes are "ticket"," ticketURL", "doids", "filenames
	 * @throws CommonWebException
	 */
	@Override
	public List<DownloadTicketData> getDerivedOutputTicket(Context ctx, List<IENODOStream> DOs)
			throws CommonWebException {
		final int sizeSourceDO = DOs.size();
		_log.debug("Enter getDerivedOutputTicket with {} DOs", sizeSourceDO);
		_log.debug("DOs {}", DOs);

		final List<IENODOStream> doInDFA = new ArrayList<>(sizeSourceDO);
		final List<IENODOStream> doIn3DSpace = new ArrayList<>(sizeSourceDO);
		List<DownloadTicketData> listDownloadTicketData = new ArrayList<>(sizeSourceDO);

		for (final IENODOStream currDO : DOs) {
			final String currDOFormat = currDO.getFormat();
			_log.debug("Inside for loop: {}", currDOFormat);
			// A DO with a non-empty DOFID goes to DFA; a null or empty DOFID sends it to 3DSpace,
			// so each DO follows exactly one path.
			if (currDO.getDOFID() != null && !currDO.getDOFID().isEmpty()) {
				_log.debug("this {} is for DFA", currDOFormat);
				doInDFA.add(currDO);
			} else {
				_log.debug("this {} is for 3DSpace", currDOFormat);
				doIn3DSpace.add(currDO);
			}
		} // end for

		final int nbDODFA = doInDFA.size();
		if (nbDODFA > 0 ) { 
			_log.debug("Treat {} DOs in DFA", nbDODFA);
			// dealt with each DO (eg one presented by a physicalid/repname couple)
			// either it is DFA (if it has a DOFID), or 3DSpace 
			// , hence the foreach loop
			final List<String> doids = new ArrayList<>(nbDODFA);

			// Recreated lazily because the second constructor accepts null access objects.
			if (this.eNODODFAAccess == null) {
				_log.debug("eNODODFAAccess is empty or null");				
				this.eNODODFAAccess = new ENODODFAAccess(ctx);
			}

			/** expected json format returned by getDownloadTicket:
			 * {
			 *   "ticketURL":"string",
			 *   "ticket":"string",
			 *   "doid":"string",
			 *   "filenames": ["filename1",...]
			 * }
			 */
		 
			final Map<String, Map<String, List<String>>>  physicalIdBodyMap = new HashMap<String, Map<String, List<String>>>(); 
			_log.debug("doInDFA before for loop {}", doInDFA);			
			for (final IENODOStream currDO : doInDFA) {
				final String physicalid = currDO.getPhysicalId();
				Map<String, List<String>>  formatFileNameListMap = physicalIdBodyMap.getOrDefault(physicalid, new HashMap<String, List<String>>());// key: format, value: filename list
				
				// add only one file per DO
				if (currDO != null && currDO.getFormat() != null && currDO.getName() != null ) {
					 List<String> filenamelist = formatFileNameListMap.computeIfAbsent(currDO.getFormat(), k -> new ArrayList<String>()); // json format accepts list of filenames
					 filenamelist.add(currDO.getName());
				}

				if (currDO != null && physicalid != null) {
					_log.debug("currDO {}", currDO);
					_log.debug("currDO physicalId() {}", physicalid);
					// Keyed by physical id: DOs with the same physical id share one format and filename map.
					physicalIdBodyMap.put(physicalid, formatFileNameListMap); // for eNODODFAAccess
				}
			} // end for loop

			final JsonObject jsonResult = this.eNODODFAAccess.getDownloadTicket(physicalIdBodyMap);
			_log.debug("jsonResult: {}", jsonResult);
			_log.debug("jsonResult.getValueType(): {} ", jsonResult != null ? jsonResult.getValueType() : null);

			// Only a JSON object is read; any other reply adds no DFA ticket and is not reported
			// as an error.
			if (jsonResult != null && (jsonResult.getValueType() == JsonValue.ValueType.OBJECT)) {

				List<String> listfilenames = new ArrayList<String>(8);

				// All four keys must be present, otherwise no DFA ticket is added and only an
				// error is logged.
				if (!jsonResult.containsKey("ticketURL") || !jsonResult.containsKey("ticket")|| !jsonResult.containsKey("filenames")
						|| !jsonResult.containsKey("doid")) {
					_log.error("ticketURL or ticket or filenames or doid not found");
				} else {
					final String doid = jsonResult.getString("doid");
					final JsonArray jsonArray1 = jsonResult.getJsonArray("filenames");
				
					_log.debug("jsonResult doid {} ", doid);
					_log.debug("jsonResult filenames {} ", jsonArray1);				

					for (final JsonValue result : jsonArray1){		
						listfilenames.add(((JsonString) result).getString());
					}

					// The DFA reply carries one doid, so doids holds at most one entry per call.
					doids.add(doid);// we consolidate in a list
					listDownloadTicketData.add(new DownloadTicketData(jsonResult.getString("ticket"), jsonResult.getString("ticketURL"),
					doids, listfilenames));
				}
			}

			_log.debug("Treat DFA end");
		} else {
			_log.debug("no DO in DFA" );
		}
		

		final int nbDOCv = doIn3DSpace.size();
		if (nbDOCv > 0 ) {
			_log.debug("Treat {} DOs in 3DSpace, Calling getDerivedOutputTicket", nbDOCv);
			if (this.doCVAccess == null) {
				_log.debug("doCVAccess is empty or null");				
				this.doCVAccess = new ENODOCVAccess(ctx);
			}
			// All 3DSpace DOs share a single ticket, so the result has at most two entries: one
			// DFA, one 3DSpace.
			DownloadTicketData ticket = this.doCVAccess.getDownloadTicket(doIn3DSpace);
			listDownloadTicketData.add(ticket);
		} else {
			_log.debug("no DO in 3DSpace" );
		}
		_log.debug("finally, consolidated listDownloadTicketData contains {} tickets", listDownloadTicketData.size());
		_log.debug("listDownloadTicketData : {}", listDownloadTicketData);
		return listDownloadTicketData;
	}


	/**
	 * iRepPhysicalIds: set of physical ids of Representation.
	 * ENODODFAAccess and ENODOCVAccess are both called.
	 * eNODODFAAccess returns map : replyName, List<IENODOStream>
	 * ENODOCVAccess returns map : repid, List<IENODOStream>
	 * consolidated result : map: repconcat, List<IENODOStream> where repconcat = replyName or repid
	 * @param ctx
	 * @param iRepPhysicalIds
	 * @param crFormatList
	 * @return map of <repconcat, List<IENODOStream>> where repconcat = replyName or repid
	 * @throws CommonWebException
	 */
	@Override
	public Map<String, List<IENODOStream>> getDerivedOutputBulk(Context ctx, List<String> iRepPhysicalIds, List<String> crFormatList) throws CommonWebException {
		_log.debug("Calling getDerivedOutput_bulk with formats={}", crFormatList);
		_log.debug("iRepPhysicalIds {} ", iRepPhysicalIds);
		final Map<String, List<IENODOStream>> FinalrefDoStreamMap = new HashMap<>();
		final List<IENODOStream> doInCV;
		if (!iRepPhysicalIds.isEmpty()) {
			// call DFA
			_log.debug("Before Calling DFA");	
			// DFA is queried only when no format filter is given or the filter asks for ACIS.
			if (crFormatList == null || crFormatList.isEmpty() || crFormatList.contains("ACIS")) {
				_log.debug("Inside if before calling eNODODFAAccess.RunGetDO");
				if (this.eNODODFAAccess == null) {
					_log.debug("eNODODFAAccess is empty or null");				
					this.eNODODFAAccess = new ENODODFAAccess(ctx);
				}
				
				final Map<String, List<IENODOStream>> refDoListMap = this.eNODODFAAccess.RunGetDO(iRepPhysicalIds , crFormatList,true); //id PIDs , map of list<DO>
				_log.debug("allDOs {} ", refDoListMap);				
					if (refDoListMap != null && !refDoListMap.isEmpty()) {
					// DFA results go in first, so a CV entry with the same key overwrites them.
					FinalrefDoStreamMap.putAll(refDoListMap);
					}
			}
			
			// now call CV
			_log.debug("Before Calling 3DSpace");
			// doInCV is assigned but never read.
			doInCV = null;
			if (this.doCVAccess == null) {
				_log.debug("doCVAccess is empty or null");				
				this.doCVAccess = new ENODOCVAccess(ctx);
			}
			Map<String, String> refToRepMap;
			try {
				refToRepMap = this.doCVAccess.retrieveAllDOsfromIndex(iRepPhysicalIds); 
				_log.debug("refToRepMap {} ", refToRepMap);
			} catch (Exception e) {
				_log.error("Exception ", e);
				refToRepMap = new HashMap<String, String>();
			}
			// now, call getRepDOs to get DO list per Representation 
			// refToRepMap: inmap indexed by physicalid, and outmap: physicalid, repphysicalid
			for (Map.Entry<String, String> entry : refToRepMap.entrySet()) {
				String repPhysicalId = entry.getValue();
				_log.debug("repPhysicalId {} ", repPhysicalId);
				// A reference with no representation is skipped.
				if (repPhysicalId != null) {
					// Get the DO list from the current representation
					List<IENODOStream> listDOStreams = this.doCVAccess.getRepDOs(repPhysicalId); 
					_log.debug("listDOStreams {} ", listDOStreams);
					// A null or empty filter keeps every DO, as for DFA.
					if (crFormatList != null && !crFormatList.isEmpty()) {
						_log.debug("filter to keep only DO of format {}", crFormatList);
						listDOStreams = filterOnRawFormats(listDOStreams, crFormatList);
					} else {
						_log.debug("no format filterring, keep all DO");
					}
					//add DO list per repphysicalid
					FinalrefDoStreamMap.put(repPhysicalId, listDOStreams);
				}
			}
		}
		_log.debug("exit getDerivedOutput_bulk");
		return FinalrefDoStreamMap;
	}

	/** 
	 * filter list according to UnifiedFormatName
	 * - "STEP" keeps all STEP format (STEP, STEP_APxxx)
	 * - other values keep only DO with that id.
	 * If unifiedFormat == null, filter is not applied
	 * @param alDocumentStream : source list (can be empty)
	 * @param unifiedFormat
	 * @return new list filtered (always != null, can be empty)
	 */
	@Override
	public List<IENODOStream> filterOnUnifiedFormat(List<IENODOStream> alDocumentStream, String unifiedFormat) {
		
		_log.debug("filterOnUnifiedFormat with unifiedFormat={}", unifiedFormat);		
		if (unifiedFormat == null) {
			// A copy is returned, so callers may change the result without touching the source
			// list.
			return new ArrayList<>(alDocumentStream);
		}
		final List<IENODOStream> listDocumentStream = new ArrayList<>(alDocumentStream.size());		
		for (IENODOStream currDocumentStream : alDocumentStream) {
			// The stream id is upper-cased but unifiedFormat is not, so a lower-case unifiedFormat
			// matches only through the STEP rule.
			final String currFilerId = currDocumentStream.getStreamId().toUpperCase();
			if (currFilerId.equals(unifiedFormat)) {
				listDocumentStream.add(currDocumentStream);
			} 
			else if (unifiedFormat.equalsIgnoreCase(STEP) && currFilerId.startsWith(STEP)) {
				listDocumentStream.add(currDocumentStream);
			}
		}
		_log.debug("finally kept {} DOs in list", listDocumentStream.size());
		return listDocumentStream;
	}


	/**
	 * keep only list element if its format is present in  formatsToKeep
	 * if formatsToKeep is null, keep everything
	 * @param listDocumentStream : list, maybe empty
	 * @param formatsToKeep: eg extension to be considered when filtering
	 * @return list, new one (always != null, can be empty)
	 */
	@Override
	public List<IENODOStream> filterOnRawFormats(List<IENODOStream> listDocumentStream, List<String> formatsToKeep) {
		_log.debug("filterOnrawFormats with formatsToKeep={}", formatsToKeep);		
		if (formatsToKeep == null) {
			return new ArrayList<>(listDocumentStream);
		}
		final List<IENODOStream> listDocumentStream1 = new ArrayList<>(listDocumentStream.size());
		for (IENODOStream ds : listDocumentStream) {         
			// The match is exact and case-sensitive, unlike filterOnUnifiedFormat.
			if (formatsToKeep.contains(ds.getStreamId()) ) {
				listDocumentStream1.add(ds);
			}
		}
		_log.debug("finally kept {} DOs in list", listDocumentStream1.size());		
		return listDocumentStream1;
	}


}
