package com.lanvebex.derivedoutput.docommonservices;

import com.matrixone.apps.domain.util.MqlUtil;

import java.util.Arrays;
import java.util.HashSet;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * checks that the role of the current security context is allowed for a command
 * associated valid roles have to be set in Export(Import) Command Setting > user access
 */
public class ENODOSecurityContextFilter {
	private static final Logger _log = LoggerFactory.getLogger(ENODOSecurityContextFilter.class);

	/**
	 * True when the role in the session's security context is among the command's users. For
	 * vplm::EXPORT only, it is also true when the AO_IntegrationExchange option validates to
	 * "true".
	 */
	public boolean filterSC(Context ctx, String command) throws MatrixException {
		_log.debug("Enter filterSC with {} command", command);
		boolean bRole_Allowed = false;

		String securityContext = ctx.getSession().getRole();

		// Get valid roles from export command
		StringList roleCollection = getVplmCommandRoles(ctx, command);
		_log.debug("valid Roles size : {}", roleCollection.size());

		String role = extractRoleFromSecCtx(securityContext);
		_log.debug("Extracted role from Export Setting: {}", role);

		// Validate the role. No role, as for a security context not in the form
		// Role.Organization.Project, is never valid.
		if (!role.isEmpty() && roleCollection.contains(role)) {
			_log.debug("Filter SC: role {} is valid", role);
			bRole_Allowed = true;
		} else {
			_log.debug("Filter SC: role {} is not valid", role);
		}

		if (!bRole_Allowed && "vplm::EXPORT".equalsIgnoreCase(command)) {
			// try to filter on add on exchangeService user license
			HashSet<String> res = null;
			String[] licenseValueArray = LicenseUtil.validateOptions(ctx, new String[] { "AO_IntegrationExchange" });
			_log.debug("result for option : {}", Arrays.toString(licenseValueArray));

			// One "true" entry is enough; the break stops a later entry from resetting it.
			for (String licenseValue : licenseValueArray) {
				bRole_Allowed = "true".equalsIgnoreCase(licenseValue);
				if (bRole_Allowed) {
					break;
				}
			}
		}

		if (!bRole_Allowed) {
			_log.warn("Current user {} don't have sufficient authorization", ctx.getUser());
		}
		return bRole_Allowed;
	}

	// returns the users of the command, '|' separated by the dump selector
	private static StringList getVplmCommandRoles(Context iContext, String iVPLMCommand) throws MatrixException {
		String mqlCmd = "print command " + iVPLMCommand + " select user dump |";
		String roleCollection = MqlUtil.mqlCommand(iContext, true, mqlCmd, true);
		_log.debug("print command {} select user : {} ", iVPLMCommand, roleCollection);
		// The pipe is escaped because split takes a regular expression.
		return new StringList(roleCollection.split("\\|"));
	} // end of getVplmCommandRoles

	/**
	 * Example: "ctx::Designer.Org.Proj" gives "Designer"; "Designer.Org" gives "" because it does
	 * not have exactly three parts.
	 */
	private static String extractRoleFromSecCtx(String iSecurityContext) {
		String rSCRole = "";
		if (null != iSecurityContext && !iSecurityContext.isEmpty()) {

			if (iSecurityContext.startsWith("ctx::")) iSecurityContext = iSecurityContext.substring("ctx::".length());
			String[] splitSC = iSecurityContext.split("[\\.]");
			if (splitSC.length == 3) {
				rSCRole = splitSC[0];
			}
		}
		return rSCRole;
	} // end of extractRoleFromSecCtx
}
