/*
 * Portlet configuration built from a portlet's deployment data; init parameters are copied into a
 * table once in the constructor, and context lookups go to the owning PortletApp.
 * getResourceBundle first tries the bundle named in the portlet data, loaded through the
 * application's class loader. If that gives nothing, it falls back to an inline bundle holding the
 * title, short title and keywords from the portlet info, which is created once per config and
 * reused.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.cantainer.conf.InitParamData;
import com.syvatia.newportal.cantainer.conf.PortletData;
import com.syvatia.newportal.cantainer.conf.PortletInfoData;
import com.syvatia.newportal.cantainer.portlet.PortletApp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.servlet.ServletContext;

import org.apache.log4j.Category;

public class PortletConfigImpl implements PortletConfig {
  private static Category log =
          Category.getInstance(PortletConfigImpl.class);
  public static final String TITLE_RESOURCE_BUNDLE_KEY = "javax.portlet.title";
  public static final String SHORT_TITLE_RESOURCE_BUNDLE_KEY =
          "javax.portlet.short-title";
  public static final String KEYWORDS_RESOURCE_BUNDLE_KEY =
          "javax.portlet.keywords";

  /**
   * Key order is title, short title, keywords; every InlineResourceBundle returns this list from
   * getKeys.
   */
  public static final Vector portletInfoKeys = new Vector();

  private PortletData _portletData;
  private PortletApp _portletApp;
  private InlineResourceBundle inlineResourceBundle;
  private Hashtable initParams = new Hashtable();

  static {
    portletInfoKeys.add(TITLE_RESOURCE_BUNDLE_KEY);
    portletInfoKeys.add(SHORT_TITLE_RESOURCE_BUNDLE_KEY);
    portletInfoKeys.add(KEYWORDS_RESOURCE_BUNDLE_KEY);
  }

  public PortletConfigImpl(PortletApp portletApp, PortletData portletData) {
    this._portletData = portletData;
    this._portletApp = portletApp;
    // Entries with a null name or value are skipped, which Hashtable would reject anyway; for a
    // repeated name the later value wins.
    Vector ips = this._portletData.getInitParams();
    if (ips != null && ips.size() > 0) {
      Iterator it = ips.iterator();
      while (it.hasNext()) {
        InitParamData ip = (InitParamData) it.next();
        String name = ip.getName();
        String value = ip.getValue();
        if (name != null && value != null)
          initParams.put(name, value);
      }
    }

  }

  public String getPortletName() {
    return this._portletData.getPortletName();
  }

  public PortletContext getPortletContext() {
    return _portletApp.getPortletContext();
  }

  public ServletContext getServletContext() {
    return this._portletApp.getServletContext();
  }

  public ResourceBundle getResourceBundle(Locale locale) {
      ResourceBundle rb = null;
         if (this._portletData.getResourceBundle() != null) {
             // Falls back to the thread's context class loader when the application has none.
             ClassLoader loader = (this._portletApp.getClassLoader() ==
                                   null) ?
                     Thread.currentThread().getContextClassLoader() :
                     this._portletApp.getClassLoader();
             try {
                 rb = ResourceBundle.getBundle(_portletData.getResourceBundle(),
                                               locale, loader);
             }
             catch (MissingResourceException e) {
                 // A missing bundle is logged and not rethrown, leaving rb null so that the inline
                 // bundle is used.
                 log.error(e.getMessage(), e);
             }
         }
         if (rb == null)
           rb  = getInlineResourceBundle();
         if(rb == null)
           rb = new ListResourceBundle() {
             protected Object[][] getContents() {
               return new Object[0][2];
             }
           };
                  return rb;
         }

  public InlineResourceBundle getInlineResourceBundle(){

         if (this.inlineResourceBundle == null) {
             this.inlineResourceBundle = new InlineResourceBundle(this);
         }
         return  this.inlineResourceBundle;
     }
  public String getInitParameter(String name) {
    return (String) this.initParams.get(name);
  }

  public Enumeration getInitParameterNames() {
    return this.initParams.keys();
  }

  /**
   * Resource bundle built from the portlet info instead of a properties file. It has no locale of
   * its own, so every caller sees the same three values.
   */
  public  static  class InlineResourceBundle extends ListResourceBundle{
      Object[][] map;
      private final PortletConfigImpl portletConfig;

      public InlineResourceBundle(PortletConfigImpl portletConfig) {
          this.portletConfig = portletConfig;
      }
      /**
       * Builds the table on the first call and caches it in map. A missing portlet info, or any
       * missing field in it, becomes an empty string, so each of the three keys always maps to a
       * non-null value. Changes to the portlet info after the first call are not picked up.
       */
      protected Object[][] getContents() {
          if (map == null) {
              PortletInfoData pinfo = this.portletConfig._portletData.getPortletInfo();
              String title = "";
              String stitle = "";
              String keywords = "";
              if (pinfo != null) {
                  title = (pinfo.getTitle() == null) ? "" : pinfo.getTitle();
                  stitle = (pinfo.getShortTitle() == null) ? "" :
                            pinfo.getShortTitle();
                  keywords = (pinfo.getKeywords() == null) ? "" :
                          pinfo.getKeywords();
              }
              map = new Object[][] {{TITLE_RESOURCE_BUNDLE_KEY, title},
                      {SHORT_TITLE_RESOURCE_BUNDLE_KEY, stitle},
                      {KEYWORDS_RESOURCE_BUNDLE_KEY, keywords}};

          }
          return map;

      }

      /**
       * Returns the static key list rather than keys read from the table, so the order is fixed at
       * title, short title, keywords.
       */
      public Enumeration getKeys(){
          return portletInfoKeys.elements();
      }

  }

}
