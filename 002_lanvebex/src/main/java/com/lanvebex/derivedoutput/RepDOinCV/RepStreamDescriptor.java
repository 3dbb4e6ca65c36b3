/*
 * Parses a colon-separated list of versioned stream descriptors for one CV and turns each
 * recognised one into a stream object from ENODOFactory. The first authoring descriptor's
 * attributes become this object's state, so storeStreamDescriptorData must run before the getters,
 * which otherwise return empty strings or null. Format 1 descriptors fill the authoring attributes
 * and, for one role, the linkable stream; format 2 gives the authoring visualization stream. A
 * final pass marks the linkable and visualization streams as synchronized when their synchro
 * stamps match a stored watermark.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import com.lanvebex.derivedoutput.dointerfaces.ENODOFactory;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepStreamDescriptor {
	// stream descriptor attributes
	private String role="";
	private String typeLate="";
	private String watermarkstamp="";	
	private String synchrostamp="";	
	private String persistencyType="";	
	private String filename="";
	/**
	 * Watermark of the last format-1 descriptor with the linkable role; the visualization stream
	 * also counts as synchronized when its synchro stamp matches it.
	 */
	private String LinkableWatermarkStamp="";
	
	public IENODOStream getAuthoringVisu() {
		return AuthoringVisu;
	}

	private IENODOStream AuthoringVisu = null;
	
	private IENODOStream Linkable = null;
	public IENODOStream getLinkable() {
		return Linkable;
	}

	/**
	 * Stream of the first format-1 descriptor, replaced by any later format-1 descriptor that has
	 * an empty role.
	 */
	private IENODOStream AuthoringStream = null;
	
	public IENODOStream getAuthoringStream() {
		return AuthoringStream;
	}

	private static final Logger _log = LoggerFactory.getLogger(RepStreamDescriptor.class);

	/**
	 * Descriptors are split on plain colons and values on plain commas, so a quoted value holding
	 * either character is cut apart. Returns true when at least one format-1 descriptor was stored
	 * as the authoring stream. Throws when a descriptor has fewer than four values, a wrong count
	 * for its version, an unknown version, or a version or format that is not an integer.
	 */
	public boolean storeStreamDescriptorData(String cv, String streamD) throws Exception{
		// an invalid stream descriptor aborts with an exception
		boolean authoringStreamfound=false;
		
		boolean parsingOk = false;
		
		String[] streamDescriptor= streamD.split(":");
        for (int i=0; i<streamDescriptor.length; i++) {

            int startIndexOfVersion = streamDescriptor[i].indexOf('(');
            int endIndexOfVersion = streamDescriptor[i].lastIndexOf(')');
            
            // The length check guards substring(0, 3), and the prefix match ignores case. Example:
            // SDv2('1',R,T,W,S,P,F) has '(' at index 4, which gives version text "2" and seven
            // values.
            if (  streamDescriptor[i].length()>3
               && startIndexOfVersion!=-1
               && endIndexOfVersion!=-1
               && "SDv".equalsIgnoreCase(streamDescriptor[i].substring(0, 3)) ) {
                String[] stream = streamDescriptor[i].substring(startIndexOfVersion+1, endIndexOfVersion).split(",");
                _log.debug("streamDesc {} is {}", i, streamDescriptor[i]);
                String sdVersion = streamDescriptor[i].substring(3, startIndexOfVersion);
                // A non-numeric version, as in SDvX(...), throws NumberFormatException out of this
                // method.
                int sdVersionNum = Integer.parseInt(sdVersion);
                // version 0 = (format,role,typeLate,wms)
                // version 1 = (format,role,typeLate,wms,PerType,FileName)
                // version 2 = (format,role,typeLate,wms,synchroStamp,PerType,FileName)
                if (stream.length < 4) {
                	_log.error("Invalid Stream Descriptor format v{} nbval={}" , sdVersionNum , stream.length);
                	throw new Exception("Invalid Stream Descriptor format ");
                }
                
                String sdRole= unquote(stream[1]);
                String sdTypeLate = unquote(stream[2]);
                String sdWatermarkStamp= unquote(stream[3]);	
                String sdPersistencyType = sdTypeLate;
                String sdFilename = "";
                String sdSynchroStamp = "";
        		
        		// Each descriptor is checked on its own: a wrong count or an unknown version fails.
        		parsingOk = false;
        		switch (sdVersionNum) {
        			case 0:
        				// version 0 has no persistency type, the late type is used instead
        				sdPersistencyType=sdTypeLate;
        				// Version 0 needs exactly four values.
        				parsingOk = stream.length == 4;
        				break;
        			case 1:
        				if(stream.length == 6) {
        					parsingOk = true;
        					sdPersistencyType=unquote(stream[4]);
        					sdFilename=unquote(stream[5]);
        				}
        				break;
        			case 2:
        				if(stream.length == 7) {
        					parsingOk = true;
        					sdSynchroStamp= unquote(stream[4]);
                    		sdPersistencyType=unquote(stream[5]);
                    		sdFilename=unquote(stream[6]);
        				}
        				
        				if (stream.length >= 7) {
        					_log.debug("Length of values: {}",stream.length);
        					sdSynchroStamp= unquote(stream[4]);
                    		sdPersistencyType=unquote(stream[5]);
                    		sdFilename=unquote(stream[6]);
                    		_log.debug("PersistencyType={}; filename={}, Synchrostamp={}",sdPersistencyType , sdFilename, sdSynchroStamp);
                    		_log.debug("Master WMS={}", getWatermarkStamp());
        					parsingOk = true;
        				}
        				break;
        			default :
        				_log.debug("unsupported SD version {}", sdVersionNum );
        		}
        		
        		// The format comes from the first value with its quotes removed; text that is not
        		// an integer throws NumberFormatException.
        		int formatValue = Integer.parseInt(unquote(stream[0]));
        		_log.debug(" format = {}, role={}, LateType={}, fileName={}",formatValue ,
        				sdRole,sdTypeLate,sdFilename);
        		
        		
        		// Each recognised descriptor gets a new stream that is marked neither downloadable
        		// nor deletable; only streams assigned to a field below are kept.
        		IENODOStream oneENODOStream = ENODOFactory.CreateENODOStreamCV(cv);
        		oneENODOStream.setFormat(unquote(sdTypeLate));
				oneENODOStream.setSynchroStamp(sdSynchroStamp);
				// Only once the first authoring descriptor is stored is there a master watermark to
				// compare with. The check is redone after the loop.
				if (authoringStreamfound && sdSynchroStamp.equals(getWatermarkStamp()))
						oneENODOStream.setSynchroStatus(true);
				oneENODOStream.setFileName(sdFilename);
				oneENODOStream.setDownloadable(false);
				oneENODOStream.setDeletable(false);
        		if (formatValue==1) { // share / open authoring and linktable stream format
					// With descriptors of role A and then an empty role, both of format 1, the
					// empty-role one ends up as the master.
					if (!authoringStreamfound || sdRole.isEmpty()){
						// use DM1 file in case no role is specified
						authoringStreamfound=true;
						this.role = sdRole;
						this.typeLate = sdTypeLate;
						this.synchrostamp=sdSynchroStamp;
						this.persistencyType=sdPersistencyType;
						this.filename=sdFilename;
						this.watermarkstamp=sdWatermarkStamp;
						this.AuthoringStream = oneENODOStream;
					}
					// The role match ignores case. If several descriptors carry this role, the
					// last one becomes the linkable stream, and it is also the authoring stream
					// when it came first.
					if(sdRole.equalsIgnoreCase("CATIAV5INV6")) {

						oneENODOStream.setFormat("ExactGeometry");
						oneENODOStream.setVisibility(true);
						oneENODOStream.setStreamId("linkable");
						_log.debug("sdPersistencyType : {} and getPersistencyType : {}", sdPersistencyType, getPersistencyType());
						Linkable = oneENODOStream;
						LinkableWatermarkStamp = sdWatermarkStamp;
					}
					else {
						_log.debug("ignore authoring stream with {} role" , sdRole);
					}
				} else if (formatValue==2) {
					// 2 is for the authoring visualization stream
					oneENODOStream.setStreamId("authoringvisu");
					AuthoringVisu = oneENODOStream;
					} else {
					_log.debug("ignore SD for format {} in Rep", formatValue );
				}
                
			} else {
				_log.error("SD {} start at {}, end at {} ",streamDescriptor[i], startIndexOfVersion, endIndexOfVersion );
			}
    		// Checked after each descriptor, so processing stops at the first one whose version or
    		// value count was rejected.
    		if (!parsingOk) {
    			// no reason to analyse other stream descriptor
    			throw new Exception("Invalid Stream Descriptor format.");
    		}

        }

		 _log.debug("Linkable Watermarkstamp : {}" , LinkableWatermarkStamp);
			// These comparisons ignore case and use the final master watermark, so a stream read
			// before the master can still be marked synchronized here.
			if(Linkable != null) {
				if(Linkable.getSynchroStamp().equalsIgnoreCase(watermarkstamp))
					Linkable.setSynchroStatus(true);
			}
			
			// The visualization stream matches against either the master watermark or the linkable
			// watermark.
			if(AuthoringVisu != null) {
				if(AuthoringVisu.getSynchroStamp().equalsIgnoreCase(watermarkstamp) || (AuthoringVisu.getSynchroStamp().equalsIgnoreCase(LinkableWatermarkStamp)))
					AuthoringVisu.setSynchroStatus(true);
			}

			
		// False means no format-1 descriptor appeared: the string attributes stay empty and
		// getAuthoringStream returns null.
		return authoringStreamfound;
	}
	
	public String getTypeLate() {
		return typeLate;
	}
	
	public String getPersistencyType() {
		// empty String if no authoring stream descriptor was read
		return persistencyType;
	}
	
	public String getFileName() {
		// empty String if no authoring stream descriptor was read
		return filename;
	}
	
	public String getWatermarkStamp() {
		// empty String if no authoring stream descriptor was read
		return watermarkstamp;
	}
	
	public String getrole() {
		return role;
	}	

	private String unquote(String maybeQuotedString) {
		// strip surrounding single quotes, if any
		String result = maybeQuotedString;
		// Only one outer pair is removed: ''a'' becomes 'a', and a value quoted on one side only
		// comes back unchanged.
		if (maybeQuotedString.startsWith("'") && maybeQuotedString.endsWith("'")) {
			result = maybeQuotedString.substring(1, maybeQuotedString.length()-1);
		}
		return result;
	}
	
	@Override
	public String toString(){
		StringBuffer sw = new StringBuffer(256);
		sw.append('[').append("role:").append(role).append(',')
			.append("typeLate:").append(typeLate).append(',')
			.append("watermarkstamp:").append(watermarkstamp).append(',')	
			.append("synchrostamp:").append(synchrostamp).append(',')	
			.append("persistencyType:").append(persistencyType).append(',');
		sw.append("filename:").append(filename).append(']');
		return sw.toString();
	}

	/**
	 * Falls back to the late type when the persistency type is empty; for example, a version 1
	 * descriptor with an empty persistency value yields its late type. Version 0 already copies
	 * the late type.
	 */
	public String computeSourceFormatOfRepresentation() {
		String value = persistencyType;

		if (value.isEmpty()){
			value = typeLate;
		}
		_log.debug("computeSourceFormatOfRepresentation returns {}",value);
		return value;
	}

		

}
