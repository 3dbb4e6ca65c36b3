/*
 * Stand-in for the platform's Context: who is signed in, in which locale and tenant. The real one
 * is a connection to the platform's database; this one only carries these values.
 */
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import matrix.util.MatrixException;

public class Context {

    static final String SUPER_USER = "User Agent";

    private String user;
    private final Locale locale;
    private final String tenant;
    private final String securityContext;
    private final Deque<String> pushedUsers = new ArrayDeque<>();
    private String sessionId;

    public Context(String user, Locale locale, String tenant, String securityContext) {
        this.user = user;
        this.locale = locale;
        this.tenant = tenant;
        this.securityContext = securityContext;
    }

    /** A named frame context works on the same session, so the context itself serves. */
    public Context getFrameContext(String name) throws MatrixException {
        return this;
    }

    public Locale getLocale() {
        return locale;
    }

    /** null, "" or "OnPremise" for an on-premise installation. */
    public String getTenant() {
        return tenant;
    }

    public String getUser() {
        return user;
    }

    public String getSecurityContext() {
        return securityContext;
    }

    /** The platform session of the HTTP session this context was signed in by. */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    String getSessionId() {
        return sessionId;
    }

    public Session getSession() {
        return new Session(this);
    }

    /** Switches to the super-user; popUser switches back. */
    public void pushUser() {
        pushedUsers.push(user);
        user = SUPER_USER;
    }

    public void popUser() throws MatrixException {
        if (pushedUsers.isEmpty()) {
            throw new MatrixException("No context to pop");
        }
        user = pushedUsers.pop();
    }
}
