/*
 * A thin wrapper over ENOGetDORules. The package-private constructor creates one ENOGetDORules per
 * instance, and each public method passes its arguments straight through and returns the result,
 * letting any MatrixException propagate. Instances come from ENODOFactory.CreateIENOGetDORules.
 */
package com.lanvebex.derivedoutput.dointerfaces;

import com.lanvebex.derivedoutput.derivedoutputrules.utils.ENOGetDORules;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class IENOGetDORules {

	private ENOGetDORules _ENOGetDORules = null;

	IENOGetDORules() {
		this._ENOGetDORules = new ENOGetDORules();
	}

	public List<String> getDORulesID( Context context, String sType, String sName,String sRevision, boolean bEnInwork ) throws MatrixException {
		return _ENOGetDORules.getDORulesID(context, sType, sName, sRevision, bEnInwork);
	}

	public Map<String, Object> getDORulesCAA( Context context,String sID) throws MatrixException {
		return  _ENOGetDORules.getDORulesCAA(context,sID);
	}

	public List<Map<String, Object>> getDORulesCAA(Context context,List<String> sRepPhysicalid) throws MatrixException {
		return _ENOGetDORules.getDORulesCAA(context,sRepPhysicalid);
	}


}
