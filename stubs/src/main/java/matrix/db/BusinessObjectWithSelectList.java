/*
 * Stand-in for the platform's list of business objects with selected values.
 */
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

    private static final long serialVersionUID = 1L;

    public BusinessObjectWithSelect getElement(int index) {
        return get(index);
    }
}
