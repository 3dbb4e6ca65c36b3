/*
 * Holds the ticket, action URL, filenames and optional physical ids of one download, set only
 * through the constructors and read through getters and toString. The four-argument constructor
 * delegates to the three-argument one and then adds the physical ids.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import java.util.List;

public class DownloadTicketData
{
  private String      ticket     = null;
  private String      actionURL  = null;
  /**
   * Stays null unless the four-argument constructor is used, and with no getter it is only seen
   * through toString.
   */
  private List<String>      physicalIds=null;
  private List<String>      filenames=null;


public String getTicket() {
	return ticket;
}



public String getActionURL() {
	return actionURL;
}


public List<String> getFilenames() {
	return filenames;
}



public DownloadTicketData (String ticket, String actionURL,List<String> physicalidlist,List<String> filenames){
	this(ticket,actionURL,filenames);
	physicalIds=physicalidlist;
	
}
/**
 * The lists are kept as the same references the caller passed, so later changes to them show here.
 */
public DownloadTicketData (String ticket, String actionURL,List<String> filenames){
	this.ticket=ticket;
	this.actionURL=actionURL;
	this.filenames=filenames;

}


	@Override
	public String toString() {
	    // Null fields print as "null", so a three-argument instance shows "physicalIds=null".
	    StringBuffer sbuf = new StringBuffer(1024);
	    sbuf.append("DownloadTicketData [ticket=").append(this.getTicket());
	    sbuf.append(", actionURL=").append(this.getActionURL());
	    sbuf.append(", physicalIds=").append(physicalIds);
	    sbuf.append(", filenames=").append(filenames);
	    sbuf.append(']');
	    return sbuf.toString();
	  }
}
