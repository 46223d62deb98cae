/*
 * Extra window states, alone, detach and pnull, built as WindowState constants beyond the standard
 * normal, maximized and minimized ones.
 */
package com.syvatia.newportal.cantainer.portlet;

import javax.portlet.WindowState;

public class EWindowState {

    /**
     * 实际是支持的，但javax.portlet.WindowState中未定义
     */
    public final static WindowState ALONE = new WindowState("alone");
    public final static WindowState DETACH = new WindowState("detach");
    public final static WindowState PNULL = new WindowState("pnull");

}
