/*
 * Routes a servlet request to the Action named by its ".action" parameter. The first request for a
 * name creates the Action by reflection, and later requests with that name reuse the same object
 * from the table. Because one Action object can serve many requests at once, an action class must
 * handle concurrent doAction calls. getInstance returns one static ActionHander, but the public
 * constructor also allows separate instances, and each of those has its own table.
 */
package com.syvatia.newportal.action;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * 门户Action事件处理器类
 * <p/>
 * 实现一个Singleton单例模式
 */
public class ActionHander {

    private static Category log = Category.getInstance(ActionHander.class.getName());
    private static ActionHander instance = new ActionHander();
    /**
     * The key is the raw .action value. Only Actions that were created successfully are stored, so
     * a name that fails to load is tried again on every request.
     */
    private Map _actions = new Hashtable();

    public static ActionHander getInstance() {
        return instance;
    }

    public ActionHander() {
    }

    /**
     * 处理具体的Action
     *
     * @param request  HttpServletRequest对象
     * @param response HttpServletResponse对象
     * @throws ActionException 门户Action异常类
     * @throws ExitException   门户Exit（退出）异常类
     */
    public void processAction(HttpServletRequest request,
                              HttpServletResponse response) throws ActionException, ExitException {
        String actionName = request.getParameter(".action");
        // A request without the parameter is ignored rather than treated as an error.
        if (actionName == null) {
            return;
        }

        Action action = (Action) _actions.get(actionName);

        if (action != null) {
            action.doAction(request, response);
            return;
        }

        // The name maps to a class in this package, e.g. .action=Foo loads
        // com.syvatia.newportal.action.Foo.
        String actionClassname = "com.syvatia.newportal.action." + actionName;

        try {
            // newInstance needs an accessible no-argument constructor. A class that exists but
            // does not implement Action fails the cast with a ClassCastException, which none of
            // these catch blocks handle.
            action = (Action) Class.forName(actionClassname).newInstance();
        } catch (InstantiationException ie) {
            log.error(ie.getMessage(), ie);
        } catch (IllegalAccessException iae) {
            log.error(iae.getMessage(), iae);
        } catch (ClassNotFoundException cnfe) {
            log.error(cnfe.getMessage(), cnfe);
        }

        // If loading failed, the error has already been logged and the request ends unhandled
        // without throwing.
        if (action != null) {
            _actions.put(actionName, action);
            action.doAction(request, response);
        }
    }
}
