/*
 * Holds the metadata of one derived-output stream in memory. Plain setters fill the file name,
 * format, flags, synchro stamp, checksum, title and stream id. Two add methods collect converter
 * attributes and other attributes into lists that stay null until the first add. The physical id
 * is fixed at construction, and the converter name stays "ConversionService" until setConverter
 * replaces it.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.dointerfaces.EnoConverterAttr;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the information retrieved for a DO stream.
 * 
 */
public class ENODOStreamCV implements IENODOStream {

	private String _name;
	/**
	 * Default converter name, kept unless setConverter is called.
	 */
	private String _converter = "ConversionService";
	private String _format;
	private String _synchroStamp;
	private boolean _downloadable;
	private boolean _visible;
	private boolean _synchro;
	private boolean _external;
	/**
	 * Both attribute lists are created lazily by their add methods, so callers of the getters must
	 * expect null before any attribute has been added.
	 */
	private List<EnoConverterAttr> _converterAttributes;
	private List<Map<String, String>> _otherAttributes;
	private boolean _deletable;

	private String streamId;

	private String _physicalId;

	private String _checksum;

	private String _title;

	public ENODOStreamCV(String physicalId) {

		_physicalId = physicalId;
	}

	/**
	 * @return the _deletable
	 */
	@Override
	public boolean getDeletable() {
		return _deletable;
	}

	@Override
	public List<Map<String,String>> get_otherAttributes() {
		 // Returns the live list, not a copy; it is null when add_otherAttribute has never been
		 // called.
		 return _otherAttributes;
	}
	@Override
	public boolean add_otherAttribute(String attrName, String attrValue) {
		if (_otherAttributes == null) {
			_otherAttributes = new ArrayList<Map<String,String>>();
		}
		// Each attribute gets its own single-entry map, so repeated names are all kept in order:
		// adding ("a","1") then ("a","2") yields [{a=1},{a=2}].
		Map<String,String> attr= new HashMap<String,String>();
		attr.put(attrName, attrValue);
		return _otherAttributes.add(attr);
	}
	
	@Override
	public Map<String, String> get_convertAttributes() {
		// With no attribute added this returns null rather than an empty map, and
		// RepDOManifest.getRepDOs then skips this stream whenever parameters are requested.
		if (_converterAttributes == null) {
			return null;
		} else {
			final int size =_converterAttributes.size();
			// A new map is built from the list on every call; for a repeated name the later entry
			// overwrites, so ("q","1") then ("q","2") gives {q=2}.
			Map<String,String> attr= new HashMap<String,String>(size);

			for ( final EnoConverterAttr s: _converterAttributes)
			{
				attr.put(s.get_attrName(), s.get_attrValue());
			}
			return attr;
		}

	}
	@Override
	public boolean add_convertAttribute(String attrName, String attrValue) {
		if (_converterAttributes == null) {
			_converterAttributes = new ArrayList<EnoConverterAttr>();
		}
		return _converterAttributes.add( new EnoConverterAttr(attrName, attrValue));
	}
	@Override
	public boolean getDownloadable() {
		return _downloadable;
	}

	/**
	 * @param downloadable
	 */
	@Override
	public void setDownloadable(boolean downloadable) {
		_downloadable = downloadable;

	}

	@Override
	public boolean getVisibility() {
		return _visible;

	}

	/**
	 * @param visible
	 */
	@Override
	public void setVisibility(boolean visible) {
		_visible = visible;

	}

	@Override
	public boolean getSynchroStatus() {
		return _synchro;
	}

	@Override
	public String getSynchroStamp() {
		return _synchroStamp;

	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getFormat() {
		return _format;
	}

	@Override
	public void setFormat(String format) {
		_format = format;
	}

	/**
	 * @return the _external
	 */
	@Override
	public boolean isExternal() {
		return _external;
	}

	@Override
	public String getDOFID() {
		// Always null, and setDOFID stores nothing; getDOID and setDOID behave the same way.
		return null;
	}

	@Override
	public void setDOFID(String id) {

	}

	@Override
	public void setFileName(String fileName) {
		// The file name set here is the value that getName returns.
		_name = fileName;

	}

	@Override
	public void setSynchroStamp(String stamp) {
		_synchroStamp = stamp;

	}

	@Override
	public void setSynchroStatus(boolean status) {
		_synchro = status;

	}

	@Override
	public void setDeletable(boolean deletable) {
		_deletable = deletable;

	}

	@Override
	public String getDOID() {
		return null;
	}

	@Override
	public void setDOID(String id) {

	}

	/**
	 * @return the _converter
	 */
	@Override
	public String getConverter() {
		return _converter;
	}

	/**
	 * @param converter
	 *            the _converter to set
	 */
	@Override
	public void setConverter(String converter) {
		_converter = converter;
	}

	/**
	 * @param external
	 *            the _external to set
	 */
	@Override
	public void setExternal(boolean external) {
		_external = external;

	}

	@Override
	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	@Override
	public String getStreamId() {
		return streamId;
	}

	@Override
	public String toString() {
		final StringBuilder str = new StringBuilder();
		str.append("{");
		str.append("name: ");
		str.append(_name);
		str.append("converter: ");
		str.append(_converter);
		str.append(",");
		str.append("type: ");
		str.append(_format);
		str.append(",");
		str.append("downloadable: ");
		str.append(_downloadable);
		str.append(",");	
		str.append("visibility: ");
		str.append(_visible);
		str.append(",");
        str.append("synchro: ");
		str.append(_synchro);
		str.append(",");  
        str.append("isExternal: ");
		str.append(_external);
		str.append(",");  
        str.append("physicalId: ");
		str.append(_physicalId);
		str.append(",");  
        str.append("title: ");
		str.append(_title);

		return str.toString();
	}

	@Override
	public String getPhysicalId() {
		return _physicalId;
	}

	@Override
	public String getChecksum() {
		return _checksum;
	}

	@Override
	public void setChecksum(String checksum) {
		_checksum=checksum;
		
	}

	@Override
	public String getTitle() {
		return _title;
	}

	@Override
	public void setTitle(String title) {
		_title = title;
		
	}

}
