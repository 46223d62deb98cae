/*
 * Serializable description of one portlet's placement: name, title, control, position, parameters,
 * portlet mode and window state. Mode and state can be set either as javax.portlet objects or as
 * strings. The string setters match the standard names case-insensitively to the shared constants
 * and wrap any other name in a new object. The string getters return toString of the stored value,
 * or null when nothing is set.
 */
package com.syvatia.newportal.om.conf;

import java.io.Serializable;
import java.util.Vector;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

public class PortletData implements Serializable {
	public String getControl() {
		return control;
	}

	public String getName() {
		return name;
	}

	public Vector getParameters() {
		return parameters;
	}

	public PortletMode getPortletMode() {
		return portletMode;
	}

	public String getPortletModeString() {
		return this.portletMode == null ? null : portletMode.toString();
	}

	public PositionData getPosition() {
		return position;
	}

	public WindowState getWindowState() {
		return windowState;
	}

	public String getWindowStateString() {
		return this.windowState == null ? null : windowState.toString();
	}

	public void setControl(String control) {
		this.control = control;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParameters(Vector parameters) {
		this.parameters = parameters;
	}

	public void setPortletMode(PortletMode mode) {
		this.portletMode = mode;
	}
	
	/**
	 * A null string leaves the current mode unchanged rather than clearing it; "edit" and "EDIT"
	 * both give PortletMode.EDIT, and a name such as "config" gives a new PortletMode.
	 */
	public void setPortletModeString(String mode) {
		if(mode == null) {
			return;
		}
		if(mode.equalsIgnoreCase(PortletMode.VIEW.toString())) {
			this.portletMode = PortletMode.VIEW;
		} else if(mode.equalsIgnoreCase(PortletMode.EDIT.toString())) {
			this.portletMode = PortletMode.EDIT;
		} else if(mode.equalsIgnoreCase(PortletMode.HELP.toString())) {
			this.portletMode = PortletMode.HELP;
		} else {
			this.portletMode = new PortletMode(mode);
		}
	}

	public void setPosition(PositionData position) {
		this.position = position;
	}

	public void setWindowState(WindowState state) {
		this.windowState = state;
	}
	
	/**
	 * Same rules as setPortletModeString: null keeps the current state, normal, minimized and
	 * maximized in any case give the WindowState constants that PageData.getMaximizedPortletData
	 * compares against, and other names give new WindowState objects.
	 */
	public void setWindowStateString(String state) {
		if(state == null) {
			return;
		}
		if(state.equalsIgnoreCase(WindowState.NORMAL.toString())) {
			this.windowState = WindowState.NORMAL;
		} else if(state.equalsIgnoreCase(WindowState.MINIMIZED.toString())) {
			this.windowState = WindowState.MINIMIZED;
		} else if(state.equalsIgnoreCase(WindowState.MAXIMIZED.toString())) {
			this.windowState = WindowState.MAXIMIZED;
		} else {
			this.windowState = new WindowState(state);
		}
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private String name;
	private PositionData position;
	private String control;
	private Vector parameters;
	private String title;
	private PortletMode portletMode;
	private WindowState windowState;
}
