<%@ page contentType="text/html;charset=UTF-8" %><div class="portlet-noprivileges">You have no privileges to view this portlet.</div>
