/*
 * Renders the portal's HTML through Velocity templates, each chosen by LayoutUtil.getThemeFile
 * from the user's skin theme and locale. showScreen draws the outer screen, showPage the page
 * tabs, and showController either the portlet columns of a page or a single maximized portlet.
 * showControl draws the decoration and mode or state links around one portlet window, and
 * showPortlet hands the window to the PortletContainer to render its content. Each method fetches
 * a context from the VelocityService, fills it and merges one template into the response. Any
 * failure is rethrown as a PortalException that keeps the original cause.
 */
package com.syvatia.newportal.layout;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.cantainer.PortletContainer;
import com.syvatia.newportal.cantainer.PortletContainerException;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.portlet.EWindowState;
import com.syvatia.newportal.cantainer.portlet.impl.PortletURLImpl;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.PortalUserManager;
import com.syvatia.newportal.om.conf.PageData;
import com.syvatia.newportal.om.conf.PortletData;
import com.syvatia.newportal.om.conf.WidthData;
import com.syvatia.newportal.security.PermissionAction;
import com.syvatia.newportal.security.PortletAccessControllerUtil;
import com.syvatia.newportal.services.ServicesManager;
import com.syvatia.newportal.util.PortalException;
import com.syvatia.newportal.util.PortalManipulator;
import com.syvatia.newportal.velocity.VelocityService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.apache.log4j.Category;
import org.apache.velocity.VelocityContext;

/**
 * LayoutManager that builds every portal view from Velocity templates. Windows taken from the
 * PortletContainer are always handed back through PortalManipulator.returnPortletWindow.
 */
public class VmLayoutManager extends LayoutManager {

	private static Category log = Category.getInstance(VmLayoutManager.class);

	/**
	 * Works out the theme, colour and background image, marks the response as uncacheable, then
	 * merges the theme's ".screen.vm" template. The context also says whether the request's action
	 * portlet is shown alone or detached.
	 */
	public void showScreen(HttpServletRequest request, HttpServletResponse response, LoginUser user) throws PortalException {
		String theme = user.getUserConfig().getSkin().getTheme();
		String color = user.getUserConfig().getSkin().getColor();

		// 以选定的主题和语言来获取模板。
		String file = LayoutUtil.getThemeFile(theme, user.getUserLocale(), "default", ".screen.vm");
		// With context path "/portal", theme "blue" and colour "red", this gives
		// "/portal/skins/blue/colors/red".
		String colorsecheme=request.getContextPath() + "/skins/" + theme + "/colors/" + color;

		boolean hasLoggedIn = user.hasLoggedIn(); // 用户是否已登录
		String loginName = user.getLoginName();
		// loginName must not be null, because toLowerCase is called on it; the lowercased value is
		// passed as the id for the user's own background.
		String userid=loginName.toLowerCase();

		// Disk path and URL prefix of the same userbg folder: the first locates files, the second
		// is what the page links to.
		String filepath=request.getRealPath("/")+"/userbg/";
		String urlpath=request.getContextPath()+"/userbg/";
		
		String bgtype= user.getUserConfig().getParameter("bgid");
		String userbg="";
		// A missing "bgid" or "system" uses the skin's bg.gif, "ownbg" asks PortalUserManager for
		// the user's uploaded image, and any other value names a stock image. For example "3"
		// gives "/portal/userbg/systembg/3.gif".
		if(bgtype==null||bgtype.equals("system")){
			userbg=colorsecheme + "/images" + "/bg" + ".gif";
		}else{	
			if(bgtype.equals("ownbg")){		
			
				userbg=PortalUserManager.getInstance().showBackground(userid,filepath,urlpath,response);
			    
			}else{
				userbg=urlpath+"systembg/"+bgtype+".gif";
			}				
			
		}
		
		// Headers are set before the template is merged, because they must precede any body
		// output. The Expires date at the epoch makes the page already stale.
		response.setContentType("text/html;charset=UTF-8");
		response.addHeader("Pragma", "no-cache");
		response.addHeader("Cache-Control", "no-cache");
		response.addHeader("Expires", "Thu,01 Jan 1970 00:00:01 GMT");

		try {
			VelocityService vservice = (VelocityService) ServicesManager.getInstance().getService(VelocityService.class);
			VelocityContext context = vservice.getContext(request, response);
			
			
			// logouturl是处理单点登录一点登出的问题。
		    context.put("logouturl", Environment.getInstance().getParameter("portal.idslogouturl",""));
			
			// HttpUtils.getRequestURL returns scheme, host, port and path without the query
			// string, giving the template a URL that points back to this page.
			context.put("okurl", HttpUtils.getRequestURL(request).toString());
			
			context.put("theme", theme);
			context.put("color", color);
			
			context.put("userbg", userbg);
			
			context.put("user", user);

			context.put("colorsecheme", colorsecheme);

			context.put("hasLoggedIn", new Boolean(hasLoggedIn));
			context.put("loginName", loginName);
			
			PortletWindow actionPortletWindow = PortalManipulator.getActionPortlet(request, response);
			// Both flags default to false and at most one is set true below, and only when an
			// action portlet exists and its extended window state is ALONE or DETACH.
			context.put("alone", new Boolean(false));
			context.put("detach", new Boolean(false));
			if (actionPortletWindow != null){
				WindowState state=actionPortletWindow.getExtWindowState();
				context.put("portletwindow",actionPortletWindow);
				if (EWindowState.ALONE.equals(state)){
					context.put("alone", new Boolean(true));
				}else if (EWindowState.DETACH.equals(state)){
					context.put("detach", new Boolean(true));
				}
			}
			
			vservice.mergeTemplate(request, response, file, context);

		} catch (Exception e) {
			// Template errors and service lookup failures alike are wrapped, with the original
			// exception kept as the cause.
			throw new PortalException(e.getMessage(),e);
		}


	}

