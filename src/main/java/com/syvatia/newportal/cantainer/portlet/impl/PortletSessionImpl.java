/*
 * Gives each portlet a private attribute map and all portlets one shared application map, both
 * kept as attributes of the underlying HttpSession under keys built from one fixed prefix. An
 * instance is made usable either by the three-argument constructor or by fillPortletSession, and
 * emptyPortletSession detaches it again for reuse. Attribute calls work only on the two cached
 * maps, while timing, id and inactivity calls go straight to the HttpSession. Scope values other
 * than PORTLET_SCOPE select the application map in get and set, but the portlet map in
 * removeAttribute.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.impl.pool.EmptySession;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;

public class PortletSessionImpl implements PortletSession {
	static Category log = Category.getInstance(PortletSessionImpl.class);

	/**
	 * Prefix for each portlet's map key in the HttpSession; the portlet name is appended, so the
	 * map for portlet "news" is stored under the prefix followed by "news".
	 */
	protected static String PORTAL_SESSIONS_KEY = "com.syvatia.newportal.cantainer.portlet.impl.SessionManipulator.PORTAL.PORTLET.";

	/**
	 * Key of the single application map shared by every portlet in the same HttpSession.
	 */
	protected static String PORTAL_APPLICATION_SESSIONS_KEY = PORTAL_SESSIONS_KEY + "APPLICATION";
	protected Map _attributes;

	protected Map _appAttributes;
	protected HttpSession _session;
	protected String _portletName;
	protected boolean _create;

	public PortletSessionImpl(HttpSession session, String portletName, boolean create) throws PortletException {
		_session = session;
		_portletName = portletName;
		_create = create;
		initPortletSession();
	}

	/**
	 * Leaves both maps null, so attribute methods throw NullPointerException until
	 * fillPortletSession has run.
	 */
	public PortletSessionImpl(HttpSession session) {
		_session = session;
	}

	/**
	 * Each map is created only when the HttpSession holds none under its key. Later puts and
	 * removes work on the map taken from the session and are never written back with setAttribute.
	 */
	private void initPortletSession() {
		_attributes = (Map) _session.getAttribute(PORTAL_SESSIONS_KEY + _portletName);
		_appAttributes = (Map) _session.getAttribute(PORTAL_APPLICATION_SESSIONS_KEY);
		if (_attributes == null) {
			_attributes = new HashMap();
			_session.setAttribute(PORTAL_SESSIONS_KEY + _portletName, _attributes);
		}
		if (_appAttributes == null) {
			_appAttributes = new HashMap();
			_session.setAttribute(PORTAL_APPLICATION_SESSIONS_KEY, _appAttributes);
		}
	}

	/**
	 * Rebinds a reused instance to another session and portlet, then finds or creates both maps
	 * exactly as the full constructor does.
	 */
	public void fillPortletSession(HttpSession session, String portletName, boolean create) {
		_session = session;
		_portletName = portletName;
		_create = create;
		initPortletSession();
	}

	/**
	 * Swaps in EmptySession and drops both maps, so this instance keeps no reference to the
	 * previous user's data and must be filled again before any attribute call.
	 */
	public void emptyPortletSession() {
		_session = EmptySession.EMPTY_SESSION;
		_portletName = null;
		_create = false;
		_appAttributes = null;
		_attributes = null;
	}

	public Object getAttribute(String name) {
		return getAttribute(name, PORTLET_SCOPE);
	}

	/**
	 * Any scope other than PORTLET_SCOPE, including an unknown value, reads the application map.
	 */
	public Object getAttribute(String name, int scope) {
		if (scope == PortletSession.PORTLET_SCOPE) {
			return _attributes.get(name);
		} else {
			return _appAttributes.get(name);
		}
	}

	public Enumeration getAttributeNames() {
		return getAttributeNames(PORTLET_SCOPE);
	}

	public Enumeration getAttributeNames(int scope) {
		Map attrs = null;
		if (scope == PORTLET_SCOPE) {
			attrs = _attributes;
		} else {
			attrs = _appAttributes;
		}
		// The Enumeration wraps an iterator over the live key set, so changing that map while
		// enumerating makes HashMap's fail-fast iterator throw ConcurrentModificationException.
		final Iterator iter = attrs.keySet().iterator();
		return new Enumeration() {
			public boolean hasMoreElements() {
				return iter.hasNext();
			}

			public Object nextElement() {
				return iter.next();
			}
		};
	}

	public long getCreationTime() {
		return _session.getCreationTime();
	}

	/**
	 * Appends the portlet name to the HttpSession id, for example "abc" and "news" give "abcnews",
	 * so each portlet gets its own id within one session.
	 */
	public String getId() {
		return _session.getId() + _portletName;
	}

	public long getLastAccessedTime() {
		return _session.getLastAccessedTime();
	}

	public int getMaxInactiveInterval() {
		return _session.getMaxInactiveInterval();
	}

	/**
	 * Replaces only this portlet's map with a new empty one, which this instance then uses. The
	 * application map and the HttpSession itself stay.
	 */
	public void invalidate() {
		_session.removeAttribute(PORTAL_SESSIONS_KEY + _portletName);
		initPortletSession();
	}

	public boolean isNew() {
		return false;
	}

	public void removeAttribute(String name) {
		removeAttribute(name, PORTLET_SCOPE);
	}

	public void removeAttribute(String name, int scope) {
		// Unlike get and set, only APPLICATION_SCOPE selects the application map here, and every
		// other value removes from the portlet map.
		if (scope == APPLICATION_SCOPE) {
			_appAttributes.remove(name);
		} else {
			_attributes.remove(name);
		}
	}

	public void setAttribute(String name, Object value) {
		setAttribute(name, value, PORTLET_SCOPE);
	}

	public void setAttribute(String name, Object value, int scope) {
		// A null name or value is ignored, so setting null does not remove an existing attribute;
		// use removeAttribute for that.
		if (name == null || value == null) {
			return;
		}
		if (scope == PORTLET_SCOPE) {
			_attributes.put(name, value);
		} else {
			_appAttributes.put(name, value);
		}
	}

	public void setMaxInactiveInterval(int interval) {
		_session.setMaxInactiveInterval(interval);
	}

	public PortletContext getPortletContext() {
		return null;
	}
}
