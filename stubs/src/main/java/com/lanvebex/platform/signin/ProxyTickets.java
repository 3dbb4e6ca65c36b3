/*
 * Stand-in for the platform's CAS server issuing proxy tickets: a ticket names the service it is
 * for, and isValid tells whether this stand-in issued it for that service.
 */
package com.lanvebex.platform.signin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jasig.cas.client.proxy.ProxyRetriever;

public class ProxyTickets implements ProxyRetriever {

    private static final long serialVersionUID = 1L;
    private static final AtomicLong COUNT = new AtomicLong();
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();

    @Override
    public String getProxyTicketIdFor(String proxyGrantingTicket, String targetService) {
        String ticket = "PT-" + COUNT.incrementAndGet();
        ISSUED.put(ticket, targetService);
        return ticket;
    }

    /** Whether the ticket was issued for a service URL that the request URL starts with; once. */
    public static boolean isValid(String ticket, String requestUrl) {
        String service = ticket == null ? null : ISSUED.remove(ticket);
        return service != null && service.startsWith(requestUrl);
    }
}
