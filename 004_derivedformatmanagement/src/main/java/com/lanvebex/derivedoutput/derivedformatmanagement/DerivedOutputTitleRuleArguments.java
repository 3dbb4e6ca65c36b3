package com.lanvebex.derivedoutput.derivedformatmanagement;

import com.matrixone.vplm.ParameterizationInfrastructure.IXPParameter;
import com.matrixone.vplm.ParameterizationInfrastructure.XPParameterBase;

import java.io.Serializable;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DerivedOutputTitleRuleArguments is the bean representing a rule used to build the title of a derived output
 *
 */
public class DerivedOutputTitleRuleArguments extends XPParameterBase implements Serializable {

    private static final Logger _log = LoggerFactory.getLogger(DerivedOutputTitleRuleArguments.class);

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**  Type of object (Part, Drawing, Product ...)   **/
    private String type;

    /** Attributes to use to build the Title for the object:
     * Examples:  "xTitle: originator: owner  : current" "get attributes"
     * "previous.from[RelPort].to.revision  attribute[attr_Size]  previous.from[relName].to.revision"
     */
    private String attributes;

    /** When using multiple attributes:
     * separator to be used to build title.
     * example:  " " or "#", ...
     * */
    private String separator;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttributes() {
        return attributes;
    }

    public void setAttributes(String attributes) {
        this.attributes = attributes;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    /**
     * Instantiates new derived output title rule arguments.
     */
    public DerivedOutputTitleRuleArguments() {
        super();
    }

    /**
     * Instantiates new derived output title rule arguments from a rule.
     */
    public DerivedOutputTitleRuleArguments(DerivedOutputTitleRule rule) {
        super();

        this.type = rule.getType();
        // The rule's attribute values are joined with "," into a single string, so an attribute
        // containing a comma can't be told apart from two attributes.
        this.attributes = String.join(",", rule.getAttributes());
        this.separator = rule.getSeparator();
    }

    @Override
    public String[] getArgumentsLabels() {
        return new String[] { "type", "attributes", "separator" };
    }

    @Override
    public String[] getArguments() {
        return new String[] { this.type, this.attributes, this.separator };
    }

    @Override
    public int setArguments(String[] iArgs) {
        // The full argument array is logged at debug level before validation.
        _log.debug("iArgs : {}", Arrays.toString(iArgs));
        // Exactly three values in type, attributes, separator order are required. Any other count
        // returns 1 and changes nothing.
        if (iArgs.length != 3) {
            return 1;
        }
        this.type = iArgs[0];
        this.attributes = iArgs[1];
        this.separator = iArgs[2];
        return 0;
    }

    /** Two title rules conflict when type, attributes and separator are all equal */
    @Override
    public boolean isConflictual(IXPParameter parameter) {
        // All three fields of the other rule are dereferenced, so a null type, attributes or
        // separator there throws NullPointerException.
        if (parameter instanceof DerivedOutputTitleRuleArguments selectedRule) {
            return selectedRule.type.equals(this.type)
                    && selectedRule.attributes.equals(this.attributes)
                    && selectedRule.separator.equals(this.separator);
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints type|attributes|separator in the same order as getArguments.
        StringBuilder builder = new StringBuilder(256);
        builder.append(this.type);
        builder.append('|');
        builder.append(this.attributes);
        builder.append('|');
        builder.append(this.separator);
        return builder.toString();
    }

}
