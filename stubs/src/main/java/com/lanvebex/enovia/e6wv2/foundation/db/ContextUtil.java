/*
 * Stand-in for the platform foundation's ContextUtil: super-user switch, transaction bounds and the
 * CSRF token of the HTTP session. The bounds cover the parameterization store: an abort drops what
 * was stored and not deployed and unmarks what was marked for deletion, a commit keeps what was
 * done. The in-memory database applies each command at once.
 */
package com.lanvebex.enovia.e6wv2.foundation.db;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.CSRFToken;
import com.matrixone.vplm.ParameterizationInfrastructure.XPHandlerBase;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.UUID;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ContextUtil {

    private static final String CSRF_NAME = "ENO_CSRF_TOKEN";

    public static void pushContext(Context context) throws FoundationException {
        context.pushUser();
    }

    public static void popContext(Context context) throws FoundationException {
        try {
            context.popUser();
        } catch (MatrixException e) {
            throw new FoundationException(e);
        }
    }

    /**
     * Does nothing here: the in-memory database applies each command at once, while the platform
     * opens a transaction that lasts until commit or abort.
     */
    public static void startTransaction(Context context, boolean update) throws FoundationException {
    }

    public static void commitTransaction(Context context) throws FoundationException {
    }

    public static void abortTransaction(Context context) {
        XPHandlerBase.resetAll();
    }

    /** One token per HTTP session, made on first use. */
    public static CSRFToken getCSRFKey(Context context, HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        CSRFToken token = (CSRFToken) session.getAttribute(CSRF_NAME);
        if (token == null) {
            token = new CSRFToken(CSRF_NAME, UUID.randomUUID().toString());
            session.setAttribute(CSRF_NAME, token);
        }
        return token;
    }
}
