/*
 * Registers DerivedFormatManagementService as the only resource of a JAX-RS application mounted at
 * /resources/v1/modeler/conversionAdmin, so the service's paths sit under that base.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement.rest.v1;

import com.lanvebex.enovia.openapi.documentation.annotation.ApiClassInfo;
import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApiClassInfo(title = "Derived Output Rules", schema = "format", version = "v1", description = "Rest Services for managing the Derived Output Rules.")
@ApplicationPath("/resources/v1/modeler/conversionAdmin")
public class DerivedFormatManagementModeler extends ModelerBase {

    public Class<?>[] getServices() {

        return new Class[]{
                DerivedFormatManagementService.class
        };
    }

}
