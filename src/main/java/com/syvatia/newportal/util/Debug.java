package com.syvatia.newportal.util;

/**
 * <p>Title: Portal</p>
 * <p>Description: Control the debug in the common class avoid using
 * if (log.isDebugEnabled()) log.debug("xxx"); </p>
 */

public class Debug {
    /**
     * A compile-time constant inlined into callers; recompile them after changing it.
     */
    public static final boolean ENABLE = false;
}
