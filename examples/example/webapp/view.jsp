<%@ page contentType="text/html" import="javax.portlet.PortletURL,javax.portlet.RenderRequest,javax.portlet.RenderResponse" %><%
    // Included by example.HelloPortlet.doView; the container sets these request attributes.
    RenderRequest renderRequest = (RenderRequest) request.getAttribute("javax.portlet.request");
    RenderResponse renderResponse = (RenderResponse) request.getAttribute("javax.portlet.response");
    PortletURL reset = renderResponse.createRenderURL();
    reset.setParameter("count", "0");
%>
<p class="hello-jsp">view.jsp: mode <%= renderRequest.getPortletMode() %>, window state <%= renderRequest.getWindowState() %>,
<a href="<%= reset %>">reset counter</a></p>
