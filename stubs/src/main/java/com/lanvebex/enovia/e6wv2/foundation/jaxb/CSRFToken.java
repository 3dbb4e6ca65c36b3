/*
 * Stand-in for the platform foundation's CSRF token bean.
 */
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.io.Serializable;

public class CSRFToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public CSRFToken(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
