/*
 * Stand-in for the platform's session of a Context: the signed-in user's language.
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
}
