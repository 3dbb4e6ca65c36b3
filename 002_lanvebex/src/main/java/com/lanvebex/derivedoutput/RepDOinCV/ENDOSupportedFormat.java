/*
 * Lists the seven derived-output format names, three of them STEP variants, as a fresh list.
 */
package com.lanvebex.derivedoutput.RepDOinCV;

import java.util.ArrayList;
import java.util.List;

public class ENDOSupportedFormat {
	public static List<String> GetSupportedFormats()
	{
		// Built anew on each call, so a caller can change its copy without affecting later calls.
		List<String> supportedFormat = new ArrayList(16);
		supportedFormat.add("ExactGeometry");
		supportedFormat.add("ACIS");
		supportedFormat.add("STEP");
		supportedFormat.add("STEP_AP203");
		supportedFormat.add("STEP_AP214");
		supportedFormat.add("STEP_AP242");
		supportedFormat.add("PDF");
		return supportedFormat;
	}

}
