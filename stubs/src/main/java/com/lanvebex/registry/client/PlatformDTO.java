/*
 * Stand-in for the platform's registry entry of one platform (tenant) and its services.
 */
package com.lanvebex.registry.client;

import java.util.List;

public class PlatformDTO {

    private final List<ServiceDTO> services;

    PlatformDTO(List<ServiceDTO> services) {
        this.services = services;
    }

    public List<ServiceDTO> getServices() {
        return services;
    }
}
