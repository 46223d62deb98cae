/*
 * Example third-party checker that returns true for any user, channel and action.
 */
package com.syvatia.newportal.security.def;

import com.syvatia.newportal.security.ThirdPartyPortletAccessController;

/**
 * 第三方权限检测的示例类.
 */
public class DemoThridPartyPortletAccessControllerImpl implements ThirdPartyPortletAccessController {

    public boolean checkPermission(String loginName, String channelId, int action) {
        // 示例实现，总是允许访问
        return true;
    }
}
