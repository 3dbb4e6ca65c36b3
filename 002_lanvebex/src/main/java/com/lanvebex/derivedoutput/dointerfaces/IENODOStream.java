/*
 * Describes one derived-output stream as a mutable record. It holds identifiers (DO id, DOF id,
 * physical id, stream id), file data such as format, converter, checksum and title, flags for
 * download, visibility and deletion, and synchronisation state. ENODOFactory builds instances from
 * a single String, and the management interfaces pass them around in lists.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import java.util.List;
import java.util.Map;

public interface IENODOStream {
	public boolean getDeletable();
	/**
	 * Other attributes come back as a list of maps, while convert attributes come back as a single
	 * map. Both add methods return a boolean.
	 */
	public List<Map<String, String>> get_otherAttributes();
	public boolean add_otherAttribute(String attrName, String attrValue);
	public Map<String, String>  get_convertAttributes();
	public boolean add_convertAttribute(String attrName, String attrValue);
	public boolean getDownloadable();
	public void setDownloadable(boolean downloadable);
	public boolean getVisibility();
	public void setVisibility(boolean visibility);
	public boolean getSynchroStatus();
	public String getSynchroStamp();
	public String getName();
	public String getConverter();
	public void setConverter(String sConverter);
	public String getFormat();
	public void setFormat(String sFormat);
	public boolean isExternal();
	public void setExternal(boolean sExternal);
	public String getDOFID();
	public void setDOFID(String sDOFID);
	public String getDOID();
	public void setDOID(String sDOID);
	public String getChecksum();
	public void setChecksum(String sChecksum);
	public void setFileName(String sFileName);
	public void setSynchroStamp(String sSynchroStamp);
	public void setSynchroStatus(boolean synchroStatus);
	public void setDeletable(boolean bDeletable);
	public void setStreamId(String streamId);
	public String getStreamId();
	public String getPhysicalId();
	public String getTitle();
	public void setTitle(String sTitle);
}
