/*
 * Lets Velocity templates include other files and run plugins: the constructor registers the
 * instance as include, so templates call $include.html(file) or $include.plugin(class). html
 * resolves the file against the current directory, checks that it stays under the root and limits
 * repeats. It then evaluates the file into the response writer with _path moved to that file's
 * directory. File text comes through a static cache that is refreshed when a file's modification
 * time changes.
 */
package com.syvatia.newportal.velocity;

import com.syvatia.newportal.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class PageAnalysis {
    /**
     * Shared by all instances; maps a full path to its text and modification time, and entries are
     * never evicted.
     */
    private static Hashtable cache=new Hashtable(20);
    private VelocityContext _context; //velocity的context
    private String _path; //当前的绝对路径
    private String _rootPath; //velocity访问的根目录
    /**
     * Never decremented, so it caps total includes of a path per page, not only nesting depth.
     */
    private Hashtable _files=new Hashtable(); //当前文件所包含的所有文件名

    private HttpServletRequest _request;
    private HttpServletResponse _response;

    public PageAnalysis(HttpServletRequest request,HttpServletResponse response,VelocityContext context) throws Exception {
        _request=request;
        _response=response;
        _context=context;
        // toString returns empty so a bare $include prints nothing.
        _context.put("include",this);
    }

    public void setRootPath(String rootPath){
        this._rootPath=rootPath;
    }

    public void setPath(String path){
        this._path=path;
    }

    /**
     * The class needs a no-argument constructor and must implement PlugIn; destroy runs even after
     * a failure, and its own errors are ignored.
     */
    public Object plugin(String classname){
        Object result=null;
        PlugIn pi=null;
        try{
            try{
                pi=(PlugIn)Class.forName(classname).newInstance();
                pi.init(this);
                result=pi.doPerform();
            }catch(Exception ex){
                throw ex;
            }finally{
                try {
                    pi.destroy();
                } catch (Exception ex1) {}
            }
            return result;
        }catch(Exception e){
            //出错时把异常堆栈输出到页面
            ByteArrayOutputStream bos=new ByteArrayOutputStream();
            PrintWriter out=new PrintWriter(bos);
            e.printStackTrace(out);
            out.flush();
            // Failures, including a missing class, render as the stack trace so the page still
            // completes.
            return "<pre>error:\r\n"+bos.toString()+"</pre>";
        }
    }

    public String html(String filename) throws Exception{
        if(filename==null)return "";
        String nfname=_path+"/"+filename;
        if(!isUnderRoot(new File(nfname)))
            return "";
        // Example: the first include stores 1; counts 0 to 10 pass, so a path is evaluated at most
        // 11 times.
        Integer times=(Integer)_files.get(nfname);
        if(times==null){
            times=new Integer(0);
        }

        //处理递归调用
        if(times.intValue()>10)
            return "";
        else
            _files.put(nfname,new Integer(times.intValue()+1));
        File file = new File(nfname);
        String npath=file.getParent();
        String temp=_path;
        // Nested includes then resolve against this file's directory.
        _path=npath;
        // Writes directly, so the method returns empty to avoid printing twice.
        Velocity.evaluate(_context,_response.getWriter(),"html",getFileString(nfname));
        _path=temp;
        return "";
    }

    /**
     * Canonical paths resolve .. and links first; with no root at all, every file passes. Example:
     * base /app gives prefix /app/, so /apple/a.vm fails.
     */
    private boolean isUnderRoot(File file) throws IOException{
        String root=_rootPath;
        if(root==null || root.length()==0)
            root=Environment.getInstance().getRealPath();
        if(root==null)
            return true;
        String base=new File(root).getCanonicalPath();
        String target=file.getCanonicalPath();
        String prefix=base.endsWith(File.separator)?base:base+File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    protected String getFileString(String filename) throws Exception{
        //检查缓存，如果缓存有对应的文件返回内容
        TCache tc= (TCache)cache.get(filename);
        File file=new File(filename);
        // Missing files give 0, and the stream below then throws.
        long lastModified=file.lastModified();
        if(tc!=null && lastModified==tc.lastmodify){
            return tc.content;
        }

        //如果缓存中没有服务文件内容
        FileInputStream fin=new FileInputStream(file);
        StringBuffer sbuf=new StringBuffer();
        try{
            InputStreamReader isr=new InputStreamReader(fin,
                                      Environment.getInstance().getParameter("portal.resource.vm.encoding","UTF-8"));
            char b[]=new char[1024];
            int read=0;
            while((read=isr.read(b,0,1024))>0){
                sbuf.append(b,0,read);
            }
            b=null;
        }finally{
            fin.close();
        }
        String result=sbuf.toString();
        cache.put(filename,new TCache(lastModified,result));
        return result;
    }

    public String toString(){
        return "";
    }

    public HttpServletRequest getRequest() {
        return _request;
    }

    public HttpServletResponse getResponse() {
        return _response;
    }

    public void setRequest(HttpServletRequest request) {
        this._request=request;
    }

    public void setResponse(HttpServletResponse response) {
        this._response=response;
    }

    public VelocityContext getContext() {
        return _context;
    }

    public void setContext(VelocityContext context) {
        this._context=context;
    }

    /**
     * Text paired with the modification time it was read at.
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
