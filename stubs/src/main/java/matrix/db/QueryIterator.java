/*
 * Stand-in for the platform's query iterator: the rows of a query, one at a time.
 */
package matrix.db;

import java.util.Iterator;
import java.util.List;

import matrix.util.StringList;

public class QueryIterator implements AutoCloseable {

    private final Iterator<StubDatabase.Item> found;
    private final StringList selectables;

    QueryIterator(List<StubDatabase.Item> found, StringList selectables) {
        this.found = found.iterator();
        this.selectables = selectables;
    }

    public boolean hasNext() {
        return found.hasNext();
    }

    public BusinessObjectWithSelect next() {
        StubDatabase.Item bus = found.next();
        return BusinessObject.row(StubDatabase.get(), bus, selectables, bus.get("physicalid"));
    }

    @Override
    public void close() {
    }
}
