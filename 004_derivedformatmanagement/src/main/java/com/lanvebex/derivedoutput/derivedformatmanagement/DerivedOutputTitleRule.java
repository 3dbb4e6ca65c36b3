package com.lanvebex.derivedoutput.derivedformatmanagement;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * DerivedOutputTitleRule is the bean representing a rule used to build the title of a derived output,
 * as it is read and sent by the Derived Output Title Rules REST service.
 *
 */
public class DerivedOutputTitleRule implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** name of the rule: the ID of its XP parameter. */
    private String name;

    /** Type of object (Part, Drawing, Product ...) */
    private String type;

    /** Attributes used to build the title. */
    private List<String> attributes;

    /** Separator put between the attribute values. */
    private String separator;

    /** is rule deployed or not. */
    private boolean deployed;

    /** action plan: deployed / notdeployed when read, created / updated / deleted when sent */
    private String action;

    /**
     * Default Constructor.
     */
    public DerivedOutputTitleRule() {
        // NOOP
    }

    /**
     * Builds the rule from its XP parameter.
     *
     * @param rule
     *            the rule arguments
     */
    public DerivedOutputTitleRule(DerivedOutputTitleRuleArguments rule) {
        this.name = rule.getID();
        this.type = rule.getType();
        // The limit -1 keeps trailing empty entries: "a,b," gives [a, b, ""], and an empty string
        // gives one empty entry, not an empty list. Arrays.asList gives a fixed-size list, so add
        // and remove on it throw UnsupportedOperationException.
        this.attributes = Arrays.asList(rule.getAttributes().split(",", -1));
        this.separator = rule.getSeparator();
        this.deployed = rule.isDeployed();
        // The action is set only here; a later setDeployed leaves it unchanged, so a caller
        // changing one must set the other.
        this.action = this.deployed ? "deployed" : "notdeployed"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<String> attributes) {
        this.attributes = attributes;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public boolean isDeployed() {
        return deployed;
    }

    public void setDeployed(boolean deployed) {
        this.deployed = deployed;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "DerivedOutputTitleRule [name=" + name + ", type=" + type + ", attributes=" + attributes
                + ", separator=" + separator + ", deployed=" + deployed + ", action=" + action + "]";
    }
}
