/*
 * Mutable holder pairing a width string with a raw, untyped List of portlets; the constructor and
 * setters store the given references as they are, without copying.
 */
package com.syvatia.newportal.layout;

import java.util.List;

public class ColumnData {

    String width;

    List portlets;

    public ColumnData(String width, List portlets) {

        this.width = width;

        this.portlets = portlets;
    }

    public List getPortlets() {

        return this.portlets;
    }

    public String getWidth() {

        return this.width;
    }

    public void setPortlets(List portlets) {

        this.portlets = portlets;
    }

    public void setWidth(String width) {

        this.width = width;
    }

}
