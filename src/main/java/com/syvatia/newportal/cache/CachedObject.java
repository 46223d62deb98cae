/*
 * Wraps one cached value with its creation time and a lifetime in milliseconds, and works out
 * staleness from the clock. A lifetime of DEFAULT (0) becomes 30 minutes, and FOREVER (-1) never
 * expires. isStale recomputes and stores the stale flag on every call, so callers such as
 * SimplePortalCache never have to keep the flag current.
 */
package com.syvatia.newportal.cache;

import java.io.Serializable;

/**
 * 门户缓存类：
 * <p/>
 * 每个cachedObject是被缓存的对象本身：
 */

public class CachedObject implements Serializable {
    public static final int DEFAULT = 0;
    public static final int FOREVER = -1;

    private Object   contents = null;
    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private long     defaultage = 30 * 60 * 1000;
    protected long              created = 0;
    private long     expires = 0;

    private boolean  stale = false;

    public CachedObject(Object contents) {
        this.contents = contents;
		expires=defaultage;
        created = System.currentTimeMillis();
    }

    public CachedObject(Object contents, long expires) {
        if (expires == DEFAULT) {
			this.expires = defaultage;
		} else {
			this.expires = expires;
		}
        this.contents = contents;
        this.created = System.currentTimeMillis();
    }

    public Object getContents() {
        return(contents);
    }

    public long getCreated() {
        return(created);
    }

    public long getExpires() {
        return(expires);
    }

    public void setExpires(long expires) {
		if (expires == DEFAULT) {
			this.expires = defaultage;
		} else {
			this.expires = expires;
		}
		if (expires == FOREVER) {
			this.setStale(false);
		} else {
			setStale((System.currentTimeMillis() - this.created) > expires);
		}
    }

    public synchronized void setStale(boolean shouldBeStale) {
        this.stale = shouldBeStale;
    }

    public synchronized boolean getStale() {
        return(this.stale);
    }

    /**
     * Example: an object created at time t with expires 3000, checked at t+3001, gives 3001 >
     * 3000, so stale becomes true; it stays true on later calls unless setExpires changes the
     * lifetime.
     */
    public synchronized boolean isStale() {
        if (expires == FOREVER) {
			return (false);  // never expires
		}
        setStale((System.currentTimeMillis() - this.created) > expires);
        return(getStale());
    }
}
