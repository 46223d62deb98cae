/*
 * Checks the portal's own channel list first and returns true on a match. Otherwise it delegates
 * to the ThirdPartyPortletAccessController registered with ServicesManager. Any exception or error
 * from that lookup or call is reported and results in false.
 */
package com.syvatia.newportal.security.def;

import com.syvatia.newportal.security.PortletAccessController;
import com.syvatia.newportal.security.PortletAccessManagerUtil;
import com.syvatia.newportal.security.ThirdPartyPortletAccessController;
import com.syvatia.newportal.services.ServicesManager;

import java.util.Collection;

import org.apache.log4j.Category;

/**
 * 支持第三方权限检测的类,
 * 如果先检测系统内的，如果找到用户就转入下一步检测，如果没找到就进入第三方接口检测。
 */
public class SupportThridPartyPortletAccessControllerImpl implements PortletAccessController {
    private static Category log = Category.getInstance(SupportThridPartyPortletAccessControllerImpl.class);

    public boolean checkPermission(String loginName, String channelId, int action) {

        Collection cs = PortletAccessManagerUtil.getUserChannels(loginName, action);
        // A null list or null channel id does not deny; control falls through to the third-party
        // check, as it does when there is no match.
        if (cs == null || channelId == null) {

        } else {
            if (cs.contains(channelId.trim())) {
                return true;
            }
        }
        try {
            // The service is fetched on every call. If the lookup yields null or an object of
            // another type, the resulting exception is caught below and false is returned.
            ThirdPartyPortletAccessController pac = (ThirdPartyPortletAccessController) ServicesManager.getInstance().getService(ThirdPartyPortletAccessController.class);
            return pac.checkPermission(loginName, channelId, action);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;

    }
}
