/*
 * Stand-in for the platform's business object access: selects values of objects of the
 * StubDatabase, one row per physical id, in the order given.
 */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {

    /**
     * preserveOrder is ignored here; rows always follow the order of physicalIds, whatever the
     * flag.
     */
    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, StringList physicalIds,
            StringList selectables, boolean preserveOrder) throws MatrixException {
        StubDatabase db = StubDatabase.get();
        BusinessObjectWithSelectList rows = new BusinessObjectWithSelectList();
        for (String physicalId : physicalIds) {
            StubDatabase.Item bus = db.object(physicalId);
            rows.add(row(db, bus, selectables, physicalId));
        }
        return rows;
    }

    static BusinessObjectWithSelect row(StubDatabase db, StubDatabase.Item bus, List<String> selectables, String physicalId) {
        Map<String, List<String>> values = new LinkedHashMap<>();
        for (String selectable : selectables) {
            if (bus != null) {
                values.put(selectable, db.select(bus, selectable));
            } else if ("exists".equals(selectable)) {
                values.put(selectable, List.of("FALSE"));
            } else if ("physicalid".equals(selectable)) {
                values.put(selectable, List.of(physicalId));
            }
        }
        return new BusinessObjectWithSelect(values);
    }
}
