/*
 * Stand-in for the platform's DomainConstants; the project names none of its constants.
 */
package com.matrixone.apps.domain;

public interface DomainConstants {
}
