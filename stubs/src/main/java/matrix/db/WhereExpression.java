/*
 * Part of the stand-in database: evaluates a where expression on one business object. It knows
 * what the project writes: "&&", "||", parentheses, and comparisons "selectable OP value" with OP
 * one of == != <= >= < > and "matchlist 'v1,v2' 'separator'"; values may be quoted with '.
 */
package matrix.db;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

final class WhereExpression {

    private final StubDatabase db;
    private final StubDatabase.Item bus;
    private final String text;
    private int at;

    WhereExpression(StubDatabase db, StubDatabase.Item bus, String text) {
        this.db = db;
        this.bus = bus;
        this.text = text;
    }

    boolean matches() throws MatrixException {
        boolean result = or();
        skipSpaces();
        if (at < text.length()) {
            throw new MatrixException("Where clause not understood at " + at + ": " + text);
        }
        return result;
    }

    private boolean or() throws MatrixException {
        boolean result = and();
        while (take("||")) {
            result |= and();
        }
        return result;
    }

    private boolean and() throws MatrixException {
        boolean result = term();
        while (take("&&")) {
            result &= term();
        }
        return result;
    }

    private boolean term() throws MatrixException {
        if (take("(")) {
            boolean result = or();
            if (!take(")")) {
                throw new MatrixException("Missing ) in where clause: " + text);
            }
            return result;
        }
        skipSpaces();
        int start = at;
        while (at < text.length() && " =!<>()".indexOf(text.charAt(at)) < 0) {
            if (text.charAt(at) == '[') {
                at = text.indexOf(']', at);
            }
            at++;
        }
        List<String> values = db.select(bus, text.substring(start, at));
        String actual = values.isEmpty() ? "" : values.get(0);
        if (take("matchlist")) {
            String list = value();
            String separator = value();
            return Arrays.asList(list.split(Pattern.quote(separator))).contains(actual);
        }
        for (String op : new String[] { "==", "!=", "<=", ">=", "<", ">" }) {
            if (take(op)) {
                return compare(actual, op, value());
            }
        }
        throw new MatrixException("No comparison at " + at + " in where clause: " + text);
    }

    private static boolean compare(String actual, String op, String expected) {
        int order;
        try {
            order = Double.compare(Double.parseDouble(actual), Double.parseDouble(expected));
        } catch (NumberFormatException e) {
            order = actual.compareTo(expected);
        }
        switch (op) {
            case "==": return order == 0;
            case "!=": return order != 0;
            case "<=": return order <= 0;
            case ">=": return order >= 0;
            case "<": return order < 0;
            default: return order > 0;
        }
    }

    private String value() {
        skipSpaces();
        int start = at;
        if (at < text.length() && text.charAt(at) == '\'') {
            at = text.indexOf('\'', at + 1) + 1;
            return text.substring(start + 1, at - 1);
        }
        while (at < text.length() && " ()".indexOf(text.charAt(at)) < 0) {
            at++;
        }
        return text.substring(start, at);
    }

    private boolean take(String token) {
        skipSpaces();
        if (text.startsWith(token, at)) {
            at += token.length();
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (at < text.length() && text.charAt(at) == ' ') {
            at++;
        }
    }
}
