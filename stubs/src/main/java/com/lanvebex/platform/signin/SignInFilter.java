/*
 * Stand-in for the platform's sign-in filter (sign-in is not rebuilt): it leaves in each HTTP
 * session what the real one leaves there, a CAS assertion under "_const_cas_assertion_", for the
 * request's remote user (else the setting DEFAULT_USER that RestService reads), whose proxy tickets
 * come from ProxyTickets.
 */
package com.lanvebex.platform.signin;

import com.lanvebex.platform.restServices.RestService;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.jasig.cas.client.authentication.AttributePrincipalImpl;
import org.jasig.cas.client.validation.AssertionImpl;

@WebFilter("/resources/*")
public class SignInFilter implements Filter {

    static final String CAS_ASSERTION = "_const_cas_assertion_";

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest http = (HttpServletRequest) request;
        HttpSession session = http.getSession(true);
        if (session.getAttribute(CAS_ASSERTION) == null) {
            String user = http.getRemoteUser() != null ? http.getRemoteUser() : RestService.setting("DEFAULT_USER", "admin_platform");
            String grantingTicket = "PGT-" + UUID.randomUUID();
            session.setAttribute(CAS_ASSERTION, new AssertionImpl(
                    new AttributePrincipalImpl(user, Map.of(), grantingTicket, new ProxyTickets())));
        }
        chain.doFilter(request, response);
    }
}
