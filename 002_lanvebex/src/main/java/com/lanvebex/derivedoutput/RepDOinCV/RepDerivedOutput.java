/*
 * Caches decoded manifests by representation id and answers derived-output lookups by delegating
 * to that rep's RepDOManifest. Two loaders fill the cache: addNewDO2 parses a manifest string into
 * streams, and addRepAuthoringSteam decodes a stream descriptor and attaches it. Both reuse the
 * rep's existing manifest when there is one and store it back, so calling them in either order
 * builds a single manifest. Each loader then recomputes the synchro status, which takes effect
 * once both streams and descriptor are present. Lookups return null for an unknown rep id, and
 * getRepByType scans all cached reps to build one RepWith1DO per matching stream.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class used to save manifest informations for a Representation Each
 * DerivedOutputs has a uniq ID
 *
 */
@SuppressWarnings("serial")
public class RepDerivedOutput
{
    protected static final Logger _log = LoggerFactory.getLogger(RepDerivedOutput.class);

    /**
     * Manifest Decoded, the key is the Rep ID
     */
    // Map of current Manifest.
    private Map<String, RepDOManifest> DOIds = null;

    public RepDerivedOutput()
    {
        this(256);// start with meaningful capacity
    }

    public RepDerivedOutput(int capacity)
    {
        super();
        DOIds = new HashMap<String, RepDOManifest>(capacity);

    }

    public List<IENODOStream> getRepDOs(String repid)
    {
        RepDOManifest curManifest = DOIds.get(repid);
        if (curManifest != null)
            return curManifest.getDOs();

        return null;
    }
    @Deprecated
    public IENODOStream getRepDO(String repID, String type2search)
    {
        // Matches by format only, because a null parameter map makes RepDOManifest.getRepDOs
        // return the first stream of that format.
        return getRepDO(repID, type2search, null /* no conversion, just by format */);
    }
    
    public IENODOStream getRepDOUnifiedFormat(String repID, String UnifiedType2search)
    {
    	// "linkable" and "authoringvisu", in any case, are served from the authoring stream
    	// descriptor instead of the stream list, so a stream with one of these ids or formats is
    	// never returned by this method.
    	if("linkable".equalsIgnoreCase(UnifiedType2search))
    		return getLinkable(repID);
    	
    	if("authoringvisu".equalsIgnoreCase(UnifiedType2search))
    		return getAuthoringVisu(repID);
    	
        RepDOManifest curManifest = DOIds.get(repID);
        if (curManifest != null)
            return curManifest.getRepDOUnifiedFormat(UnifiedType2search );

        return null;
    }
    
    public List<IENODOStream> getAllRepDOUnifiedFormat(String repID, String UnifiedType2search)
    {
    	// For the two special names the list holds the descriptor's single result and is returned
    	// without searching the manifest; for any other name the manifest search below runs.
    	List<IENODOStream> found=new ArrayList<IENODOStream>();
    	if("linkable".equalsIgnoreCase(UnifiedType2search))
    	{
    		found.add(getLinkable(repID));
    	}
    	else if("authoringvisu".equalsIgnoreCase(UnifiedType2search))
    	{
    		found.add(getAuthoringVisu(repID));
    	}
    	if(!found.isEmpty())
    	{
    		return found;
    	}
        RepDOManifest curManifest = DOIds.get(repID);
        if (curManifest != null)
            return curManifest.getAllRepDOUnifiedFormat(UnifiedType2search );

        // Null, not an empty list, when the rep id is unknown.
        return null;
    }

    public IENODOStream getRepDO(String repID, String type2search, Map<String, String> conversionParameters)
    {
        RepDOManifest curManifest = DOIds.get(repID);
        if (curManifest != null)
            return curManifest.getRepDOs(type2search, conversionParameters);

        return null;
    }

