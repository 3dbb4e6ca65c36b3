/*
 * Stand-in for the platform's conversion administration service (not part of this project): a
 * small replacement served on this machine, beside the web application, that receives and keeps
 * the conversion rules and conversion jobs it is sent.
 */
package com.lanvebex.platform.conversionadministration;

import jakarta.ws.rs.ApplicationPath;
import jakarta.ws.rs.core.Application;

import java.util.Set;

@ApplicationPath("/conversionadministration")
public class ConversionAdministration extends Application {

    @Override
    public Set<Class<?>> getClasses() {
        return Set.of(ConversionAdministrationService.class);
    }
}
