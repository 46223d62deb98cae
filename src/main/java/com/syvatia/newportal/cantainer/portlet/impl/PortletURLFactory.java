/*
 * Single shared source of pooled PortletURLImpl objects. Callers borrow an instance with
 * getPortletURL, either as the pool hands it out or filled with link data, and must give it back
 * through returnPortletURL. Any failure inside the pool is wrapped in PortletContainerException.
 */
package com.syvatia.newportal.cantainer.portlet.impl;

import com.syvatia.newportal.Constants;
import com.syvatia.newportal.cantainer.PortletContainerException;
import com.syvatia.newportal.cantainer.impl.pool.PortletURLObjectsWrapperFactory;

import javax.portlet.PortletMode;
import javax.portlet.WindowState;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.StackObjectPool;
import org.apache.log4j.Category;

public class PortletURLFactory {

      private static Category log = Category.getInstance(PortletURLFactory.class);

      private static PortletURLFactory factory = new PortletURLFactory();

      /**
       * Commons-pool StackObjectPool whose second argument caps the number of idle instances kept;
       * borrowing when none are idle makes a new one through the wrapper factory.
       */
      private ObjectPool portletURLPool = new StackObjectPool(new PortletURLObjectsWrapperFactory(),
          Constants.PORTLETURL_POOL_SIZE);

      private PortletURLFactory() {
      }

      public static PortletURLFactory getInstance() {
          return factory;
      }

      /**
       * Returns the instance without filling it, so the caller must set its fields before use.
       */
      public PortletURLImpl getPortletURL() throws PortletContainerException {
          try {
              return (PortletURLImpl) portletURLPool.borrowObject();
          } catch (Exception e) {
              throw new PortletContainerException("Can not borrow object(PortletURL) from pool.", e);
          }
      }
      
      public PortletURLImpl getPortletURL(String portletInstanceId, String portletName, int type,
              PortletMode mode, WindowState state, String url, WindowState estate) throws PortletContainerException {
          PortletURLImpl purl;
          try {
              purl = (PortletURLImpl)portletURLPool.borrowObject();
          } catch (Exception e) {
              throw new PortletContainerException("Can not borrow object(PortletURL) from pool.", e);
          }
          // fillPortletURL sets the seven link fields but not the extra parameters, which are only
          // cleared by emptyPortletURL.
          purl.fillPortletURL(portletInstanceId, portletName, type, mode, state, url, estate);
          return purl;
      }

      /**
       * The caller must stop using the instance after this call, because the pool can hand it to
       * another caller.
       */
      public void returnPortletURL(PortletURLImpl purl) throws PortletContainerException {
          try {
              portletURLPool.returnObject(purl);
          } catch (Exception e) {
              throw new PortletContainerException("Can not return object(PortletURL) to pool", e);
          }
      }
}
