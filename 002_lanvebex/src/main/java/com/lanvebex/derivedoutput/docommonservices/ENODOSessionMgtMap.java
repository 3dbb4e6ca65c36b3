package com.lanvebex.derivedoutput.docommonservices;

import jakarta.servlet.annotation.WebListener;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * add a listener on Session Creation and destruction to keep for each session an associated ENOHttpSessionCache.
 */
@WebListener
public class ENODOSessionMgtMap implements HttpSessionListener {
	private static final Logger _log = LoggerFactory.getLogger(ENODOSessionMgtMap.class);

	/**
	 * Static, so it is shared by every listener instance. It is concurrent because container
	 * callbacks and getSessionCache may run on different threads.
	 */
	private static final Map<String, ENOHttpSessionCache> SessionManagerMap = new ConcurrentHashMap<>(1024);

	/**
	 * invoked when http session is created
	 */
	@Override
	public void sessionCreated(HttpSessionEvent se) {
		HttpSession session = se.getSession();
		String sSession = session.getId();
		_log.debug("sessionCreated - {}", sSession);
		ENOHttpSessionCache sSessionCache = new ENOHttpSessionCache(session);
		// Replaces any earlier entry with the same session id.
		SessionManagerMap.put(sSession, sSessionCache);
	}

	/**
	 * invoked when http session is destroyed
	 */
	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		String sSession = se.getSession().getId();

		_log.debug("sessionDestroyed - {}", sSession);
		// remove cache
		SessionManagerMap.remove(sSession);
	}

	/**
	 * @param iSession session id
	 * @return associated ENOHttpSessionCache or null if not found
	 */
	public static ENOHttpSessionCache getSessionCache(String iSession) {
		// Returns null for an unknown or destroyed session, so callers must handle null.
		_log.debug("getSession - {} ", iSession);
		ENOHttpSessionCache rSessionCache = SessionManagerMap.get(iSession);
		if (null == rSessionCache) {
			_log.warn("ENOHttpSessionCache NOT Found in Map - {}", iSession);
		} else {
			_log.debug("getSessionCache returns  {}", rSessionCache);
		}
		return rSessionCache;
	}
}
