package com.lanvebex.derivedoutput.RepDOinDB;

import com.lanvebex.derivedoutput.RepDOinCV.RepDerivedOutput;
import com.lanvebex.derivedoutput.dointerfaces.IENODORepAccess;
import com.lanvebex.derivedoutput.dointerfaces.IENODOStream;
import com.matrixone.apps.domain.DomainConstants;

import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the stream descriptors and derived output manifests of representations
 * from the database and exposes their synchronization status.
 */
public class ENODOM1Access implements IENODORepAccess {

	/**
	 * Logger
	 */
    private static final Logger _log = LoggerFactory.getLogger(ENODOM1Access.class);
    
	/**
	 * Unique object where we store the output relations and attributes related to DO
	 */
    private RepDerivedOutput	_repAndDoHandler = new RepDerivedOutput();
    
	/**
	 * Selectable for the stream descriptors attribute of a representation
	 */
    final static String SELECT_SD="attribute[StreamDescriptors]";

    @Override
    public RepDerivedOutput	ComputeForRepresentations(Context context, 
    								   List<String> physicalIds,
    								   boolean withDOs)
	{
		// Replaces the stored handler on every call, so the sync queries below only see the
		// physical IDs passed to the latest call.
		_repAndDoHandler =  computeDOAttributes(context, physicalIds, withDOs);
		
		return _repAndDoHandler;
	}
    
    @Override
    public boolean	IsAuthoringVisuSync(String physicalId)
    {
        // Returns false both when the stream is out of sync and when no authoring stream was
        // registered for this ID, for example a non-representation or an empty descriptor
        // attribute.
        IENODOStream stream = _repAndDoHandler.getAuthoringVisu(physicalId);
        if ( stream != null )
            return stream.getSynchroStatus();
        else
            return false;

    } 
    
    @Override
    public boolean	IsLinkableSync(String physicalId)
    {
        // As above, a missing linkable stream reads as not synchronized.
        IENODOStream stream = _repAndDoHandler.getLinkable(physicalId);
        if ( stream != null )
            return stream.getSynchroStatus();
        else
            return false;
        
    } 
    
    //**************************************************************************

    /**
     * Called to fill an output structure with the authoring streams and derived outputs of the input representations.
     *
     * @param context
     * 	the matrix context
     * @param physicalIds
     *  objects physical IDs.
     * @param withDOs
     *  boolean indicates if the plugin must direclty compute DO stuff in the same item
     *
     * @return RepDerivedOutput holding the retrieved authoring streams and derived outputs
     */
   private static final RepDerivedOutput computeDOAttributes(final Context context, List<String> physicalIds, boolean withDOs) {
		// number of "From object" IDs
	   final int count = physicalIds.size();
        
	   _log.debug("enter ComputeDOAttributes with PhysicalIds {} withDOs {}", physicalIds, withDOs);

		RepDerivedOutput repAndDoHandler = new RepDerivedOutput(count);
        try  {
			// The initial capacity is only a hint; addAll grows the list to hold every input ID.
			StringList physicalIdList = new StringList(1);
			physicalIdList.addAll(physicalIds);

			// create a selectables list
			StringList selectables = new StringList(16);
			
			selectables.add("physicalid");
			selectables.add("exists");
			selectables.add("type");
			selectables.add(DomainConstants.SELECT_ATTRIBUTE_VNAME);
			selectables.add("type.kindof[PLMCoreRepReference]");
			selectables.add(SELECT_SD);
			
			// The relationship selectables are fetched only when derived outputs are requested,
			// and they are read further down only under the same flag.
			if (withDOs) {
				selectables.add("relationship[DerivedOutputRelationship]");
				selectables.add("relationship[DerivedOutputRelationship].to.attribute[DerivedOutputEntity.DerivedOutputStreamManifest]");
			}

			// retrieve the selectables for all input objects
			BusinessObjectWithSelectList BosList = BusinessObject.getSelectBusinessObjectData(context, physicalIdList, selectables, false);
			int iSize = BosList.size();

			for (int i=0; i<iSize; i++) {
				BusinessObjectWithSelect curBoSelect = BosList.getElement(i);

				String strExists = curBoSelect.getSelectData("exists");
				_log.debug("Select Exists = {}", strExists);
			
				// Objects that do not exist are skipped and get no entry, so callers must not
				// expect one result per input ID.
				if(Boolean.parseBoolean(strExists) == false) {
					_log.error("Object doesn't exists in database");
					continue;
				}

				// Unique Id of Rep
				String physicalId = curBoSelect.getSelectData("physicalid");
				
				// Type Of Rep
				String strRepType = curBoSelect.getSelectData("type");
				
				// Behavior Of Rep (we dont use that)
				String strRepBehavior = "";
				
				//Name of rep
				String strRepName = curBoSelect.getSelectData(DomainConstants.SELECT_ATTRIBUTE_VNAME);
	
				String inputIsRep = curBoSelect.getSelectData("type.kindof[PLMCoreRepReference]");
				_log.debug("{} inputIsRep: {}", physicalId, inputIsRep);

				// Only representation types register streams; other inputs are logged and dropped.
				// The comparison ignores case because the database returns the boolean selectable
				// as text.
				if(inputIsRep.equalsIgnoreCase("TRUE")) { // register the authoring streams of the representation
					String strDescriptors = curBoSelect.getSelectData(SELECT_SD);
					_log.debug("strDescriptors: {}", strDescriptors);

					// An empty descriptor attribute registers no authoring stream, which later
					// makes the sync checks return false.
					if ( strDescriptors != null && !strDescriptors.isEmpty() )
						repAndDoHandler.addRepAuthoringSteam(physicalId, strDescriptors, strRepType, strRepBehavior, strRepName);
					
					if (withDOs) {
						String inputhasDO = curBoSelect.getSelectData("relationship[DerivedOutputRelationship]"); // Get if rep has a DO
						_log.debug("inputHasDO: {}", inputhasDO);
						
						// The relationship selectable only tells whether a derived output
						// relationship exists; the manifest is read only when it does.
						if(inputhasDO.equalsIgnoreCase("TRUE")) { // Rep has DO
							String strDOManifest = curBoSelect.getSelectData("relationship[DerivedOutputRelationship].to.attribute[DerivedOutputEntity.DerivedOutputStreamManifest]");
							_log.debug("strDOManifest: {}", strDOManifest);

							// An empty manifest registers no derived output even though the
							// relationship exists.
							if ( strDOManifest != null && !strDOManifest.isEmpty() )
								repAndDoHandler.addNewDO2(physicalId, strDOManifest);
						} else { // rep doesn't have DO
							_log.debug("Input don't have DO {} {} ", strRepType, physicalId);
						}
					}
				} else {
					_log.debug("Input is not Representation {} {} ", strRepType, physicalId);
					continue;
				}
			}
	 	} catch (Exception ex) {
		 	_log.error("Exception in ComputeDOAttributes ",ex);
	 	} 

      // Always returns a handler, even when the query throws; entries added before the exception
      // are kept, so the result may be partial rather than empty.
      return repAndDoHandler;
	}
    
}
