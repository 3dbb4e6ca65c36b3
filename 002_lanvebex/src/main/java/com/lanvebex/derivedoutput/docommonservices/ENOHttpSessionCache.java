/*
 * Keeps a private map of session values apart from the servlet HttpSession. The constructor stores
 * the session id under SessionId, or the marker "NOHTTPSESSION" when no session is given.
 * captureCASAssertion copies the CAS assertion attribute from the live session into the map, and
 * later reads use the map rather than the session.
 */
package com.lanvebex.derivedoutput.docommonservices;

import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOHttpSessionCache {

	private static final Logger _log			= LoggerFactory.getLogger(ENOHttpSessionCache.class);
	private HttpSession 		httpsession		= null;
	private Map<String, Object> httpSessionData=new HashMap<String, Object>(32);


	static final char 			EQUAL			= '=';
	static final String 		COMMA			= ", ";
	static final String 		SESSIONID	= "SessionId";

	ENOHttpSessionCache(HttpSession session) {
		httpsession   = session;
		httpSessionData =new HashMap<String, Object>(32);

		if(session!=null) {
			setAttribute(SESSIONID, session.getId());
			_log.debug("create ENOHttpSessionCache from httpSession{} : ", this);
		} else {
			_log.debug("create ENOHttpSessionCache with no httpSession...");
			setAttribute(SESSIONID, "NOHTTPSESSION");
		}
	}

	Object getAttribute(String key) { return httpSessionData.get(key); }
	void setAttribute(String key, Object value) { httpSessionData.put(key, value); }
	String getId() { return (String)getAttribute(SESSIONID);}
	void removeAttribute(String key) { httpSessionData.remove(key); }

	/**
	 * Returns true whenever the map holds an assertion after the attempt. A value captured earlier
	 * therefore still counts as success even if the live session has none now. A newly found value
	 * replaces the old one.
	 */
	boolean captureCASAssertion() {
		Object httpAttribute;
		if (getAttribute("_const_cas_assertion_") != null) _log.warn("captureCASAssertion : overloading existing CAS Token ?");
		if(httpsession!=null) {
			httpAttribute = httpsession.getAttribute("_const_cas_assertion_");

			if (httpAttribute == null) {
				_log.error ("no CONST_CAS_ASSERTION in httpSession {}", httpsession.getId());
			} else {
				setAttribute("_const_cas_assertion_", httpAttribute);
			}
		} else {
			_log.error ("captureCASAssertion failed : no input httpSession !!");
		}
		return (getAttribute("_const_cas_assertion_") != null);
	}

	@Override
	public String toString()
	  {
	    int size = this.httpSessionData.size();
	    // The buffer is sized at 64 characters per entry plus one extra share for the header.
	    // Every entry, including the last, is followed by ", ".
	    StringBuffer builder = new StringBuffer(64 * (size + 1));
	    builder.append("ENOHttpSessionCache has ").append(size).append(" entries : ");

	    for (Map.Entry<String, Object> entry : this.httpSessionData.entrySet())
	    {
	      Object value = entry.getValue();
	      builder.append(entry.getKey()).append('=').append(value != null ? value.toString() : "null").append(", ");
	    }
	    return builder.toString();
	  }

}
