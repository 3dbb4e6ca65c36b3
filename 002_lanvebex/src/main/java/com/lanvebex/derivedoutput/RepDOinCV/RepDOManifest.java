/*
 * Keeps, for one representation, the list of derived-output streams and an optional authoring
 * stream descriptor, and answers lookups over that list by format and conversion parameters or by
 * stream id. Static helpers cut a manifest string into pieces by plain substring search for
 * <tag>...</tag> pairs: the version, each file block and each attr block inside it. A caller such
 * as RepDerivedOutput adds streams, may attach the descriptor through setAuthoringSD, and then
 * calls computeDOSyncStatus, which needs that descriptor to compare synchro stamps.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Management of Manifest of a Representation on Content Vault.
 */
public class RepDOManifest {

	private static final Logger								_log=LoggerFactory.getLogger(RepDOManifest.class);
	private String							_repPhysicalId;
	private String							_repType;
	private String							_repSubType;
	private String					    	_repTitle="";
	/**
	 * The constructor's size is only the initial capacity; setAuthoringSD also appends the
	 * descriptor's visu and linkable streams here.
	 */
	private List<IENODOStream>				_derivedOutputs;
	/**
	 * Null until setAuthoringSD is called; getSourceFormat and getAuthoringWatermarkStamp use it
	 * without a check, while the three stream getters below return null instead.
	 */
	private RepStreamDescriptor             _authoringStreamSD;




	/**
	 * Tag names used by the pseudo-XML parsing here and in RepDerivedOutput; tags are found by
	 * exact text, so a tag written with attributes or in another case is not recognised.
	 */
	public static final String  XMLManifestVersion="DerivedOuptutVersion";
	public static final String  XMLfileTag="file";
	public static final String  XMLattrTag="attr";

	public static final String  XMLnameTag="name";
	public static final String  XMLValueTag="value";
	public static final String  XMLKindTag="kind";

	public static final String  XMLformatTag="format";
	public static final String	XMLfileNameTag="filename";
	public static final String  XMLTitleTag="title";
	public static final String	XMLDownloadableTag="downloadable";
	public static final String	XMLVisibleTag="visible";
	public static final String	XMLExternalTag="isExternal";
	public static final String	XMLsynchroStamp="synchroStamp";
	public static final String	XMLCONVERTERNAME="converterName";
	public static final String	XMLCONVERTER_ATTRIBUTE="Converter Attribute";
	public static final String	XMLSTREAMIDTAG="streamId";

	public RepDOManifest(String repPhysicalId,int size) {
		_repPhysicalId=repPhysicalId;
		_derivedOutputs=new ArrayList<IENODOStream>(size);
		_authoringStreamSD=null;

	}


	public boolean addDO(IENODOStream stream) {
		return _derivedOutputs.add(stream);
	}
	public String getRepPhysicalId() {
		return _repPhysicalId;
	}
	/**
	 * @return the _derivedOutputs
	 */
	public List<IENODOStream> getDOs() {
		return _derivedOutputs;
	}

	public String getRepType() {
		return _repType;
	}
	public void setRepType(String repType) {
		_repType = repType;
	}



	public String getRepSubType() {
		return _repSubType;
	}


	public void setRepSubType(String repSubType) {
		_repSubType = repSubType;
	}


	public String getRepTitle() {
		return _repTitle;
	}


	public void setRepTitle(String repTitle) {
		_repTitle = repTitle;
	}


	public String getSourceFormat() {
		return _authoringStreamSD.computeSourceFormatOfRepresentation();
	}

