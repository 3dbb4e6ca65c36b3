/*
 * Stand-in for the platform's session of a Context: the signed-in user's language, role and session id.
 */
package matrix.db;

public class Session {

    private final Context context;

    Session(Context context) {
        this.context = context;
    }

    public String getLanguage() {
        return context.getLocale().getLanguage();
    }

    /** "ctx::" and the security context, Role.Organization.Project. */
    public String getRole() {
        return "ctx::" + context.getSecurityContext();
    }

    public String getSessionId() {
        return context.getSessionId();
    }
}
