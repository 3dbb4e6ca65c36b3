package com.lanvebex.derivedoutput.dointerfaces;

import java.util.List;

/**
 * Data needed for getting derivedoutput files. 
 */
public class DownloadTicketData {
	// The ticket for downloading files in FCS
	private String ticket = null;
	// The URL target for very large files
	private String actionURL = null;
	// The list of Physical Ids of the derivedoutpt files. Same order as filename. 
	private List<String> physicalIds = null;   // optional
	// The list of filename of the derivedoutpt files. Same order as physicalIds. 
	private List<String> filenames = null;
	
	public String getTicket() {
		return ticket;
	}
	public String getActionURL() {
		return actionURL;
	}
	
	/**
	 * Constructor
	 * @param ticket : The ticket for downloading files in FCS
	 * @param actionURL : The URL target for very large files
	 * @param physicalIds : The list of Physical Ids of the derivedoutpt files.
	 * @param filenames : The list of filename of the derivedoutpt files. Same order as physicalIds.
	 */
	public DownloadTicketData(String ticket, String actionURL, List<String> physicalIds, List<String> filenames) {
		// The three-argument constructor runs first, so physicalIds is the only field set here; it
		// may be null and is not checked against filenames.
		this(ticket, actionURL, filenames);
		this.physicalIds = physicalIds;
	}

	/**
	 * Constructor
	 * @param ticket : The ticket for downloading files in FCS
	 * @param actionURL : The URL target for very large files
	 * @param filenames : The list of filename of the derivedoutpt files. Same order as physicalIds.
	 */
	public DownloadTicketData(String ticket, String actionURL, List<String> filenames) {
		this.ticket = ticket;
		this.actionURL = actionURL;
		this.filenames = filenames;
	}
	
	
	/**
	 * Null fields print as "null"; the lists print through their own toString, so a long filename
	 * list makes a long message.
	 */
	public String toString() {
		StringBuffer sbMessage = new StringBuffer(1024);
		sbMessage.append("DownloadTicketData [ticket="); sbMessage.append(ticket);
		sbMessage.append(", actionURL=");sbMessage.append(actionURL);
		sbMessage.append(", physicalIds=");sbMessage.append(physicalIds);
		sbMessage.append(", filenames=");sbMessage.append(filenames);
		sbMessage.append(']');
		return sbMessage.toString(); 
	}	
}