	public IENODOStream getRepDOs(String DoType, Map<String,String> conversionParameters) {

		// Returns the first stream in insertion order whose format equals DoType ignoring case and
		// whose converter attributes match every requested parameter.
		for (IENODOStream CurDO:_derivedOutputs) {
			if(CurDO.getFormat().equalsIgnoreCase(DoType)) {
				if(conversionParameters==null || conversionParameters.isEmpty()) {
					_log.debug("return the first DO with right format {}, since no converison parameters",DoType);
					return CurDO;
				}
				else {
					boolean matchingAllParameter=true;

					// ExactGeometry streams are returned on format alone, even when parameters are
					// given.
					if(DoType.equalsIgnoreCase("ExactGeometry")) 
						return CurDO;

					Map<String,String> CurConversionParameters=CurDO.get_convertAttributes();
					String curParamValue=null;
					String ThisParameterValue=null;
					// A stream without converter attributes cannot match a non-empty parameter
					// set, so the search moves on to the next stream.
					if(CurConversionParameters==null) {
						continue;
					}

					for(String curKey:conversionParameters.keySet()) {
						ThisParameterValue=conversionParameters.get(curKey);

						// A key missing on the stream is compared as the empty string, so {res=""}
						// matches a stream with no res attribute, while {res="high"} does not.
						curParamValue="";//if no parameter => means that parameters are empty 
						if(CurConversionParameters.containsKey(curKey))
							curParamValue=CurConversionParameters.get(curKey);

						if(!curParamValue.equals( ThisParameterValue)) {
							_log.info("right format {}, but not matching parameter {} : input {} vs curDO {}",DoType,curKey,ThisParameterValue,CurConversionParameters.get(curKey));
							matchingAllParameter=false;
							break;
						}
					}
					if(matchingAllParameter)
						return CurDO;
				}
			}

		}
		_log.debug("finally not found DO for {} and parame {}",DoType,(conversionParameters==null)?"":conversionParameters.toString());

		return null;




	}
	public IENODOStream getAuthoringVisu() {
		if(_authoringStreamSD==null)
			return null;

		return _authoringStreamSD.getAuthoringVisu();
	}

	public IENODOStream getLinkable() {
		if(_authoringStreamSD==null)
			return null;

		return _authoringStreamSD.getLinkable();
	}

	public IENODOStream getAuthoringStream() {
		if(_authoringStreamSD==null)
			return null;
		return _authoringStreamSD.getAuthoringStream();
	}


	public IENODOStream getRepDOUnifiedFormat(String unifiedFormat) {

		// A stream with a non-empty stream id is matched only on that id; only streams without one
		// fall back to comparing their format. Both comparisons ignore case, and the first match
		// in list order wins.
		for (IENODOStream CurDO : _derivedOutputs) {
			String curStreamId=CurDO.getStreamId();
			if(curStreamId!=null && !curStreamId.isEmpty())
			{
				if(curStreamId.equalsIgnoreCase(unifiedFormat)) {
					_log.debug("return the first DO with right output StreamId {}, since no conversion parameters",unifiedFormat);
					return CurDO;
				}
			}
			else 
			{
				/* old mode without streamId */
				if(CurDO.getFormat().equalsIgnoreCase(unifiedFormat)) {
					_log.debug("return the first DO with empty output StreamId and right format {}, since no conversion parameters",unifiedFormat);
					return CurDO;
				}
			}
		}
		_log.debug("finally not found DO for {} ",unifiedFormat);

		return null;
	}


	public List<IENODOStream> getAllRepDOUnifiedFormat(String unifiedFormat) {
		// Uses the same matching as getRepDOUnifiedFormat but collects every match; the result is
		// an empty list, not null, when nothing matches.
		List<IENODOStream> found=new ArrayList<IENODOStream>();
		for (IENODOStream CurDO : _derivedOutputs) {
			String curStreamId=CurDO.getStreamId();
			if(curStreamId!=null && !curStreamId.isEmpty())
			{
				if(curStreamId.equalsIgnoreCase(unifiedFormat)) 
					found.add(CurDO);

			}
			else 
			{
				/* old mode without streamId */
				if(CurDO.getFormat().equalsIgnoreCase(unifiedFormat)) 
					found.add(CurDO);
			}

		}

		return found;
	}

	public void setAuthoringSD(RepStreamDescriptor sd) {

		_authoringStreamSD=sd;
		// Each call appends the descriptor's visu and linkable streams, when present, to the
		// stream list, so the format and stream-id searches also find them.
		IENODOStream stream =sd.getAuthoringVisu();
		if(stream!=null) {
			addDO(stream);
			_log.debug("transfer visu DO");
		}
		stream = sd.getLinkable();
		if(stream!=null) {
			addDO(stream);
			_log.debug("transfer Linkable DO");

		}


	}



