/*
 * Stand-in for the platform's REST service base and its sign-in. The platform's sign-in is not
 * rebuilt: the user is the request's remote user (else the setting DEFAULT_USER, else
 * "admin_platform"), the security context the "SecurityContext" header (else the setting
 * DEFAULT_SECURITY_CONTEXT), the tenant the setting TENANT (unset: on premise).
 */
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;

public class RestService {

    public Context getAuthenticatedContext(HttpServletRequest request, boolean frameContext) {
        String user = request.getRemoteUser() != null ? request.getRemoteUser() : setting("DEFAULT_USER", "admin_platform");
        String securityContext = request.getHeader("SecurityContext") != null ? request.getHeader("SecurityContext")
                : setting("DEFAULT_SECURITY_CONTEXT", "VPLMAdmin.Company Name.Default");
        Context context = new Context(user, request.getLocale(), setting("TENANT", null), securityContext);
        context.setSessionId(request.getSession(true).getId());
        return context;
    }

    public static String setting(String name, String otherwise) {
        String value = System.getProperty(name, System.getenv(name));
        return value != null ? value : otherwise;
    }
}
