/*
 * Declares a download helper that ENODOFactory builds by reflection with a no-argument
 * constructor. It accepts streams, fetches a ticket for a Context, and exposes the ticket, the FCS
 * URL and the file names, or DownloadTicketData.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import java.util.List;

import matrix.db.Context;

public interface IENODerivedOutputEntityManager {
	public boolean addDOtoDownload(IENODOStream dodownload, boolean bprintdebugs);
	public boolean getDerivedOutputTicket(Context context) throws Exception;
	public String getDownloadTicket();
	public String getFcsURL();
	public List<String> getDownloadFileNames();
	public DownloadTicketData writeResponseDownloadTicket() throws Exception;
}
