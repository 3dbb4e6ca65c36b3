/*
 * Stand-in for the platform's licence server. It always refuses: every option answers "false".
 */
package matrix.util;

import java.util.Arrays;

import matrix.db.Context;

public class LicenseUtil {

    public static String[] validateOptions(Context context, String[] options) throws MatrixException {
        String[] answers = new String[options.length];
        Arrays.fill(answers, "false");
        return answers;
    }
}