    public RepDOManifest addNewDO2(String repid, String manifestXML)
    {
        try
        {
            _log.debug("----- id of the rep for DO add : {}",repid); 
            // The version is only logged and does not change how the manifest is parsed.
            String manifestVersion = RepDOManifest.getDerivedOuptutVersion(manifestXML);
            List<String> file = RepDOManifest.getDerivedOuptuts(manifestXML);
            int nbOfDO = file.size();
            _log.trace(" manifest (version {} contains {} DOs ", manifestVersion, nbOfDO);

            RepDOManifest curRep = DOIds.get(repid);
            if (curRep == null)
            {
                // A new manifest is sized to the number of file blocks. An existing manifest keeps
                // its streams and gets the new ones appended, so loading the same manifest twice
                // duplicates them.
                curRep = new RepDOManifest(repid, nbOfDO);
            }

            // parse all the DO of the Rep, begin at 0

            for (int i = 0; i < nbOfDO; i++)
            {
            	_log.debug("calling manifest: inside for loop for list of file tag:"+i);
                List<String> curDOAttrl = RepDOManifest.getAttrsOfDO(file.get(i));
                // One stream object is created per file block, through the factory with the rep
                // id.
                IENODOStream currentDO = ENODOFactory.CreateENODOStream(repid);
                String attr, attrName, attrValue, attrKind;
                for (int j = 0; j < curDOAttrl.size(); j++)
                {
                    attr = curDOAttrl.get(j);
                    // ExtractPseudoXMLTag returns null for a missing tag, so an attr without a
                    // name fails every name test and ends in the converter-attribute or
                    // other-attribute branch.
                    attrName = RepDOManifest.ExtractPseudoXMLTag(RepDOManifest.XMLnameTag, 0, attr);
                    attrValue = RepDOManifest.ExtractPseudoXMLTag(RepDOManifest.XMLValueTag, 0, attr);
                    // When an attr element has no kind tag, attrKind is null and the attribute is
                    // no converter attribute.
                    attrKind = RepDOManifest.ExtractPseudoXMLTag(RepDOManifest.XMLKindTag, 0, attr);
                    
                    _log.debug("node value {} present in RepDOManifest, kind {}",attrName ,attrKind);
                    
                    // The branches are tested in order. The fixed names from format to
                    // converterName come before the kind test, and the kind test comes before
                    // streamId, so a streamId attr marked as a converter attribute is stored as a
                    // conversion parameter.
                    if (RepDOManifest.XMLformatTag.equalsIgnoreCase(attrName))
                    {
                        String _format = attrValue;
                        
                        // "xv2" in any case is stored as "XVL".
                        if (_format.toLowerCase().equals("xv2")) {
                        	_format = "XVL";
                        }
                        
                        _log.debug("---set Format done with format : {}",_format);

                        String _existingformat=currentDO.getFormat();
                        
                        _log.debug("---Existing format on the DO : {}",_existingformat);
                        
                        // A format already set to ExactGeometry by the converterName branch is
                        // kept. If the format attr comes first, the converter branch overwrites
                        // it, so with catpartToEXACTGEOMETRY the format ends as ExactGeometry
                        // whichever attr comes first.
                        if (_existingformat!=null && _existingformat.equalsIgnoreCase("ExactGeometry") )
                        {
                        	
                        } else {
                        currentDO.setFormat(_format);
                        }
                    }
                    else if (RepDOManifest.XMLfileNameTag.equalsIgnoreCase(attrName))
                    {
                        currentDO.setFileName(attrValue);
                    }
                    else if (RepDOManifest.XMLTitleTag.equalsIgnoreCase(attrName))
                    {
                        currentDO.setTitle(attrValue);
                    }
                    else if (RepDOManifest.XMLDownloadableTag.equalsIgnoreCase(attrName))
                    {
                        String _Downloadable = attrValue;
                        boolean downloadable = false;
                        // Only "true" in any case sets the flag; any other value, including a
                        // missing value tag, gives false.
                        if ("true".equalsIgnoreCase(_Downloadable))
                        {
                            downloadable = true;
                        }
                        currentDO.setDownloadable(downloadable);
                    }
                    else if (RepDOManifest.XMLVisibleTag.equalsIgnoreCase(attrName))
                    {
                        String _Visible = attrValue;
                        boolean visible = false;
                        if ("true".equalsIgnoreCase(_Visible))
                        {
                            visible = true;
                        }
                        currentDO.setVisibility(visible);
                    }
                    else if (RepDOManifest.XMLExternalTag.equalsIgnoreCase(attrName))
                    {
                        String _external = attrValue;
                        boolean ISexternal = false;
                        if ("true".equalsIgnoreCase(_external))
                        {
                            ISexternal = true;
                        }
                        currentDO.setExternal(ISexternal);
                    }
                    else if (RepDOManifest.XMLsynchroStamp.equalsIgnoreCase(attrName))
                    {
                        String _Synchro = attrValue;
                        _log.trace("SynchroStamp : {}", _Synchro);
                        currentDO.setSynchroStamp(_Synchro);
                    }
                    else if (RepDOManifest.XMLCONVERTERNAME.equalsIgnoreCase(attrName))
                    {
                        String converter = attrValue;
                        // This converter name also forces the format to ExactGeometry, which a
                        // later format attr does not override.
                        if(converter.equalsIgnoreCase("catpartToEXACTGEOMETRY"))
                        	currentDO.setFormat("ExactGeometry");
                        currentDO.setConverter(converter);
                    }
                    else if (RepDOManifest.XMLCONVERTER_ATTRIBUTE.equals(attrKind))
                    {
                        String attrval = attrValue;
                        _log.trace("Conversion parameter : {} = {}", attrName, attrval);
                        currentDO.add_convertAttribute(attrName, attrval);
                    }
                    else if (RepDOManifest.XMLSTREAMIDTAG.equalsIgnoreCase(attrName))
                    {
                        String attrval = attrValue;
                        _log.trace("Stream ID : {} = {}", attrName, attrval);
                        currentDO.setStreamId(attrval);
                    }
                    else
                    {
                        String othrValue = attrValue;
                        _log.trace("other parameter : {} = {}", attrName, othrValue);
                        // Names that match no branch are kept through add_otherAttribute.
                        currentDO.add_otherAttribute(attrName, othrValue);
                    }

                } //end for
                curRep.addDO(currentDO);

            }

            // The put is needed for a newly created manifest; an existing one is the same object.
            // The synchro status is then recomputed over all of its streams.
            DOIds.put(repid, curRep);
            // False only when no descriptor is attached yet or the manifest has no streams; the
            // manifest is still returned.
            if (!curRep.computeDOSyncStatus())
            {
                _log.debug("failed to compute DO sync status -end of manifestXML reading");

            }

            return curRep;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            _log.error("Error in manifest", exc);
        }
        return null;
    }