	/**
	 * Collects the names of the top-level pages, of the current page's sub-pages and of the
	 * temporary "other" pages, then merges the ".page.vm" template. A negative current page index
	 * marks the current page as one of the other pages.
	 */
	public void showPage(HttpServletRequest request, HttpServletResponse response, LoginUser user) throws PortalException {
		List pages = user.getUserConfig().getPages();
		// A null page list is treated as empty, so the template always gets a list for "pages".
		if (pages == null){
			pages=new ArrayList();
		}
		
        String theme = user.getUserConfig().getSkin().getTheme();

		// 以选定的主题和语言来获取模板。
		String file = LayoutUtil.getThemeFile(theme, user.getUserLocale(), "default", ".page.vm");
		try {
			VelocityService vservice = (VelocityService) ServicesManager.getInstance().getService(VelocityService.class);
			VelocityContext context = vservice.getContext(request, response);
			Iterator it = pages.iterator();
			List pagenames=new ArrayList();
			
			PageData pData=null;
			PageData cpageData=user.getUserConfig().getCurrentPageData();
			int cpage=user.getUserConfig().getCurrentPage();
		     
			// 得到所有页的名称
			while(it.hasNext()){
				pData=(PageData)it.next();
				pagenames.add(pData.getName());
			}
			// spage stays -1 and spagenames stays null when the current page is null or has no
			// sub-page list.
			int spage=-1;
			PageData spageData=null;
			List spagenames=null;
			if (cpageData!=null&&cpageData.getPages()!=null){
			  spage=cpageData.getCurrentPage();
			  spagenames=new ArrayList();
			  spageData=cpageData.getCurrentPageData();
			  List tlist=cpageData.getPages();
			  it=tlist.iterator();
			  while(it.hasNext()){
			  	pData=(PageData)it.next();
			  	spagenames.add(pData.getName());
			  }
			}
			
			// 得到临时页的名称
			List otherPages=user.getUserConfig().getOtherPages();
		    List otherPageNames=new ArrayList();
		    if (otherPages != null){
		       it=otherPages.iterator();
		       while(it.hasNext()){
		          pData=(PageData)it.next();
		          otherPageNames.add(pData.getName());
		       }
		    }
		    context.put("otherpages",otherPageNames);
		    // For cpage -2, ocpage is 2 and isOtherPage is true; for cpage 0 or above, isOtherPage
		    // is false and ocpage equals cpage.
		    context.put("ocpage",new Integer(Math.abs(cpage)));
		    context.put("isOtherPage",cpage<0?new Boolean(true):new Boolean(false));
			
			context.put("pages", pagenames);
			context.put("spages",spagenames);
			// The selected sub-page wins over its parent; with no sub-page this is the current top
			// page, which may itself be null.
			context.put("pagedata",spageData==null?cpageData:spageData);
			context.put("cpage", new Integer(cpage));
			context.put("spage", new Integer(spage));
			vservice.mergeTemplate(request, response, file, context);

		} catch (Exception e) {
			throw new PortalException(e.getMessage(),e);
		}

	}

