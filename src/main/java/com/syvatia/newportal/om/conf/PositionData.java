package com.syvatia.newportal.om.conf;

import java.io.Serializable;

/**
 * Where a portlet or page sits: x is the column, y the order within it. Both default to 0.
 */
public class PositionData implements Serializable {
	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	private int x;
	private int y;
}
