/*
 * Stand-in for the platform's DomainConstants; the one constant the project names.
 */
package com.matrixone.apps.domain;

public interface DomainConstants {

    String SELECT_ATTRIBUTE_VNAME = "attribute[PLMEntity.V_Name]";
}
