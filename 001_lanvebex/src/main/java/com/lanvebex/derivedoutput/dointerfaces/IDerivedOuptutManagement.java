/*
 * Declares the operations a service offers over IENODOStream records: bulk lookup by ids and
 * format list, filtering stream lists by a unified format or raw formats, issuing download and
 * checkin tickets, adding records with their files and checksum, and deleting them. Four of the
 * eight methods take a Context.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import com.lanvebex.dopojo.ENODOInputReps;
import com.lanvebex.dopojo.FileInfo;
import com.lanvebex.dopojo.ReferencedObject;
import com.lanvebex.platform.model.CommonWebException;

import java.nio.file.AccessDeniedException;
import java.util.List;
import java.util.Map;

import javax.json.JsonArray;
import javax.json.JsonObject;

import matrix.db.Context;

public interface IDerivedOuptutManagement {

	/**
	 * Takes streams rather than ids and returns one DownloadTicketData per result, and may throw
	 * AccessDeniedException besides CommonWebException.
	 */
	public List<DownloadTicketData> getDerivedOutputTicket(List<IENODOStream> doIdList) throws CommonWebException, AccessDeniedException ;

	public Map<String, List<IENODOStream>> getDerivedOutputBulk(List<String> dooids,List<String> formatlist) throws CommonWebException;
	/**
	 * Both filters take a stream list and return a list, so they can be chained on the result of a
	 * lookup.
	 */
	public List<IENODOStream> filterOnUnifiedFormat(List<IENODOStream> sdoStreamList,String unifiedFormat);
	public List<IENODOStream> filterOnRawFormats(List<IENODOStream> sdoStreamList,List<String> formatlist);
	public String addDerivedOutput(Context context, ReferencedObject refObject, JsonArray doFilejs,String cadorigin,String converter , FileInfo reportFile  , String sourcefileId, List<String> corelationIds,String checksum)throws Exception;
	
	public JsonObject getCheckinTicket(Context context, int nbfiles);
	public Map<String, List<IENODOStream>> getAllDerivedOutput(Context context,List<String> physicalIds);
	public String deleteDOs(Context context ,List<ENODOInputReps> derivedOutputsIds) throws Exception;
}
