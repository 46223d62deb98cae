/*
 * Maps the three standard portlet modes (edit, view and help) to their string names and back,
 * through two static maps filled once at class load.
 */
package com.syvatia.newportal.cantainer.portlet;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletMode;

public class PortletModeNameMap {
    protected static Map name2modeMap = new HashMap();
    protected static Map mode2nameMap;
    static {
        name2modeMap.put(PortletMode.EDIT.toString(), PortletMode.EDIT);
        name2modeMap.put(PortletMode.VIEW.toString(), PortletMode.VIEW);
        name2modeMap.put(PortletMode.HELP.toString(), PortletMode.HELP);

        mode2nameMap = new HashMap();
        mode2nameMap.put(PortletMode.EDIT, PortletMode.EDIT.toString());
        mode2nameMap.put(PortletMode.VIEW, PortletMode.VIEW.toString());
        mode2nameMap.put(PortletMode.HELP, PortletMode.HELP.toString());

    }
    public static String getPortletModeName(PortletMode mode){
        return (String)mode2nameMap.get(mode);
    }
    /**
     * Lower-cases the input, so "VIEW" and "view" both give PortletMode.VIEW. An unknown name
     * gives null, and a null name throws NullPointerException.
     */
    public static PortletMode getPortletMode(String name){
        return (PortletMode)name2modeMap.get(name.toLowerCase());
    }

}
