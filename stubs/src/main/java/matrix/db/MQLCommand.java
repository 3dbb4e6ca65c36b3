/*
 * Stand-in for the platform's MQL command: runs the command on the in-memory StubDatabase.
 */
package matrix.db;

import matrix.util.MatrixException;

public class MQLCommand {

    private String result = "";

    public static String exec(Context context, String command, String[] args) throws MatrixException {
        return StubDatabase.get().mql(command, args);
    }

    /**
     * Always true; a failing command throws here rather than returning false as the platform does.
     */
    public boolean executeCommand(Context context, String command, String[] args) throws MatrixException {
        result = exec(context, command, args);
        return true;
    }

    public String getResult() {
        return result;
    }
}
