/*
 * Stand-in for the platform's server environment: a value is read from the system property of
 * that name, else from the process environment.
 */
package matrix.db;

import matrix.util.MatrixException;

public class Environment {

    public static String getValue(Context context, String name) throws MatrixException {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }
}
