/*
 * Contract for classes run by PageAnalysis.plugin: init, then doPerform, then destroy.
 */
package com.syvatia.newportal.velocity;

public interface PlugIn {
    public Object doPerform() throws Exception;
    public void init(PageAnalysis pa) throws Exception;
    public void destroy();
}