	/**
	 * Checks VIEW permission first and returns without writing anything when it is denied. It then
	 * fills a fresh PortletWindow from the stored PortletData and renders it through the
	 * window-based showControl.
	 */
	public void showControl(HttpServletRequest request, HttpServletResponse response, PortletData portlet, LoginUser user) throws PortalException {
		//detecting permission
		if (!PortletAccessControllerUtil.checkPermission(user,portlet.getName(),PermissionAction.VIEW)){
			return;
		}
		
		PortletContainer portletContainer = (PortletContainer) ServicesManager.getInstance().getService(PortletContainer.class);
		//能通知创建一个新的PortletWindow，这个是用来显示在某个Page中Portlet了。
		PortletWindow portletWindow = portletContainer.getNewPortletWindow(request);
		try {
			//得到用户动作中的PortletWindow，这个是用户请求要求动作的那个Portlet的PortletWindow
			PortletWindow actionPortletWindow = PortalManipulator.getActionPortlet(request, response);
			//把PortletData中的属性设置给PortletWindow的属性
			portletWindow.setPortletId(portlet.getName());
			portletWindow.setPortletMode(portlet.getPortletMode());
			portletWindow.setWindowState(portlet.getWindowState());
			portletWindow.setLoginName(user.getLoginName());
		    if (portlet.getTitle() != null){
		     	 portletWindow.setTitle(portlet.getTitle());
		    }
			// Only the portlet the request acts on takes its mode and state from the request and
			// is marked active. Every other portlet keeps the mode and state stored in its
			// PortletData.
			if (actionPortletWindow != null && portletWindow.getPortletId().equals(actionPortletWindow.getPortletId())){
				portletWindow.setPortletMode(actionPortletWindow.getPortletMode());
				portletWindow.setWindowState(actionPortletWindow.getWindowState());
				portletWindow.setActivePortlet(true);
			}
			

			//显示出Portlet的Control部分
			showControl(request, response, portletWindow, user);
			//把PortletWindow的标题回写给PortletData
		    if (portletWindow.getTitle() != null){
		     	 portlet.setTitle(portletWindow.getTitle());
		    }
			
		} finally {
			// In finally, so the window goes back even when rendering throws.
			PortalManipulator.returnPortletWindow(portletWindow);
		}

	}

