/*
 * Builds portlet links and reads them back. toString appends to the page link a ".pa" parameter
 * holding Base64 of a form-encoded string with the target portlet, URL type, window state,
 * extended window state and mode, then the extra parameters as "&key=value" pairs. The two
 * parseParameter methods decode the same ".pa" value, one into an existing PortletWindow and one
 * into a new PortletURLImpl. Instances come from the constructors, from createRenderURL and
 * createActionURL, or from fillPortletURL on a reused object that emptyPortletURL resets.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.portlet.EWindowState;
import com.syvatia.newportal.cantainer.portlet.jsp.StringUtil;
import com.syvatia.newportal.util.URLEncoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletModeException;
import javax.portlet.PortletSecurityException;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

/**
 * PortletUrl默认实现类
 */
public class PortletURLImpl implements PortletURL {
	static Category log = Category.getInstance(PortletURLImpl.class);

	// 动作链接（结果对应ActionRequest）
	public static int ACTION_TYPE_URL = 1;

	// 操作链接（结果对应RenderRequest)
	public static int RENDER_TYPE_URL = 2;

	protected static String MODE_PARAM_KEY = "com.syvatia.newportal.cantainer.portlet.impl.PortletUriImpl.mode";

	protected static String STATE_PARAM_KEY =
		"com.syvatia.newportal.cantainer.portlet.impl.PortletUriImpl.state";

	protected static String PORTLET_INSTANCE_ID_PARAM_KEY =
		"com.syvatia.newportal.cantainer.portlet.impl.PortletUriImpl.portlet_instance_id";

	// 保存request中的parameter
	protected Map params = new HashMap();

	protected PortletMode mode;

	protected WindowState state;
	
	/**
	 * Extended window state such as ALONE or DETACH, kept apart from the standard state and
	 * written as "es".
	 */
	protected WindowState estate = null;

	protected String portletName;

	/**
	 * When null, toString identifies the portlet by name ("n") instead of by instance id ("i").
	 */
	protected String portletId;

	/**
	 * Charset passed to encodeParameter2 for the payload values; getQueryString encodes with
	 * "utf-8" whatever this holds.
	 */
	protected String charset = "UTF-8";

	protected int urlType;

	String thisPageLink;

	public PortletURLImpl(String portletInstanceId, String portletName, int type, PortletMode mode, WindowState state, String url, WindowState estate) {
		this.portletId = portletInstanceId;
		this.portletName = portletName;
		this.urlType = type;
		this.mode = mode; 
		this.state = state;
		this.thisPageLink = url;
		this.estate = estate;
	}
	
	public PortletURLImpl(){
		super();
	}
	
	/**
	 * Does not clear params, so on a reused object call emptyPortletURL first or old parameters
	 * stay in the link.
	 */
	public void fillPortletURL(String portletInstanceId, String portletName, int type, PortletMode mode, WindowState state, String url, WindowState estate){
	      this.portletId = portletInstanceId;
	      this.portletName = portletName;
	      this.urlType = type;
	      this.mode = mode; 
	      this.state = state;
	      this.thisPageLink = url;
	      this.estate = estate;
	}
	
    /**
     * Resets to a render URL with no parameters, so a reused instance carries nothing from its
     * previous link.
     */
    public void emptyPortletURL(){
        this.portletId = null;
        this.portletName = null;
        this.urlType = RENDER_TYPE_URL;
        this.mode = null;
        this.state = null;
        this.thisPageLink = null;
        this.estate = null;
        this.params.clear();
    }

	public static PortletURL createRenderURL(String portletId, String portletName, PortletMode mode, WindowState state, String url, WindowState estate) {
		return new PortletURLImpl(portletId, portletName, RENDER_TYPE_URL, mode, state, url, estate);
	}

	public static PortletURL createActionURL(String portletId, String portletName, PortletMode mode, WindowState state, String url, WindowState estate) {
		return new PortletURLImpl(portletId, portletName, ACTION_TYPE_URL, mode, state, url, estate);
	}

	/**
	 * Standard states go to state; ALONE, DETACH and PNULL go to estate and leave state as it was.
	 * Any other value, including null, becomes state as given.
	 */
	public void setWindowState(WindowState windowState) throws WindowStateException {
		if (WindowState.MAXIMIZED.equals(windowState)) {
			state = WindowState.MAXIMIZED;
		} else if (WindowState.MINIMIZED.equals(windowState)) {
			state = WindowState.MINIMIZED;
		} else if (WindowState.NORMAL.equals(windowState)) {
			state = WindowState.NORMAL;
		} else if (EWindowState.ALONE.equals(windowState)) {
			this.estate = EWindowState.ALONE;
		} else if (EWindowState.DETACH.equals(windowState)) {
			this.estate = EWindowState.DETACH;
		} else if (EWindowState.PNULL.equals(windowState)) {
			this.estate = EWindowState.PNULL;
		} else {
			state = windowState;
		}
	}

