/*
 * Stand-in for the parameterization platform's parameter base: the ID the store gives a
 * parameter, and whether it is deployed.
 */
package com.matrixone.vplm.ParameterizationInfrastructure;

public abstract class XPParameterBase implements IXPParameter {

    private String id;
    private boolean deployed;

    public XPParameterBase() {
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public boolean isDeployed() {
        return deployed;
    }

    void setID(String id) {
        this.id = id;
    }

    void setDeployed(boolean deployed) {
        this.deployed = deployed;
    }
}
