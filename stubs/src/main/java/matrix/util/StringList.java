/*
 * Stand-in for the platform's StringList: a list of strings.
 */
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    public StringList() {
        super();
    }

    public StringList(int initialCapacity) {
        super(initialCapacity);
    }

    public StringList(Collection<String> values) {
        super(values);
    }

    public StringList(String[] values) {
        super(Arrays.asList(values));
    }

    public String[] toStringArray() {
        return toArray(new String[0]);
    }
}
