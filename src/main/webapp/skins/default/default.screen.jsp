<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,com.syvatia.newportal.om.LoginUser,com.syvatia.newportal.om.conf.PageData,com.syvatia.newportal.util.PortalManipulator" %><%
    LoginUser user = PortalManipulator.getLoginUser(request);
    List pages = user.getUserConfig().getPages();
    PageData current = user.getUserConfig().getCurrentPageData();
%><html>
<head><title>Portal - <%= user.getLoginName() %></title></head>
<body>
<div class="header"><b><%= user.getLoginName() %></b></div>
<ul class="pages">
<% for (int i = 0; pages != null && i < pages.size(); i++) {
       PageData pd = (PageData) pages.get(i); %>
 <li<%= pd == current ? " class=\"current\"" : "" %>><a href="<%= request.getContextPath() %>/index.portal?.p=<%= i %>"><%= pd.getName() %></a></li>
<% } %>
</ul>
</body>
</html>
