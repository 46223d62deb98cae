/*
 * Runs the portal's request pipeline: login check, portal actions, page selection and the action
 * portlet, then rendering of either a single portlet or the whole screen. init sets up Environment
 * and ServicesManager before any request, and destroy shuts the services down. The doXxxPost
 * variants differ only in response handling: written directly, buffered in memory, or
 * gzip-compressed. All of them route failures to doException, which includes an error JSP carrying
 * the stack trace. ExtServlet also calls the static process and doException, passing an extended
 * window state.
 */
package com.syvatia.newportal;

import com.syvatia.newportal.action.ActionException;
import com.syvatia.newportal.action.ActionHander;
import com.syvatia.newportal.action.ExitException;
import com.syvatia.newportal.cantainer.PortletWindow;
import com.syvatia.newportal.cantainer.portlet.EWindowState;
import com.syvatia.newportal.layout.LayoutManager;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.om.UserNotFoundException;
import com.syvatia.newportal.om.conf.PageData;
import com.syvatia.newportal.om.conf.PortletData;
import com.syvatia.newportal.security.LoginCheckFactory;
import com.syvatia.newportal.security.TimeoutException;
import com.syvatia.newportal.services.ServicesManager;
import com.syvatia.newportal.util.PortalException;
import com.syvatia.newportal.util.PortalManipulator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * 门户主servlet
 */

