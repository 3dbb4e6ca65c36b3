/*
 * Parses a naming rule string of the form type|attributes|separator, splitting the middle part on
 * commas into the attribute list, and exposes the three parts through getters.
 */
package com.lanvebex.derivedoutput.derivedoutputrules.utils;

import com.matrixone.apps.domain.util.FrameworkUtil;

import java.util.Arrays;
import java.util.List;

import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DerivedOutputNamingRule {
	/**
	 * Logger
	 */
	static final private Logger _log = LoggerFactory.getLogger(DerivedOutputNamingRule.class);

	/** serialVersionUID*/
	private static final long serialVersionUID = 1L;

	/** Type */
	private String type;

	/** Attributes */
	private List<String> attributes;

	/** Separator */
	private String separator;

	/**
	 * Build a naming rule from a String (type|attributes|separator)
	 *
	 * @param namingRuleStr
	 */
	public DerivedOutputNamingRule(String namingRuleStr) {

		StringList namingRuleList = FrameworkUtil.split(namingRuleStr,"|");
		int length = namingRuleList.size();

		// A wrong part count is only logged; parsing still reads the first three positions.
		if (length != 3) {

			_log.warn("DerivedOutputRule with incorrect - {} args :: {}", length, namingRuleStr);
		}

		type = namingRuleList.get(0);
		
		// The -1 limit keeps trailing empty entries, so "a,b," gives [a, b, ""] and an empty
		// middle part gives [""]; Arrays.asList returns a fixed-size list, so callers cannot add
		// or remove attributes.
		attributes = Arrays.asList(namingRuleList.get(1).split(",", -1));
		separator = namingRuleList.get(2);
	}

	public String getType() {
		return type;
	}

	public List<String> getAttributes() {
		return attributes;
	}

	public String getSeparator() {
		return separator;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(516);
		builder.append("DerivedOutputNaming Rule [type=").append(getType()).append(", attributes=").append(getAttributes()).append(", separator=").append(getSeparator()).append("]");
		return builder.toString();
	}

}
