/*
 * Grants access only when the trimmed channel id is among the channels PortletAccessManagerUtil
 * returns for the user and action.
 */
package com.syvatia.newportal.security.def;

import com.syvatia.newportal.security.PortletAccessController;
import com.syvatia.newportal.security.PortletAccessManagerUtil;

import java.util.Collection;

import org.apache.log4j.Category;

/**
 * 默认的检测是获得用户所有可以访问的channelid,
 * 如果channelid包含在可以访问的channelid里就返回true.
 */
public class DefaultPortletAccessControllerImpl implements PortletAccessController {
    private static Category log = Category.getInstance(DefaultPortletAccessControllerImpl.class);

    public boolean checkPermission(String loginName, String channelId, int action) {
        Collection cs = PortletAccessManagerUtil.getUserChannels(loginName, action);
        // A null channel collection or a null channel id means denial. Only the requested id is
        // trimmed, so " c1 " matches a stored "c1".
        if (cs == null || channelId == null) return false;
        else {
            if (cs.contains(channelId.trim())) {
                return true;
            } else return false;
        }
    }
}
