/*
 * Serializable skin choice for a user configuration, holding a theme and a color as plain strings
 * that are not checked.
 */
package com.syvatia.newportal.om.conf;

import java.io.Serializable;

public class SkinData implements Serializable {
	public String getColor() {
		return color;
	}

	public String getTheme() {
		return theme;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	private String theme;

	private String color;
}
