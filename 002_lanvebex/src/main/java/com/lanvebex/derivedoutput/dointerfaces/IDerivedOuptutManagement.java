/*
 * Declares the derived-output operations returned by ENODOFactory.CreateDerivedOuptutManagement,
 * whose implementation is built from a Context. They cover download tickets, bulk and full lookups
 * that return stream lists grouped under string keys, filtering by format or converter, adding and
 * deleting derived outputs, and check-in tickets.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import com.lanvebex.dopojo.ENODOInputReps;
import com.lanvebex.dopojo.FileInfo;
import com.lanvebex.dopojo.ReferencedObject;
import com.lanvebex.platform.model.CommonWebException;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.nio.file.AccessDeniedException;
import java.util.List;
import java.util.Map;

public interface IDerivedOuptutManagement {

	public List<DownloadTicketData> getDerivedOutputTicket(List<IENODOStream> rowsforDocumentsList) throws CommonWebException,
			AccessDeniedException;

	public Map<String, List<IENODOStream>> getDerivedOutputBulk(List<String> doObjectIds, List<String> listOfStream) throws CommonWebException;

	/**
	 * There are two overloads: one filters on a single name string, the other on a list of
	 * converter names.
	 */
	public List<IENODOStream> filterOnUnifiedFormat(List<IENODOStream> listDO, String sRepName);

	public List<IENODOStream> filterOnUnifiedFormat(List<IENODOStream> listDO, List<String> listConverter);

	public List<IENODOStream> filterOnRawFormats(List<IENODOStream> listDO, List<String> listConverter);

	public String addDerivedOutput(ReferencedObject refObject, JsonArray jsonArrayApps, String sDOFormat, String sDOConverter,
			FileInfo fileInfo, String sFilePath, List<String> listDOSubRepName, String sDOTitle) throws Exception;

	public JsonObject getCheckinTicket(int nFcsNumber);

	public Map<String, List<IENODOStream>> getAllDerivedOutput(List<String> objectIds);

	public String deleteDOs(List<ENODOInputReps> listDOinputs) throws Exception;



}
