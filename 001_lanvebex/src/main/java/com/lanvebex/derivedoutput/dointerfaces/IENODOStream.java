/*
 * Declares the view of one stream record that the management interface returns and filters:
 * deletable, downloadable, visibility and synchro flags, identity strings, format, converter,
 * checksum and two attribute collections.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import java.util.List;
import java.util.Map;

public interface IENODOStream {
	public  boolean getDeletable();
	/**
	 * Other attributes are a list of maps while convert attributes form a single map; both add
	 * methods return a boolean.
	 */
	public List<Map<String,String>> get_otherAttributes();
	public boolean add_otherAttribute(String key,String value);
	public Map<String,String> get_convertAttributes();
	public boolean add_convertAttribute(String key,String value);
	public boolean getDownloadable();
	public void setDownloadable(boolean downloadable);
	public boolean getVisibility();
	public void setVisibility(boolean visibility);
	public boolean getSynchroStatus();
	 public String getSynchroStamp();
	 public String getName();
	 public String getConverter();
	 public void setConverter(String converter);
	 public String getFormat();
	 public void setFormat(String format);
	 public boolean isExternal() ;
	 public void setExternal(boolean external) ;
	 public String getDOFID() ;
	 public void setDOFID(String dofid) ;
	 public String getDOID() ;
	 public void setDOID(String doid) ;
	 public String getChecksum() ;
	 public void setChecksum(String checksum) ;
	 /**
	  * The name is read through getName but written through setFileName.
	  */
	 public void setFileName(String filename);
	 public void setSynchroStamp(String synchroStamp);
	 public void setSynchroStatus(boolean synchroStatus);
	 public void setDeletable(boolean deletable);
	 public void setStreamId(String streamId);
	 public String getStreamId();
	/**
	 * Physical id has only a getter, unlike the DOID and DOFID pairs.
	 */
	public String getPhysicalId() ;

}
