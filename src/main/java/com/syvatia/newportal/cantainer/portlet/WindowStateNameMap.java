/*
 * Converts between the three standard window states and their lower-case names through two static
 * maps filled once at class load. The private constructor keeps the class from being instantiated.
 */
package com.syvatia.newportal.cantainer.portlet;

import java.util.HashMap;

import javax.portlet.WindowState;

public class WindowStateNameMap {
    public static final String NORMAL_NAME = "normal";
    public static final String MINIMIZED_NAME = "minimized";
    public static final String MAXIMIZED_NAME = "maximized";
    protected static HashMap name2stateMap = new HashMap();
    protected static HashMap state2nameMap;
    static {
        name2stateMap.put(MAXIMIZED_NAME, WindowState.MAXIMIZED);
        name2stateMap.put(MINIMIZED_NAME, WindowState.MINIMIZED);
        name2stateMap.put(NORMAL_NAME, WindowState.NORMAL);

        state2nameMap = new HashMap();
        state2nameMap.put(WindowState.MAXIMIZED, MAXIMIZED_NAME);
        state2nameMap.put(WindowState.MINIMIZED, MINIMIZED_NAME);
        state2nameMap.put(WindowState.NORMAL, NORMAL_NAME);

    }

    private WindowStateNameMap() {
    }
    /**
     * Lower-cases the input, so "Maximized" gives WindowState.MAXIMIZED. Any other name, such as
     * "solo", gives null, and a null name throws NullPointerException.
     */
    public static WindowState getWindowState(String name){
        return (WindowState)name2stateMap.get(name.toLowerCase());
    }
    public static String getWindowStateName(WindowState state){
        return (String)state2nameMap.get(state);
    }


}
