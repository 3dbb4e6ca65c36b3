/*
 * Stand-in for the platform's registry entry of one service: its base URL.
 */
package com.lanvebex.registry.client;

public class ServiceDTO {

    private final String url;

    ServiceDTO(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
