/*
 * Stand-in for the platform's resource bundles: reads the .properties bundles on the classpath.
 */
package com.matrixone.apps.domain.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;
import matrix.util.MatrixException;

public class EnoviaResourceBundle {

    private static final ResourceBundle EMPTY = new ResourceBundle() {
        @Override
        protected Object handleGetObject(String key) {
            return null;
        }

        @Override
        public Enumeration<String> getKeys() {
            return Collections.emptyEnumeration();
        }
    };

    /** The label of the key, or the key itself where the bundle has none. */
    public static String getProperty(Context context, String baseName, Locale locale, String key) {
        ResourceBundle bundle = getBundle(context, baseName, locale.getLanguage());
        return bundle.containsKey(key) ? bundle.getString(key) : key;
    }

    /** The bundle in that language; an empty one where there is no such bundle. */
    public static ResourceBundle getBundle(Context context, String baseName, String language) {
        if (baseName == null || baseName.isBlank()) {
            return EMPTY;
        }
        try {
            return ResourceBundle.getBundle(baseName, new Locale(language));
        } catch (MissingResourceException e) {
            return EMPTY;
        }
    }

    /** The state's label: no state bundle ships with the project, so the state's own name. */
    public static String getStateI18NString(Context context, String policy, String state, String language)
            throws MatrixException {
        return state;
    }
}