	public boolean computeDOSyncStatus() {
		if(_authoringStreamSD==null) {
			// we have not yet loaded authoring source, nor update the DO synchro status
			return false;
		}
		// False means no stamps were compared, because there is no descriptor yet or no streams.
		if(_derivedOutputs.size()==0) {
			return false;
		}
		String watermarkStamp=getAuthoringWatermarkStamp();

		for(IENODOStream curDO:_derivedOutputs) {

			// A case-insensitive stamp match sets the status to true; a stream whose stamp differs
			// keeps its current status rather than being set to false.
			if(curDO.getSynchroStamp().equalsIgnoreCase(watermarkStamp))
				curDO.setSynchroStatus(true);
		}
		return true;
	}

	public String getAuthoringWatermarkStamp() {
		return _authoringStreamSD.getWatermarkStamp();
	}

	/**
	 * Searches from idxBegin for the first opening tag, then for the first closing tag after it,
	 * and returns the text between them. Same-name tags are not balanced, so the first closing tag
	 * ends the value; the result is null when either tag is missing.
	 */
	static String ExtractPseudoXMLTag(String Tagname,int idxBegin,String strXML) {
		String HTMLTagBegin= new StringBuilder(64).append('<').append(Tagname).append('>').toString();	
		String HTMLTagEnd= new StringBuilder(64).append("</").append(Tagname).append('>').toString();	
		idxBegin= strXML.indexOf(HTMLTagBegin,idxBegin);
		if(idxBegin==-1) {
			_log.warn("XML tag <{}> not found in string (idxBegin={})",Tagname,idxBegin);
			return null;
		}

		int idxEnd=strXML.indexOf(HTMLTagEnd, idxBegin+HTMLTagBegin.length());
		if(idxEnd == -1) {
			_log.warn("Unbalanced XML tag <{}> found in string (idxBegin={};idxEnd={})",Tagname,idxBegin+HTMLTagBegin.length(),idxEnd);
			return null;
		}

		return strXML.substring(idxBegin+HTMLTagBegin.length(),idxEnd);
	}
	static String getDerivedOuptutVersion(String manifestXML) {
		String version=ExtractPseudoXMLTag(XMLManifestVersion,0, manifestXML);
		// A manifest without a version tag is treated as version "1.0".
		if(version==null)
			return "1.0";
		else
			return version;
	}

	static List<String> getDerivedOuptuts( String manifestXML){
		List<String> DOList = new ArrayList<String>(16);

		int idxStart=0;
		String OneDO_XML  = ExtractPseudoXMLTag(XMLfileTag,idxStart, manifestXML);

		while (OneDO_XML !=null ) {
			DOList.add(OneDO_XML);
			// continue after the closing tag just found
			idxStart = manifestXML.indexOf("</" + XMLfileTag + ">", manifestXML.indexOf("<" + XMLfileTag + ">", idxStart)) + XMLfileTag.length() + 3;

			OneDO_XML= ExtractPseudoXMLTag(XMLfileTag,idxStart,manifestXML);
		}
		_log.debug("getDerivedOuptuts extracted {} DO(s)",DOList.size());

		return DOList;
	}

	static List<String> getAttrsOfDO( String DOXML){
		List<String> Attrlist = new ArrayList<String>(16);

		int idxStart=0;
		String OneAttr_XML  = ExtractPseudoXMLTag(XMLattrTag,idxStart, DOXML);

		while (OneAttr_XML !=null ) {
			// Same stepping as getDerivedOuptuts: "</attr>" is XMLattrTag.length() + 3 = 7
			// characters, and the next search starts right after it.
			Attrlist.add(OneAttr_XML);
			// continue after the closing tag just found
			idxStart = DOXML.indexOf("</" + XMLattrTag + ">", DOXML.indexOf("<" + XMLattrTag + ">", idxStart)) + XMLattrTag.length() + 3;

			OneAttr_XML= ExtractPseudoXMLTag(XMLattrTag,idxStart,DOXML);
		}
		_log.debug("getAttrsOfDO extracted {} Attrs in DO)",Attrlist.size());

		return Attrlist;
	}

}
