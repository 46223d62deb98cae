/*
 * Builds links for the current servlet request. An absolute root URL comes from the scheme, host,
 * port and context path, and a base path comes from the context and servlet paths. A query string
 * is built from parameters collected with addParameter. The root and base links are computed on
 * first call and cached for the object's lifetime, while the query string is rebuilt on each call.
 */
package com.syvatia.newportal.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class PortalURL{



  private HttpServletRequest _request;
   private Map _params;



    private String _rootLink;
    

    private String _baseLink;
    
    public PortalURL( HttpServletRequest request )
    {

      this._request = request;

      this._params = new HashMap();

    }


    public void addParameter(String key, String value)
    {
      // Null keys or values are dropped silently; a repeated key replaces the earlier value.
      if (key == null || value == null) return;
      this._params.put(key, value);
    }


    public String getRootLink() {

        if (_rootLink != null) return _rootLink;

        String scheme = _request.getScheme();
        String host   = _request.getServerName();
        int    port   = _request.getServerPort();
        String cpath  = _request.getContextPath();

        // When any part is missing, the result is null and nothing is cached, so the next call
        // tries again.
        if (scheme == null || host  == null || port <= 0 || cpath == null)
          return null;

        String sport = new Integer(port).toString();

        StringBuffer out = new StringBuffer();

        if (port == 80)
            out.append(scheme).append("://").append(host).append(cpath).append("/");
        else
            out.append(scheme).append("://").append(host).append(":").append(sport).append(cpath).append("/");

        _rootLink = out.toString();
  
        return _rootLink;
    }


    public String getBaseLink()
    {
      if (_baseLink != null) return _baseLink;

      StringBuffer out = new StringBuffer();
      String cpath =  _request.getContextPath();
      String spath =  _request.getServletPath();


      out.append(cpath).append(spath);

      _baseLink = out.toString();

      return _baseLink;
    }


    public String getThisPageLink()
    {

        StringBuffer out = new StringBuffer();
        
        // Output always starts with ? and each pair ends with &, so the single parameter .p=3
        // gives ?.p=3& and no parameters give ?. Values are URL-encoded as UTF-8 but keys are not,
        // and HashMap iteration leaves the pair order unspecified.
        out.append("?");
        
        // write out the parameter map
        Iterator it = this._params.keySet().iterator();
        while (it.hasNext()) {
          String key = (String)it.next();
          String value = (String)this._params.get(key);
          if(null == value)continue;
          try {
            out.append(key).append("=").append(URLEncoder.encode(value, "UTF-8"));
          }
          catch( UnsupportedEncodingException e ) {
            e.printStackTrace();
          }
          out.append("&");
        }


      return out.toString();
    }

    public String toString() {
      return getThisPageLink();        
    }
}