    public RepDOManifest addRepAuthoringSteam(String repid, String manifestXML, String repType, String repSubType, String repTitle)
    {
        _log.debug("addRepAuthoringSteam for Rep {}",repid);
        RepStreamDescriptor sd = new RepStreamDescriptor();
        boolean decodeOK = false;
        try
        {
        	
            // A false return or an exception leaves decodeOK false, and then nothing is stored or
            // changed for the rep.
            decodeOK = sd.storeStreamDescriptorData(repid, manifestXML);
            _log.trace("RepStreamDescriptor stored : {}", sd);
        }
        catch (Exception exc)
        {
        	_log.error("addRepAuthoringSteam failed to decode input SD",exc);
            exc.printStackTrace();
        }
        if (decodeOK)
        {

        	
            RepDOManifest curRep = DOIds.get(repid);
            if (curRep == null)
            {//TODO : note initial capacity  to be estimated
                curRep = new RepDOManifest(repid, 10);
            }

            // Attaching the descriptor also appends its visu and linkable streams to the
            // manifest's list.
            curRep.setAuthoringSD(sd);

            
            // Type, subtype and title overwrite any earlier values, even with null.
            curRep.setRepType(repType);
            curRep.setRepSubType(repSubType);
            curRep.setRepTitle(repTitle);

            DOIds.put(repid, curRep);
            // Rechecks synchro now that the descriptor is attached, covering streams loaded
            // earlier by addNewDO2.
            if (!curRep.computeDOSyncStatus())
            {
                _log.debug("failed to compute DO sync status. en of StreamDescriptor");

            }
            return curRep;
        }
        else
        {
            // manifest KO.
            _log.warn("failed to decode the whole SDs : {}",manifestXML);
            

        }

        return null;

    }