	/**
	 * Builds maximize, minimize, help, edit and restore URLs for the window and merges the
	 * ".control.vm" template. A link that does not apply stays null. Windows with no portlet
	 * application are logged and skipped.
	 */
	public void showControl(HttpServletRequest request, HttpServletResponse response, PortletWindow portletWindow, LoginUser user) throws PortalException {
        //如果要显示的Portlet的PortletApplicaion未定义就什么都不做了
		if (portletWindow.getPortletApp() == null) {
			log.error("get portletApp id='" + portletWindow.getPortletId() + "', name='" + portletWindow.getPortletName() + "' is null.");
			return;
		}

        String theme = user.getUserConfig().getSkin().getTheme();
		// 以选定的主题和语言来获取模板。
		String file = LayoutUtil.getThemeFile(theme, user.getUserLocale(), "default", ".control.vm");
		try {
			VelocityService vservice = (VelocityService) ServicesManager.getInstance().getService(VelocityService.class);
			VelocityContext context = vservice.getContext(request, response);

			String maximizedLink = null;
			String minimizedLink = null;
			String helpLink = null;
			String editLink = null;
			String restoreLink = null;
			String detachLink = null;
			String printLink = null;

			// Cleared first so no link or title that is not rebuilt for this window can carry a
			// value from an earlier use of the context.
			context.remove("maximizedLink");
			context.remove("minimizedLink");
			context.remove("helpLink");
			context.remove("editLink");
			context.remove("restoreLink");
			context.remove("printLink");
			context.remove("detachLink");
			context.remove("channeltitle");

			context.put("portletwindow",portletWindow);
			context.put("showcontrol",new Boolean(portletWindow.getPortletEntity().isShowcontrol()));
			// Title precedence: the window's own title, then the channel title, then an empty
			// string.
			context.put("channeltitle",portletWindow.getTitle()==null?
					                   (portletWindow.getChannelTitle()==null?"":portletWindow.getChannelTitle())
					                   :portletWindow.getTitle());
			String portletid=portletWindow.getPortletId();
			if (portletid == null){
				portletid="syvatia";
			}
			context.put("portletid",portletid);
			// One URL object is reused for every link. Each fillPortletURL overwrites it, so
			// toString must be taken right after each fill and before the next.
			PortletURLImpl purl=new PortletURLImpl();

			// Detached windows get no maximize or minimize link. Otherwise each is offered only
			// when the window is not already in that state.
			if (!EWindowState.DETACH.equals(portletWindow.getExtWindowState())){
				if (!WindowState.MAXIMIZED.equals(portletWindow.getWindowState())) {
					purl.fillPortletURL(portletWindow.getPortletId(),portletWindow.getPortletName(),
							PortletURLImpl.RENDER_TYPE_URL,portletWindow.getPortletMode(),
							WindowState.MAXIMIZED,PortalManipulator.getPortalURL(request).toString(),portletWindow.getExtWindowState());
					maximizedLink=purl.toString();
				}
				
				//再加一个小化的链接
				
				if (!WindowState.MINIMIZED.equals(portletWindow.getWindowState())){
					purl.fillPortletURL(portletWindow.getPortletId(),portletWindow.getPortletName(),
							PortletURLImpl.RENDER_TYPE_URL,portletWindow.getPortletMode(),
							WindowState.MINIMIZED,PortalManipulator.getPortalURL(request).toString(),portletWindow.getExtWindowState());
					minimizedLink=purl.toString();
				}
			}
			
			// Help is offered whenever the application supports HELP for the window's content
			// type, even when the window is already in help mode, and always opens maximized.
			if (portletWindow.getPortletApp().isSupportedPortletMode(portletWindow.getResponseContentType(), PortletMode.HELP)) {
				purl.fillPortletURL(portletWindow.getPortletId(),portletWindow.getPortletName(),
						PortletURLImpl.RENDER_TYPE_URL,PortletMode.HELP,
						WindowState.MAXIMIZED,
						PortalManipulator.getPortalURL(request).toString(),
						portletWindow.getExtWindowState());
				helpLink=purl.toString();
			}
			// Edit needs both support for EDIT and a mode other than EDIT, and opens maximized.
			if (portletWindow.getPortletApp().isSupportedPortletMode(portletWindow.getResponseContentType(), PortletMode.EDIT)) {
				if (!PortletMode.EDIT.equals(portletWindow.getPortletMode())) {
					purl.fillPortletURL(portletWindow.getPortletId(),portletWindow.getPortletName(),
							PortletURLImpl.RENDER_TYPE_URL,PortletMode.EDIT,
							WindowState.MAXIMIZED,PortalManipulator.getPortalURL(request).toString(),
							portletWindow.getExtWindowState());
					editLink=purl.toString();
				}
			}
			// Restore goes back to VIEW mode in NORMAL state. A window maximized in EDIT therefore
			// gets restore and minimize links, plus help if supported, but no maximize or edit
			// link.
			if (!WindowState.NORMAL.equals(portletWindow.getWindowState())) {
				purl.fillPortletURL(portletWindow.getPortletId(),portletWindow.getPortletName(),
						PortletURLImpl.RENDER_TYPE_URL,PortletMode.VIEW,
						WindowState.NORMAL,PortalManipulator.getPortalURL(request).toString(),
						portletWindow.getExtWindowState());
				restoreLink=purl.toString();
			}

			context.put("maximizedLink", maximizedLink);
			context.put("minimizedLink", minimizedLink);
			context.put("helpLink", helpLink);
			context.put("editLink", editLink);
			context.put("restoreLink", restoreLink);
			context.put("printLink", printLink);
			context.put("detachLink", detachLink);

			vservice.mergeTemplate(request, response, file, context);
		} catch (Exception e) {
            // Logged here as well as wrapped.
            log.error(e.getMessage(),e);
			throw new PortalException(e.getMessage(),e);
		} 

	}

