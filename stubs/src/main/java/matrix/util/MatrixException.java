/*
 * Stand-in for the platform's MatrixException (the platform is not part of this project).
 */
package matrix.util;

public class MatrixException extends Exception {

    private static final long serialVersionUID = 1L;

    public MatrixException(String message) {
        super(message);
    }

    public MatrixException(Throwable cause) {
        super(cause);
    }
}
