package com.lanvebex.derivedoutput.derivedformatmanagement;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.CSRFToken;

import jakarta.ws.rs.core.Response;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * This bean is used for serializing information (securitycontext, CSRF token, success / failure of the operation, status code and potential
 * messages ) from the DerivedOutputTitle response.
 *
 */
@XmlRootElement(name = "derivedoutputtitle")
public class DerivedOutputTitleResponse implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The message. */
    private String error;

    /** The success status. */
    private boolean success;

    /** The statusCode . */
    private Response.Status statusCode;

    /** The csrf. */
    private CSRFToken csrf;

    /** The securitycontext. */
    private String securitycontext;

    /** The dotitlerules. */
    private List<Map<String, Object>> dotitlerules;

    /**
     * Instantiates a new derived output title response.
     *
     * @param iResult
     *            the rule result
     */
    public DerivedOutputTitleResponse(boolean iResult, Response.Status iStatus, CSRFToken iCsrf, List iDOTitleRulesArray) throws MatrixException {
        // The error and securitycontext fields are never set by this constructor, so they stay
        // null unless something else assigns them.
        this.success = iResult;
        this.statusCode = iStatus;
        this.csrf = iCsrf;
        // The list is stored as given, not copied. The raw List parameter is assigned to a typed
        // field without checks.
        this.dotitlerules = iDOTitleRulesArray;

    }

    /**
     * Gets the statusCode.
     *
     * @return the statusCode
     */
    public Response.Status getStatusCode() {
        return this.statusCode;
    }

    /**
     * Gets the error.
     *
     * @return the error
     */
    public String getError() {
        return this.error;
    }

    /**
     * Checks if is success.
     *
     * @return true, if is success
     */
    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Gets the securitycontext.
     *
     * @return the securitycontext
     */
    public String getSecuritycontext() {
        return this.securitycontext;
    }

    /**
     * Gets the dotitlerules.
     *
     * @return the array of rules
     */
    public List getDotitlerules() {
        return this.dotitlerules;
    }


    @Override
    public String toString() {
        // This includes the CSRF token's string form, so logging this response writes the token
        // too.
        return "DerivedOutputTitle [error=" + this.error + ", success=" + this.success + ", statusCode=" + this.statusCode
                + ", csrf=" + this.csrf + ", securitycontext=" + this.securitycontext + ", dotitlerules=" + this.dotitlerules + "]";
    }

}