    /**
     * Null both for an unknown rep and for a rep whose manifest has no descriptor attached;
     * getLinkable and getAuthoringStream work the same way.
     */
    public final IENODOStream getAuthoringVisu (String repid) {
    	RepDOManifest curRep = DOIds.get(repid);
    	if(curRep==null)
    		return null;
    	else
    		return curRep.getAuthoringVisu();
    	
    }

    public final IENODOStream getLinkable(String repid) {
        RepDOManifest curRep = DOIds.get(repid);
        if (curRep == null)
            return null;
        else
            return curRep.getLinkable();

    }

    public final IENODOStream getAuthoringStream(String repid) {
        RepDOManifest curRep = DOIds.get(repid);
        if (curRep == null)
            return null;
        else
            return curRep.getAuthoringStream();

    }

    public String getRepType(String repid)
    {
        RepDOManifest curRep = DOIds.get(repid);
        if (curRep != null)
            return curRep.getRepType();

        return null;
    }

    public String getRepTitle(String repid)
    {
        RepDOManifest curRep = DOIds.get(repid);
        if (curRep != null)
            return curRep.getRepTitle();

        return null;
    }

    public String getSourceFormat(String repId)
    {
        RepDOManifest curRep = DOIds.get(repId);
        if (curRep != null)
            return curRep.getSourceFormat();

        return null;
    }
    
    
    
    /**
     * Builds one RepWith1DO for each pair of a rep whose type matches _type and a stream matching
     * unifiedFormat, carrying the rep's type and title. The order follows the HashMap's key
     * iteration, which is not fixed.
     */
    List<RepWith1DO> getRepByType(String _type,String unifiedFormat){
    	_log.debug("getRepByType for type {} ",_type);
        List<RepWith1DO> allReps=new ArrayList<RepWith1DO>(DOIds.size());
    	for (String curID : DOIds.keySet())
    	{
    		
    		String curType = getRepType(curID);
    		_log.debug("capturing all needed info for Rep {} of type {}",curID,curType);
    		
    		// A null type selects every rep. "3D" also matches 3DShape and SIMShape reps, and "2D"
    		// also matches Drawing reps. A rep with no type set matches only a null type.
    		if (_type==null || _type.equalsIgnoreCase(curType) || 
    	        "3D".equalsIgnoreCase(_type) && ("3DShape".equalsIgnoreCase(curType)||"SIMShape".equalsIgnoreCase(curType))
    	        ||
    	        "2D".equalsIgnoreCase(_type) && ("Drawing".equalsIgnoreCase(curType))
    			)
    	        {
    			// curID comes from the map's keys, so the manifest exists and the lookup does not
    			// return null here.
    			List<IENODOStream> allstream = getAllRepDOUnifiedFormat(curID, unifiedFormat);
    			for(IENODOStream stream: allstream)
    			{
    				RepWith1DO tempRep = new RepWith1DO(curID,stream);
    				tempRep.setRepType(curType);
					tempRep.setRepTitle(getRepTitle(curID));
					allReps.add(tempRep);
    			}
    	        }
    	}
        return allReps;
    }
    
}
