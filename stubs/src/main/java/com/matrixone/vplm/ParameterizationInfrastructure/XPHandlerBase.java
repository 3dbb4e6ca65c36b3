/*
 * Stand-in for the parameterization platform's handler base: an in-memory store of parameters, one
 * list per handler class. store gives IDs to new parameters, refusing one that conflicts with a
 * kept parameter; setToBeDeleted marks; deploy drops the marked and deploys the rest. 0 = ok.
 */
package com.matrixone.vplm.ParameterizationInfrastructure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import matrix.db.Context;

public class XPHandlerBase {

    private static final Map<String, List<Entry>> STORES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    private static final class Entry {
        final XPParameterBase parameter;
        boolean toBeDeleted;

        Entry(XPParameterBase parameter) {
            this.parameter = parameter;
        }
    }

    private Context context;

    public XPHandlerBase() {
    }

    public XPHandlerBase(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    private List<Entry> entries() {
        return STORES.computeIfAbsent(getClass().getName(), k -> new ArrayList<>());
    }

    /** Empties every handler's store. */
    public static void clearAll() {
        STORES.clear();
    }

    protected int getData(XPHandlerBase handler) {
        return 0;
    }

    protected IXPParameter[] read(XPHandlerBase handler) {
        return getParameters();
    }

    /** Drops what is stored and not deployed, and unmarks what was marked for deletion. */
    protected int reset(XPHandlerBase handler) {
        synchronized (STORES) {
            reset(entries());
        }
        return 0;
    }

    /** Resets every handler's store: what an aborted transaction does. */
    public static void resetAll() {
        synchronized (STORES) {
            STORES.values().forEach(XPHandlerBase::reset);
        }
    }

    private static void reset(List<Entry> entries) {
        entries.removeIf(e -> !e.parameter.isDeployed());
        entries.forEach(e -> e.toBeDeleted = false);
    }

    protected int store(XPHandlerBase handler, IXPParameter[] parameters) {
        synchronized (STORES) {
            List<Entry> entries = entries();
            for (IXPParameter parameter : parameters) {
                if (parameter == null) {
                    continue;
                }
                for (Entry kept : entries) {
                    if (!kept.toBeDeleted && conflicts(kept.parameter, parameter)) {
                        return 1;
                    }
                }
                XPParameterBase base = (XPParameterBase) parameter;
                base.setID("XP-" + IDS.incrementAndGet());
                base.setDeployed(false);
                entries.add(new Entry(base));
            }
        }
        return 0;
    }

    private static boolean conflicts(IXPParameter kept, IXPParameter parameter) {
        try {
            return kept.isConflictual(parameter);
        } catch (RuntimeException e) {
            return false;
        }
    }

    protected int deploy(XPHandlerBase handler) {
        synchronized (STORES) {
            entries().removeIf(e -> e.toBeDeleted);
            entries().forEach(e -> e.parameter.setDeployed(true));
        }
        return 0;
    }

    public IXPParameter[] getParameters() {
        synchronized (STORES) {
            return entries().stream().filter(e -> !e.toBeDeleted).map(e -> e.parameter).toArray(IXPParameter[]::new);
        }
    }

    public IXPParameter[] getDeployedParameters() {
        synchronized (STORES) {
            return entries().stream().filter(e -> e.parameter.isDeployed()).map(e -> e.parameter)
                    .toArray(IXPParameter[]::new);
        }
    }

    public int setToBeDeleted(IXPParameter[] parameters) {
        for (IXPParameter parameter : parameters) {
            if (setToBeDeleted(parameter) != 0) {
                return 1;
            }
        }
        return 0;
    }

    public int setToBeDeleted(IXPParameter parameter) {
        synchronized (STORES) {
            for (Entry e : entries()) {
                if (e.parameter == parameter || e.parameter.getID().equals(parameter.getID())) {
                    e.toBeDeleted = true;
                    return 0;
                }
            }
        }
        return 1;
    }
}
