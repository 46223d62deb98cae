<%@ page contentType="text/html;charset=UTF-8" %><%!
    private static String escape(Object o) {
        String s = String.valueOf(o);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else b.append(c);
        }
        return b.toString();
    }
%><div class="portlet-error">
<b>Error in <%= escape(request.getAttribute("PORTLETID")) %></b>
<pre><%= escape(request.getAttribute("ERROR")) %></pre>
</div>
