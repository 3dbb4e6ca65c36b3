/*
 * Carries the result of a derived format management request as a serializable bean whose XML root
 * element is derivedformatmanagement. Only the two argument-taking constructors set values, and
 * there are no setters. The first builds a data response with localisation data and computes the
 * security context string from the user's context. The second carries data with a trigger toggle
 * flag and leaves securitycontext and nlsData null. Getters expose every field except csrf, which
 * appears only in toString.
 */
package com.lanvebex.derivedoutput.derivedformatmanagement;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.CSRFToken;
import com.matrixone.apps.domain.util.PersonUtil;

import jakarta.ws.rs.core.Response;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

@XmlRootElement(name = "derivedformatmanagement")
public class DerivedFormatManagementResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Neither constructor assigns this field, so it keeps its default of null unless it is set
	 * some other way.
	 */
	private String error;
	private boolean success;
	private Response.Status statusCode;
	private CSRFToken csrf;
	private String securitycontext;
	private List<Map<String, Object>> data;
	private Map<String, Object> nlsData;
	private boolean toggleTrigger;
	
	/**
	 * The XML binding builds the response through this constructor.
	 */
	public DerivedFormatManagementResponse() {
	}

	/**
	 * Leaves error null and toggleTrigger false; a MatrixException from the security context
	 * lookup is passed on and no object is created.
	 */
	public DerivedFormatManagementResponse(Context context,boolean success, Response.Status statusCode, CSRFToken csrf, List<Map<String,Object>> data, Map<String,Object> nlsData ) throws MatrixException {
		this.success = success;
		this.statusCode = statusCode;
		this.csrf = csrf;
		// The default security context is prefixed with "ctx::", so a context value X is stored as
		// "ctx::X".
		this.securitycontext = "ctx::" + PersonUtil.getDefaultSecurityContext(context);
		this.data = data;
		this.nlsData = nlsData;		
	}
	
	/**
	 * Takes a raw List and assigns it to the typed field without checking the element types; with
	 * no Context, securitycontext and nlsData stay null. Callers must still handle the declared
	 * MatrixException.
	 */
	public DerivedFormatManagementResponse(boolean success, Response.Status statusCode, CSRFToken csrf, List data, boolean toggleTrigger ) throws MatrixException {
		this.success = success;
		this.statusCode = statusCode;
		this.csrf = csrf;
		this.data = data;
		this.toggleTrigger = toggleTrigger;		
	}	

	public Response.Status getStatusCode() {
		return statusCode;
	}

	public String getError() {
		return error;
	}

	public boolean isSuccess() {
		return success;
	}


	public String getSecuritycontext() {
		return securitycontext;
	}

	/**
	 * Returns the raw type, so callers see the stored list without its Map element typing.
	 */
	public List getData() {
		return data;
	}

	public Map<String, Object> getNlsData() {
		return nlsData;
	}
	
	public boolean isToggleTrigger() {
		return toggleTrigger;
	}

	@Override
	public String toString() {
		// Includes csrf, which has no getter, so this text is the only place the token shows up
		// outside the object.
		return "DerivedFormatManagement [error=" + error + ", success=" + success + ", statusCode=" + statusCode
				+ ", csrf=" + csrf + ", securitycontext=" + securitycontext + ", data=" + data + ", nlsData=" + nlsData
				+ ", toggleTrigger=" + toggleTrigger + "]";
	}



}
