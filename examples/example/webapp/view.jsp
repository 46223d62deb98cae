<%@ page contentType="text/html" %><%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%-- Included by example.HelloPortlet.doView. --%>
<portlet:defineObjects/>
<p class="hello-jsp" id="<portlet:namespace/>jsp">view.jsp in <%= renderRequest.getContextPath() %>: mode <%= renderRequest.getPortletMode() %>, window state <%= renderRequest.getWindowState() %>,
<a href="<portlet:renderURL><portlet:param name="count" value="10"/></portlet:renderURL>">count from 10</a> |
<a href="<portlet:actionURL><portlet:param name="state" value="maximized"/></portlet:actionURL>">maximize by action</a></p>
