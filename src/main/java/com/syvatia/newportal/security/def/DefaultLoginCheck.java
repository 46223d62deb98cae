/*
 * Treats every request as the fixed identity "amAdmin" and copies that identity into the portal's
 * login user for the request. check builds the identity and returns early if the current user
 * already has that login name. Otherwise it loads the portal user, fills the user-info map and
 * name fields, and marks non-guest users as logged in. It then gathers pages from per-group
 * accounts and stores the user via PortalManipulator.setLoginUser. clearSession removes every
 * attribute from the session.
 */
package com.syvatia.newportal.security.def;

import com.syvatia.newportal.om.Group;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.PortalUserManager;
import com.syvatia.newportal.om.UserManagerServiceUtil;
import com.syvatia.newportal.om.UserNotFoundException;
import com.syvatia.newportal.security.LoginCheck;
import com.syvatia.newportal.security.TimeoutException;
import com.syvatia.newportal.security.ids.SSOUser;
import com.syvatia.newportal.util.PortalException;
import com.syvatia.newportal.util.PortalManipulator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 默认的集成方式使用固定的amAdmin用户，只需要从om中取得user的其它信息
 */
public class DefaultLoginCheck implements LoginCheck {


    /**
     * The identity is built the same way on every call, so every caller maps to the same portal
     * account.
     */
    public void check(HttpServletRequest request, HttpServletResponse response) throws TimeoutException,
            UserNotFoundException, PortalException {

        SSOUser user = new SSOUser();
        user.setId("amAdmin");
        user.setFirstname("amadmin");
        user.setLastname("amadmin");
        user.setUserName("amAdmin");
        LoginUser luser = PortalManipulator.getCurrentUser(request);
        if (user == null) {
            if (luser != null) {
                if ("guest".equalsIgnoreCase(luser.getLoginName())) {
                    luser.setHasLoggedIn(false);
                    return;
                }
                this.clearSession(request);
                throw new TimeoutException(luser.getLoginName());
            } else return;
        }

        // The comparison ignores case, so a stored "AMADMIN" also short-circuits. This skips
        // reloading and rebuilding pages once the user is in place, but it requires the current
        // user's login name to be non-null.
        if (luser != null && luser.getLoginName().equalsIgnoreCase(user.getId())) {
            return;
        }

        // Replaces any current user with the portal record for the fixed id.
        luser = PortalUserManager.getInstance().loadUser(user.getId());

        // Only these three keys are put in the user-info map; the email comes from the identity
        // built above.
        HashMap userInfo = new HashMap();
        userInfo.put("user.id", user.getId());
        userInfo.put("user.name.given", user.getFirstname());
        userInfo.put("user.home-info.online.email", user.getEmail());
        luser.setUserInfo(userInfo);

        luser.setCn(user.getFirstname());
        luser.setSn(user.getLastname());
        luser.setMail(user.getEmail());


        // 如果不是guest用户，就是logined状态
        if (!luser.getLoginName().equals("guest"))
            luser.setHasLoggedIn(true);

        // group pages
        Collection c = UserManagerServiceUtil.getGroups(luser.getLoginName());
        // For each of the user's groups, the code looks for a portal account named "GROUP_" plus
        // the group id (group 12 gives "GROUP_12") and collects that account's pages. Groups with
        // no such account, config or page list are skipped.
        if (c != null && c.size() > 0) {
            Vector v = new Vector();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                Group g = (Group) it.next();
                String groupUserName = "GROUP_" + g.getGroupId();
                if (PortalUserManager.getInstance().userExist(groupUserName)) {
                    LoginUser groupUser = PortalUserManager.getInstance().loadUser(groupUserName);
                    if (groupUser != null && groupUser.getUserConfig() != null && groupUser.getUserConfig().getPages() != null) {
                        v.addAll(groupUser.getUserConfig().getPages());
                    }
                }
            }
            // otherPages is only replaced when at least one page was found; otherwise the loaded
            // user keeps its existing value.
            if (v.size() > 0) {
                luser.getUserConfig().setOtherPages(v);
            }
        }
        // 清除guest无权访问的page
        if ("guest".equalsIgnoreCase(luser.getLoginName())) {
            // A guest never receives group pages, even if some were collected above.
            luser.getUserConfig().setOtherPages(null);
        }


        // Runs last so the stored user already carries the info, names, login flag and pages.
        PortalManipulator.setLoginUser(request, luser);


    }

    /**
     * Names are copied first and removed afterwards, so the attribute Enumeration is not traversed
     * while the session is being changed. getSession() creates a session if none exists.
     */
    private void clearSession(HttpServletRequest request) {
        HttpSession session = request.getSession();
        List names = new ArrayList();
        Enumeration e = session.getAttributeNames();
        while (e.hasMoreElements()) {
            names.add(e.nextElement());
        }

        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            session.removeAttribute(name);
        }

    }


}
