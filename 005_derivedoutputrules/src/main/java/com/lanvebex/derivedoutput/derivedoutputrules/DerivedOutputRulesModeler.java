/*
 * Registers DerivedOutputRulesService as the only service of the JAX-RS application mounted at
 * /resources/v1/derivedoutput.
 */
package com.lanvebex.derivedoutput.derivedoutputrules;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/derivedoutput")
public class DerivedOutputRulesModeler extends ModelerBase {
    
    @Override
    public Class<?>[] getServices() {
        return new Class<?>[] { DerivedOutputRulesService.class };
    }
    
}
