/*
 * Stand-in for the platform's query: type, vault and where expression over the StubDatabase.
 */
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query {

    private String type = "*";
    private String vault = "*";
    private String where = "";

    public void setBusinessObjectType(String type) {
        this.type = type;
    }

    /** Name and revision patterns are not applied: every name and revision matches. */
    public void setBusinessObjectName(String name) {
    }

    public void setBusinessObjectRevision(String revision) {
    }

    public void setVaultPattern(String vault) {
        this.vault = vault;
    }

    public void setWhereExpression(String where) {
        this.where = where;
    }

    /**
     * Ignores pageSize: all matches load at once, not page by page.
     */
    public QueryIterator getIterator(Context context, StringList selectables, short pageSize) throws MatrixException {
        return new QueryIterator(StubDatabase.get().query(type, vault, where), selectables);
    }

    /** The store keeps objects in seed order; the order-bys are not applied. */
    public QueryIterator getIterator(Context context, StringList selectables, short pageSize, StringList orderBys)
            throws MatrixException {
        return getIterator(context, selectables, pageSize);
    }
}