	/**
	 * Any mode, including null, is accepted without a check, so this never throws.
	 */
	public void setPortletMode(PortletMode portletMode) throws PortletModeException {
		this.mode = portletMode;
	}

	/**
	 * A null name or value is ignored; otherwise the value is wrapped in a one-element array that
	 * replaces earlier values for that name.
	 */
	public void setParameter(String name, String value) {
		if (name == null || value == null) {
			return;
		}
		String[] values = new String[1];
		values[0] = value;
		params.put(name, values);
	}

	/**
	 * Stores the array itself and replaces any earlier entry for that name.
	 */
	public void setParameter(String name, String[] values) {
		params.put(name, values);
	}

	/**
	 * Entries are copied as they are, and getQueryString casts every value to String[].
	 */
	public void setParameters(Map parameters) {
		params.putAll(parameters);
	}

	public void setSecure(boolean secure) throws PortletSecurityException {
	}

	/**
	 * Reads the ".pa" payload written by toString: Base64 of form-encoded keys i, n, t, s, es and
	 * m. Returns null and leaves the window unchanged when ".pa" is absent or cannot be decoded.
	 */
	public static PortletWindow parseParameter(PortletWindow portletWindow, HttpServletRequest request) {
		String uriId = request.getParameter(".pa");
		if (uriId == null) {
			return null;
		}
		try {
			// The MIME decoder skips line breaks in the value, and the bytes are turned into a
			// String with the platform default charset.
			uriId = new String(Base64.getMimeDecoder().decode(uriId));
		} catch (IllegalArgumentException e1) {
			log.error("decode portleturi.", e1);
			return null;
		}
		HashMap parameters = new HashMap();
			try {
				StringUtil.decodeTo(uriId, parameters);
			}
			catch (IllegalArgumentException e) {
				log.error(e, e);
				return null;
			}
		
		String portletInstanceId = (String)parameters.get("i");
		String portletName = (String)parameters.get("n");
		String type_str = (String)parameters.get("t");
		String state_str = (String)parameters.get("s");
		String estate_str = (String)parameters.get("es");
		String mode_str = (String)parameters.get("m");
		// Any "t" other than "a", including a missing one, gives a render URL.
		int type = "a".equals(type_str)?ACTION_TYPE_URL : RENDER_TYPE_URL;
		WindowState state = state_str==null?null:new WindowState(state_str);
		WindowState estate = estate_str==null?null:new WindowState(estate_str);
		PortletMode mode= mode_str==null?null:new PortletMode(mode_str);
		// Replaces an equal new instance with the shared constant; an unknown name keeps the newly
		// built instance.
		if (WindowState.MAXIMIZED.equals(state)) {
			state = WindowState.MAXIMIZED;
		} else if (WindowState.MINIMIZED.equals(state)) {
			state = WindowState.MINIMIZED;
		} else if (WindowState.NORMAL.equals(state)) {
			state = WindowState.NORMAL;
		}
		if (PortletMode.EDIT.equals(mode)) {
			mode = PortletMode.EDIT;
		} else if (PortletMode.HELP.equals(mode)) {
			mode = PortletMode.HELP;
		} else if (PortletMode.VIEW.equals(mode)) {
			mode = PortletMode.VIEW;
		}
		
		// The extended state changes only when "es" is present, so otherwise the window keeps its
		// previous one.
		if(estate != null)
		    portletWindow.setExtWindowState(estate);
		// An instance id takes precedence over the name, and only one of the two is set on the
		// window.
		if (portletInstanceId == null) {
			portletWindow.setPortletName(portletName);
		} else {
			portletWindow.setPortletId(portletInstanceId);
		}
		// Mode and state are set even when absent from the payload, so they become null.
		portletWindow.setPortletMode(mode);
		portletWindow.setWindowState(state);
		portletWindow.setUrlType(type);
		portletWindow.setActivePortlet(true);
		return portletWindow;
	}

