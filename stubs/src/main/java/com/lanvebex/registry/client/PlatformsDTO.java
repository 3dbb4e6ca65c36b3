/*
 * Stand-in for the platform's registry answer: the platforms offering a service.
 */
package com.lanvebex.registry.client;

import java.util.List;

public class PlatformsDTO {

    private final List<PlatformDTO> platforms;

    PlatformsDTO(List<PlatformDTO> platforms) {
        this.platforms = platforms;
    }

    public List<PlatformDTO> getPlatforms() {
        return platforms;
    }
}
