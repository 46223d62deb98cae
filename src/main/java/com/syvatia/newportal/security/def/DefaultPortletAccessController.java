/*
 * Approves every check: checkPermission ignores login name, channel and action and returns true.
 */
package com.syvatia.newportal.security.def;

import com.syvatia.newportal.security.PortletAccessController;

/**
 * 默认的检测是所有的用户对所有的portles均有权限.
 */
public class DefaultPortletAccessController implements PortletAccessController {
    public boolean checkPermission(String loginName, String channelId, int action) {
        return true;
    }
}