	/**
	 * Unlike the window variant, this one has no catch around decodeTo, so a decoding
	 * IllegalArgumentException reaches the caller. The window is only read for its page link and
	 * is not changed.
	 */
	public static PortletURLImpl parseParameter(HttpServletRequest req, PortletWindow portletWindow) {
		String uriId = req.getParameter(".pa");
		if (uriId == null) {
			return null;
		}
		try {
			uriId = new String(Base64.getMimeDecoder().decode(uriId));
		} catch (IllegalArgumentException e1) {
			log.error("decode portleturi.");
			e1.printStackTrace();
			return null;
		}
		HashMap parameters = new HashMap();
		StringUtil.decodeTo(uriId, parameters);
		
		String portletInstanceId = (String)parameters.get("i");
		String portletName = (String)parameters.get("n");
		String type_str = (String)parameters.get("t");
		String state_str = (String)parameters.get("s");
		String estate_str = (String)parameters.get("es");
		String mode_str = (String)parameters.get("m");
		int type = "a".equals(type_str)?ACTION_TYPE_URL : RENDER_TYPE_URL;
		WindowState state = state_str==null?null:new WindowState(state_str);
		WindowState estate = estate_str==null?null:new WindowState(estate_str);
		PortletMode mode= mode_str==null?null:new PortletMode(mode_str);
		if (WindowState.MAXIMIZED.equals(state)) {
			state = WindowState.MAXIMIZED;
		} else if (WindowState.MINIMIZED.equals(state)) {
			state = WindowState.MINIMIZED;
		} else if (WindowState.NORMAL.equals(state)) {
			state = WindowState.NORMAL;
		}
		if (PortletMode.EDIT.equals(mode)) {
			mode = PortletMode.EDIT;
		} else if (PortletMode.HELP.equals(mode)) {
			mode = PortletMode.HELP;
		} else if (PortletMode.VIEW.equals(mode)) {
			mode = PortletMode.VIEW;
		}
		
		return new PortletURLImpl(portletInstanceId, portletName, type, mode, state, portletWindow.getThisPageLink(), estate);
	}

	/**
	 * thisPageLink must already end in "?" or "&" because ".pa=" is appended directly. Only i or
	 * n, t, s, es and m go into the payload. For example, id "p1" on an action URL encodes
	 * "i=p1&t=a" as "aT1wMSZ0PWE=", which appears as ".pa=aT1wMSZ0PWE%3D".
	 */
	public String toString() {
		try {
			StringBuffer sb = new StringBuffer();
				sb.append(this.thisPageLink);
			
			StringBuffer out = new StringBuffer();
			// Without an id the portlet name is written, so one of the two must be set.
			if (portletId == null) {
				out.append("n=").append(encodeParameter2(portletName, charset));
			} else {
				out.append("i=").append(encodeParameter2(portletId, charset));
			}
			// Any type other than ACTION_TYPE_URL, including the 0 of an unfilled instance, is
			// written as "r".
			out.append("&t=").append(urlType == ACTION_TYPE_URL ? "a" : "r");
			if (state != null) {
				out.append("&s=").append(encodeParameter2(state.toString(), charset));
			}
			if (estate != null) {
				out.append("&es=").append(encodeParameter2(estate.toString(), charset));
			}

			if (mode != null) {
				out.append("&m=").append(encodeParameter2(mode.toString(), charset));
			}
			// Base64 output can contain "+", "/" and "=", so the whole value goes through
			// encodeParameter2 before being appended.
			sb.append(".pa").append("=").append(encodeParameter2(Base64.getEncoder().encodeToString(out.toString().getBytes()), charset));
			// Extra parameters follow the ".pa" pair, each starting with "&".
			sb.append(getQueryString());
			return sb.toString();
		} catch (IOException ex) {
			// An encoding failure while building the link makes toString return null.
			return null;
		}
	}

	/**
	 * 拼接parameter，value进行utf-8 URL编码
	 */
	public String getQueryString() throws UnsupportedEncodingException {
		// Each value becomes "&key=value". Keys and values are URL-encoded in UTF-8. Order
		// follows HashMap iteration, not the order in which parameters were set.
		StringBuffer sb = new StringBuffer();
		Iterator keys = params.keySet().iterator();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			String[] values = (String[]) params.get(key);
			// A zero-length array adds nothing for its key.
			for (int i = 0; i < values.length; i++) {
				String value = values[i];
				sb.append("&").append(URLEncoder.encode(encodeParameter(key, charset), "utf-8"))
						.append("=").append(URLEncoder.encode(encodeParameter(value, charset), "utf-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the value unchanged and ignores the charset, so keys and values reach URLEncoder
	 * only once in getQueryString.
	 */
	public static String encodeParameter(String param, String charset)throws UnsupportedEncodingException {
		return param;
	}
	/**
	 * Delegates to the project URLEncoder with the given charset.
	 */
	public static String encodeParameter2(String param, String charset)throws UnsupportedEncodingException {
		return URLEncoder.encode(param, charset);
	}
}
