/*
 * Builds and caches the per-request Velocity context and renders template files with it.
 * getContext fills a context once per request with links, servlet objects and an include helper.
 * When the request has a LoginUser, it also adds that user's skin and identity values, then stores
 * the context as a request attribute. mergeTemplate resolves a file under the application's real
 * path, rejects anything outside it and evaluates the file text into the response writer. init
 * configures the Velocity engine from WEB-INF/conf/velocity.properties.
 */
package com.syvatia.newportal.velocity;

import com.syvatia.newportal.Environment;
import com.syvatia.newportal.layout.LayoutManager;
import com.syvatia.newportal.om.LoginUser;
import com.syvatia.newportal.util.PortalException;
import com.syvatia.newportal.util.PortalManipulator;
import com.syvatia.newportal.util.PortalURL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VelocityServiceImpl implements VelocityService{
    private static Category log = Category.getInstance(VelocityServiceImpl.class);
    private static final String VECLOCITY_CONTEXT="com.syvatia.newportal.velocity.VelocityServiceImpl.VECLOCITY_CONTEXT";
    /**
     * Static path-to-text cache shared across requests and separate from the one in PageAnalysis;
     * entries are replaced when a file's modification time changes.
     */
    private static Hashtable cache=new Hashtable(20);

    /**
     * Set at the start of init, so isInit reports true even if configuration failed.
     */
    private boolean isinit=false;

    public VelocityServiceImpl() {
    }

    /**
     * 根据request获得Context
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @return VelocityContext
     * @throws PortalException
     */
    public VelocityContext getContext(HttpServletRequest request,
                                      HttpServletResponse response) throws PortalException{
        // Reusing the attribute means every call within one request sees the same context and any
        // values added to it.
        VelocityContext ct = (VelocityContext) request.getAttribute(VECLOCITY_CONTEXT);
        if (ct == null) {
            //如果没有context,则创建新的context
            ct = new VelocityContext();
            ct.put("realpath", Environment.getInstance().getRealPath());
            //放入一些portal内容
            PortalURL url = PortalManipulator.getPortalURL(request);
            ct.put("baseLink", url.getBaseLink());
            ct.put("rootLink", url.getRootLink());
            ct.put("thisPageLink", url.getThisPageLink());
            ct.put("request", request);
            ct.put("response", response);
            ct.put("session", request.getSession());
            ct.put("application", Environment.getInstance().getServletContext());
            ct.put("layoutManager", LayoutManager.getInstance());
            // 模板中以$include.html(file)和$include.plugin(class)使用
            try {
                // The helper registers itself in the context as include; its root stays unset, so
                // includes are confined to the real path when one is known.
                new PageAnalysis(request, response, ct).setPath(Environment.getInstance().getRealPath());
            } catch (Exception e) {
                throw new PortalException(e.getMessage(), e);
            }
            LoginUser user = PortalManipulator.getLoginUser(request);
            if (user != null) {
                String theme = user.getUserConfig().getSkin().getTheme();
                String color = user.getUserConfig().getSkin().getColor();
                // Example: theme blue and color red give skins/blue/colors/red.
                String colorsecheme = "skins/"+theme+"/colors/"+color;
                boolean hasLoggedIn = user.hasLoggedIn();
                String loginName = user.getLoginName();

                ct.put("theme", theme);
                ct.put("color", color);
                ct.put("user", user);
                ct.put("colorsecheme", colorsecheme);
                ct.put("hasLoggedIn", new Boolean(hasLoggedIn));
                ct.put("loginName", loginName);
                ct.put("cn",user.getCn());
                ct.put("sn",user.getSn());
                ct.put("mail",user.getMail());

                ct.put("layoutManager", LayoutManager.getInstance());
            }
            // Stored only after full population, so later calls skip the setup.
            request.setAttribute(VECLOCITY_CONTEXT,ct);
        }
        return ct;
    }

    /**
     * 合并模板
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param filename String,相对于应用根目录的地址
     * @param context VelocityContext
     * @throws Exception
     */
    public void mergeTemplate(HttpServletRequest request,
                                   HttpServletResponse response,String filename,VelocityContext context) throws Exception{
        String realpath=Environment.getInstance().getRealPath();
        // filename is relative to the application root; the canonical paths below catch ..
        // segments that would leave it, throwing FileNotFoundException with the name as given.
        String fullname=realpath+"/"+filename;
        // With no real path the check is skipped.
        if(realpath!=null){
            String base=new File(realpath).getCanonicalPath();
            String target=new File(fullname).getCanonicalPath();
            String prefix=base.endsWith(File.separator)?base:base+File.separator;
            if(!target.equals(base) && !target.startsWith(prefix)){
                throw new FileNotFoundException(filename);
            }
        }
        // The file is read directly rather than through Velocity's resource loader, then evaluated
        // into the response writer.
        Velocity.evaluate(context,response.getWriter(), "html",getFileString(fullname));
    }

    protected String getFileString(String filename) throws Exception{
        //检查缓存，如果缓存有对应的文件返回内容
        TCache tc= (TCache)cache.get(filename);
        File file=new File(filename);
        // Missing files give 0, and the stream below then throws FileNotFoundException.
        long lastModified=file.lastModified();
        if(tc!=null && lastModified==tc.lastmodify){
            return tc.content;
        }

        //如果缓存中没有服务文件内容
        FileInputStream fin=new FileInputStream(file);
        // Encoding comes from portal.resource.vm.encoding, UTF-8 by default, matching
        // PageAnalysis.
        InputStreamReader isr=new InputStreamReader(fin,
                                  Environment.getInstance().getParameter("portal.resource.vm.encoding","UTF-8"));
        StringBuffer sbuf=new StringBuffer();
        char b[]=new char[1024];
        int read=0;
        while((read=isr.read(b,0,1024))>0){
            sbuf.append(b,0,read);
        }
        b=null;
        isr.close();
        fin.close();
        String result=sbuf.toString();
        cache.put(filename,new TCache(lastModified,result));
        return result;
    }

    /**
     * 初始化模块
     */
    public void init() {
        isinit=true;
        log.info("init VelocityService...");
        String realpath=Environment.getInstance().getRealPath();

        //读取资源
        Properties p=new Properties();
        // Velocity settings are read from the web application's configuration directory.
        String pfile=realpath+"/WEB-INF/conf/velocity.properties";
        FileInputStream fis=null;
        try{
            fis=new FileInputStream(pfile);
            p.load(fis);
            String logFile=p.getProperty("runtime.log");
            if(logFile!=null){
                // Log file names are taken as relative to WEB-INF/log; with none set, velocity.log
                // there is used.
                logFile=realpath+"/WEB-INF/log/"+logFile;
                p.setProperty("runtime.log",logFile);
            }else{
                p.setProperty("runtime.log",realpath+"/WEB-INF/log/velocity.log");
            }

            String path=p.getProperty("file.resource.loader.path");
            if(path!=null){
                // Plain concatenation, so a configured path needs a leading separator: /WEB-INF/vm
                // becomes realpath/WEB-INF/vm.
                path=realpath+path;
                p.setProperty("file.resource.loader.path",path);
            }else{
                p.setProperty("file.resource.loader.path",realpath);
            }
            // Reached only if the properties file loads; failures are printed and not rethrown.
            Velocity.init(p);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                if(fis!=null)
                    fis.close();
            }catch(Exception e){
            }
        }
    }

    /**
     * 卸载模块
     */
    public void destroy() {
    }

    public boolean isInit() {
        return isinit;
    }


    /**
     * Cache entry pairing file text with its modification time at read.
     */
    private class TCache{
        public long lastmodify=0;
        public String content=null;
        public TCache(long lastModify,String text){
            lastmodify = lastModify;
            content = text;
        }
    }
}
