/*
 * Stand-in for the platform's business object with selected values: the values of each
 * selectable, computed by the StubDatabase.
 */
package matrix.db;

import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect {

    private final Map<String, List<String>> values;

    BusinessObjectWithSelect(Map<String, List<String>> values) {
        this.values = values;
    }

    /** The first value, or null where there is none. */
    public String getSelectData(String selectable) {
        List<String> list = values.get(selectable);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Every value, or null where there is none. */
    public StringList getSelectDataList(String selectable) {
        List<String> list = values.get(selectable);
        return list == null || list.isEmpty() ? null : new StringList(list);
    }
}
