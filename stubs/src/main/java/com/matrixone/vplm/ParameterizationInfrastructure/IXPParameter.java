/*
 * Stand-in for the parameterization platform's parameter interface.
 */
package com.matrixone.vplm.ParameterizationInfrastructure;

public interface IXPParameter {

    String getID();

    boolean isDeployed();

    String[] getArguments();

    String[] getArgumentsLabels();

    /** 0 when the arguments were taken. */
    int setArguments(String[] arguments);

    boolean isConflictual(IXPParameter parameter);
}