public class Servlet extends HttpServlet {
    private static Category log = Category.getInstance(Servlet.class);
    private static final String _ACCEPT_ENCODING = "Accept-Encoding";
    private static final String _GZIP = "gzip";
    /**
     * The container sets this request attribute during a RequestDispatcher include, so its
     * presence marks an included request.
     */
    private static final String _INCLUDE = "javax.servlet.include.request_uri";
    public static final String USER_AGENT = "USER-AGENT";
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
        // Environment is initialised first, so logging and the portal properties are in place
        // before ServicesManager.init runs.
        Environment.getInstance().init(config);
        ServicesManager.getInstance().init(); 
    }


    public String getServletInfo() {
        return "Portal Server 3.4.0";
    }


    public void destroy() {
		ServicesManager.getInstance().destroy();
    }


    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException  {
            doPost(request, response);
   }


    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException  {
            doNormalPost(request, response);
        }

    protected void doWrapperPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException  {
            // Buffers the whole response so its length can be sent as Content-Length before the
            // bytes are written. Nothing is written when the buffer is null.
            WrapperResponse wrapperResponse = new WrapperResponse(response);
            try {
                Servlet.process(request,wrapperResponse,null);
                byte[] b;
                if((b =wrapperResponse.toByteArray()) != null ){
                    response.setContentLength(b.length);
                    response.getOutputStream().write(b,0,b.length);     
                }
            }catch (Exception e){
                Servlet.doException(request, response,e, "PortalServer");
            }
        }

    protected void doCompressionPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
            try {
                // Compression is skipped for included requests, for clients whose Accept-Encoding
                // lacks gzip, and for Netscape 4 agents. Otherwise finishResponse is called after
                // processing to complete the compressed body.
                if (_isInclude(request) || !_isGZip(request) || is_ns_4(request)){
                    Servlet.process(request,response,null);
                }
                else {
                    CompressionResponse compressionResponse = new CompressionResponse(response);
                    Servlet.process(request,compressionResponse,null);
                    compressionResponse.finishResponse();
                }
            }
            catch (Exception e){
                Servlet.doException(request, response,e, "PortalServer");
            }      
    }


    protected void doNormalPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException  {
        try {
        	Servlet.process(request,response,null);
         } 
        catch (Exception e){
          Servlet.doException(request, response,e, "PortalServer");
        }
          
    }
    
    /**
     * Static so that ExtServlet can share it. extWindowState is null for normal page requests and
     * non-null for extended URLs. A PortalException from page or portlet processing propagates to
     * the caller.
     */
    public static void process(HttpServletRequest request, HttpServletResponse response,WindowState extWindowState) throws ServletException, IOException, PortalException{
        // Set before any parameter is read, so request parameters are decoded as UTF-8.
        request.setCharacterEncoding("UTF-8");
        response.addHeader("SyvatiaPortal-Version","SyvatiaPortal/3.4.0");
    	  /*
    	   * 处理页面登录
    	   */
          try {
        	  // Login failures are logged and processing continues, so a request that fails the
        	  // check still reaches action and page handling.
        	  LoginCheckFactory.getInstance().check(request,response);
        	  
          }catch(TimeoutException e){
        	  log.error(e.getMessage(),e); 
          }catch(UserNotFoundException e){
        	  log.error(e.getMessage(),e); 
          }
          catch(PortalException e){
        	  log.error(e.getMessage(),e);
          }
          /*
           * 处理门户Action（.action参数）
           */
          try {
        	  // ExitException stops processing at once, with no rendering. Other ActionExceptions
        	  // are only logged, and the page is still rendered.
        	  ActionHander.getInstance().processAction(request, response);
          }catch(ExitException e){
        	  return;
          }catch(ActionException e){
        	  log.error(e.getMessage(),e);
          }
          
          /*
           * 处理页面
           */
        PortalManipulator.processPage(request, response);  
        /*
         * 处理动作portlet
         */
        PortletWindow actionPortletWindow = PortalManipulator.processActionPortlet(request, response);
        LoginUser user = PortalManipulator.getLoginUser(request);
        if (actionPortletWindow != null ){
        	actionPortletWindow.setExtWindowState(extWindowState);
        	PageData cpageData = null;
        	cpageData = user.getUserConfig().getCurrentPageData();
        	// Goes one level into a nested current page when one exists, so portlet data is looked
        	// up on that inner page.
        	if (cpageData != null &&  cpageData.getCurrentPageData() != null){
        		cpageData = cpageData.getCurrentPageData();
        	}
        	  /*
        	   * 非独立portlet window时，将portlet状态同步到页面配置
        	   */
        	if (cpageData != null && extWindowState == null){
        		PortletData pdata = cpageData.getPortletData(actionPortletWindow.getPortletId());
        		if (pdata != null){

        			if (actionPortletWindow.getPortletMode() != null){
        				pdata.setPortletMode(actionPortletWindow.getPortletMode());
        			}
        		
        			if (actionPortletWindow.getWindowState() != null){
        				// MAXIMIZED is stored only when the page has no maximized portlet recorded
        				// yet. For example, with one already recorded, a maximize request leaves
        				// this portlet's stored state unchanged, while other states are always
        				// stored.
        				if (!actionPortletWindow.getWindowState().equals(WindowState.MAXIMIZED)
        						|| (cpageData.getMaximizedPortletData() == null)){
        					pdata.setWindowState(actionPortletWindow.getWindowState());
        				}
        			}
        			if (pdata.getTitle() != null)
        				actionPortletWindow.setTitle(pdata.getTitle());
        		}
        	}
        	  /*
			   * 如果需要重定向，则执行重定向
			   */
			if (actionPortletWindow.getSendRedirect() != null) {
                log.debug("sendRedirect:" + actionPortletWindow.getSendRedirect());
				response.sendRedirect(actionPortletWindow.getSendRedirect());
	            return;
			}        	
        }else{
      	  /*
      	   * 处理独立portlet window
      	   */
	    	if (extWindowState != null){
	    		// With no action portlet, an extended URL must name one in .pname; if the name is
	    		// missing, nothing is rendered.
	    		String portletName = request.getParameter(".pname");
	    		if (portletName == null){
	                return;
	    		}
                actionPortletWindow = PortalManipulator.createActionPortlet(request, response, portletName);
                actionPortletWindow.setExtWindowState(extWindowState);
				actionPortletWindow.setActivePortlet(true);
				String pstate = request.getParameter(".pstate");
				String pmode = request.getParameter(".pmode");
				
				// .pstate and .pmode are used as raw strings to build the window state and portlet
				// mode.
				if (pstate != null) actionPortletWindow.setWindowState(new WindowState(pstate));
				if (pmode != null) actionPortletWindow.setPortletMode(new PortletMode(pmode));
	    	}        	
        }
          /*
           * 显示页面
           */
		if (actionPortletWindow != null && EWindowState.PNULL.equals(actionPortletWindow.getExtWindowState())){
			try{
				LayoutManager.getInstance().showPortlet(request,response,actionPortletWindow);
				return;
			}catch(PortalException e){
				throw new ServletException(e.getMessage(),e);
			}
		}
          try {
              LayoutManager.getInstance().showScreen(request,response,user);

          }catch(PortalException e){
  			  log.error(e.getMessage(),e); 
              throw new ServletException(e.getMessage(),e);
          }
        // Reached only after showScreen succeeds. It hands the window, which may be null, back to
        // PortalManipulator.
        PortalManipulator.returnPortletWindow(actionPortletWindow);
    }

    /**
     * Logs the error, captures its stack trace as text, and includes /portlet_error.jsp with
     * PORTLETID and ERROR request attributes. Failures of the include itself are only logged, and
     * an IllegalStateException is also caught and logged.
     */
    public static void doException(HttpServletRequest request, HttpServletResponse response, Throwable e, String portletId){
        try {
            log.error(e.getMessage(), e);
		    ByteArrayOutputStream bos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(bos));
            try {
                request.setCharacterEncoding("UTF-8");
                response.addHeader("Pragma", "no-cache");
                response.addHeader("Cache-Control", "no-cache");
                // An Expires date in the past, together with the no-cache headers, marks the error
                // page as already stale for caches.
                response.addHeader("Expires", "Thu,01 Jan 1970 00:00:01 GMT");
                response.setContentType("text/html;charset=UTF-8");  
                request.setAttribute("PORTLETID", portletId);
                request.setAttribute("ERROR",bos.toString());         
                request.getRequestDispatcher("/portlet_error.jsp").include(request, response);
            }
            catch (ServletException servletException) {
                log.error(servletException.getMessage(), servletException);
            }
            catch (IOException ioException) {
                log.error(ioException.getMessage(), ioException);
            }
        }
        catch (IllegalStateException ex) {
            log.error(ex.getMessage(), ex);
        }
    }
    
    private boolean _isGZip(HttpServletRequest req) {
        String acceptEncoding = req.getHeader(_ACCEPT_ENCODING);

        // Substring match, so any Accept-Encoding containing gzip, such as "gzip, deflate",
        // counts.
        if (acceptEncoding != null && acceptEncoding.indexOf(_GZIP) != -1) {
            return true;
        }
        else {
            return false;
        }
    }
      
    private boolean _isInclude(HttpServletRequest req) {
        String uri = (String) req.getAttribute(_INCLUDE);

        if (uri == null) {
            return false;
        }
        else {
            return true;
        }
    }

    public static boolean is_ns_4(HttpServletRequest req) {
        if (req == null) {
            return false;
        }

        String agent = req.getHeader(USER_AGENT);

        if (agent == null) {
            return false;
        }

        agent = agent.toLowerCase();
        // Internet Explorer agents also carry a Mozilla/4.0 token, so they are excluded before the
        // check below.
        if (is_ie(req)) {
            return false;
        }
        
        // Any remaining agent containing mozilla/4. is treated as Netscape 4.
        if (agent.indexOf("mozilla/4.") != -1) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean is_ie(HttpServletRequest req) {
        if (req == null) {
            return false;
        }

        String agent = req.getHeader(USER_AGENT);

        if (agent == null) {
            return false;
        }

        agent = agent.toLowerCase();

        // The match is case-insensitive because the agent was lowercased, and "msie" may appear
        // anywhere in it.
        if (agent.indexOf("msie") != -1) {
            return true;
        }
        else {
            return false;
        }
    }

}