	/**
	 * Prints a small notice when there is no page. Otherwise it shows one portlet alone when
	 * either the request's action portlet or the current page has one maximized, and lays out all
	 * columns only when neither does.
	 */
	public void showController(HttpServletRequest request, HttpServletResponse response, PageData page, LoginUser user) throws PortalException {
		if (page == null) {
			try {
				response.getWriter().print("<pre>no page!</pre>");
			} catch (IOException e1) {
				log.error(e1.getMessage(),e1);
			}
			return;
		}

        String theme = user.getUserConfig().getSkin().getTheme();
		String file = LayoutUtil.getThemeFile(theme, user.getUserLocale(), "default", ".controller.vm");
		PortletWindow actionPortletWindow = PortalManipulator.getActionPortlet(request, response);
		// The action portlet's window state must be non-null here. A maximized action portlet is
		// shown through a fresh window copied from it, bypassing the page layout and the
		// PortletData permission check.
		if (actionPortletWindow != null && actionPortletWindow.getWindowState().equals(WindowState.MAXIMIZED)) {
			PortletContainer portletContainer = (PortletContainer) ServicesManager.getInstance().getService(PortletContainer.class);
			PortletWindow portletWindow = portletContainer.getNewPortletWindow(request);
			try {
				portletWindow.setPortletId(actionPortletWindow.getPortletId());
				portletWindow.setPortletMode(actionPortletWindow.getPortletMode());
				portletWindow.setWindowState(actionPortletWindow.getWindowState());
				portletWindow.setLoginName(user.getLoginName());
				if (actionPortletWindow.getTitle() != null) {
					portletWindow.setTitle(actionPortletWindow.getTitle());
				}
				portletWindow.setActivePortlet(true);
				showControl(request, response, portletWindow, user);
		    
			} finally {
				PortalManipulator.returnPortletWindow(portletWindow);
			}
			return;
		}
		
		PageData cpData=user.getUserConfig().getCurrentPageData();
		
		PortletData pdata=null;
		
		// When a sub-page is selected, only its maximized portlet is consulted, never the parent
		// page's.
		if (cpData!=null){
			PageData spData=cpData.getCurrentPageData();
			if (spData!=null){
				pdata=spData.getMaximizedPortletData();
			}else{
				pdata=cpData.getMaximizedPortletData();
			}
		}
		// 页面中有最大化的portlet时只显示它
		if (pdata != null) {
			// Goes through the PortletData overload, so the VIEW permission check applies.
			showControl(request, response, pdata, user);
			return;
		}

		try {
			VelocityService vservice = (VelocityService) ServicesManager.getInstance().getService(VelocityService.class);
			VelocityContext context = vservice.getContext(request, response);
			// Only the first WidthData is used. A page with no widths gets a single column of
			// "100%".
			WidthData wd = (WidthData)(page.getWidths() != null && page.getWidths().size() >= 1 ? page.getWidths().get(0) : new WidthData(0,"100%"));

			// 列宽以逗号分隔，每个宽度对应一列
			String[] ws = LayoutUtil.spliceString(wd.getValue(), ',');
		    // Guards against a null or empty split so there is always at least one full-width
		    // column.
		    if (ws==null||ws.length<1){
		       	ws=new String[1];
		       	ws[0]="100%";
		    }
		    List columns = new ArrayList();
			for (int i = 0; i < ws.length; i++) {
				List ps = page.getPortlets(i,0);
				columns.add(new ColumnData(ws[i],ps));
			}
			context.put("columns", columns);

			vservice.mergeTemplate(request, response, file, context);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new PortalException(e.getMessage(),e);
		}

	}

	/**
	 * Minimized windows produce no output. Otherwise the container renders the portlet content
	 * straight into the response.
	 */
	public void showPortlet(HttpServletRequest request, HttpServletResponse response, PortletWindow portletWindow) throws PortalException {
		if (WindowState.MINIMIZED.equals(portletWindow.getWindowState())) {
			return;
		}

		PortletContainer portletContainer = (PortletContainer) ServicesManager.getInstance().getService(PortletContainer.class);
		try {
			// Each of the three checked exceptions the container can throw is logged and wrapped
			// alike.
			portletContainer.renderPortlet(portletWindow, request, response);
		} catch (PortletException e) {
			log.error(e.getMessage(),e);
			throw new PortalException(e.getMessage(),e);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
			throw new PortalException(e.getMessage(),e);
		} catch (PortletContainerException e) {
			log.error(e.getMessage(),e);
			throw new PortalException(e.getMessage(),e);
		}
	}

}
