package com.lanvebex.derivedoutput.dointerfaces;

import com.lanvebex.derivedoutput.RepDOinCV.RepDerivedOutput;

import java.util.List;

import matrix.db.Context;

/**
 * Accessors over representations addressed by physical id.
 */
public interface IENODORepAccess {

	/**
	 * @param context  MCS context
	 * @param lRepPhysicalIds  physical ids of the representations
	 * @param post_processing  post processing flag
	 */
	public RepDerivedOutput ComputeForRepresentations(Context context, List<String> lRepPhysicalIds,boolean post_processing);

	
	/**
	 * Return true if the given physical Id is a compatible authoring visu representation
	 * @param physicalId  physical id of the representation
	 * @return true if compatible
	 */
	public boolean IsAuthoringVisuSync(String physicalId);

	/**
	 * Return true if the given physical Id can be linked to ENO_Rep representation
	 * @param physicalId  physical id of the representation
	 * @return True if VPM representation can be declared as a 'pointedRepresentation' in the DerivedOutput input of a Job
	 */
	public boolean IsLinkableSync(String physicalId);

	
}
