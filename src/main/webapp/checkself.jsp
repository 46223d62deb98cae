<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,com.mchange.v2.c3p0.DataSources,com.syvatia.newportal.Environment,com.syvatia.newportal.checkself.*" %><%!
    private static String escape(Object o) {
        String s = o == null ? "" : String.valueOf(o);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else if (c == '"') b.append("&quot;");
            else b.append(c);
        }
        return b.toString();
    }

    // One row: the check, its result (null = not run), getResultStr() and what it found.
    private static String row(String check, Boolean passed, String message, String detail) {
        String result = passed == null ? "not run" : (passed.booleanValue() ? "passed" : "failed");
        return "<tr><td>" + escape(check) + "</td><td class=\"" + result.replace(' ', '-') + "\">" + result
                + "</td><td class=\"message\">" + escape(message) + "</td><td>" + detail + "</td></tr>\n";
    }
%><%
    StringBuffer rows = new StringBuffer();

    // environment and the self-check's own files
    EnvironmentCheck env = new EnvironmentCheck();
    rows.append(row("Environment (real path)", Boolean.valueOf(env.getInitState()), env.getResultStr(),
            escape(env.getRealPath())));
    boolean ok = env.checkselfConfig();
    rows.append(row("Self-check files (DBdata.xml, mapping.xml)", Boolean.valueOf(ok), ok ? null : env.getResultStr(),
            escape(ContantsCheckself.CHECKSELF_DBDATA + ", " + ContantsCheckself.CHECKSELF_MAPPING)));

    // database: each step needs the one before
    DBCheck db = new DBCheck();
    Boolean dataSource = Boolean.valueOf(db.dataSourceCheck());
    rows.append(row("Database data source (portal.properties)", dataSource, db.getResultStr(), ""));
    Boolean connection = dataSource.booleanValue() ? Boolean.valueOf(db.DBConnectionCheck()) : null;
    rows.append(row("Database connection", connection, connection == null ? null : db.getResultStr(), ""));
    Boolean data = Boolean.TRUE.equals(connection) ? Boolean.valueOf(db.DBDataCheck()) : null;
    rows.append(row("Tables, columns and initial rows (DBdata.xml)", data, data == null ? null : db.getResultStr(), ""));
    // without JNDI, dataSourceCheck made a c3p0 pool for this view only: close it
    String jndi = Environment.getInstance().getParameter("portal.db.jndi");
    if (dataSource.booleanValue() && (jndi == null || jndi.length() < 1)) {
        DataSources.destroy(db.getDataSource(Environment.getInstance().getParameter("portal.db.dbname", "portal")));
    }

    // skins
    VMCheck vm = new VMCheck();
    ok = vm.vmDefaultCheck();
    rows.append(row("Default skin templates", Boolean.valueOf(ok), vm.getResultStr(), ""));
    List skins = vm.getVMList();
    boolean allSkins = true;
    StringBuffer found = new StringBuffer();
    for (int i = 0; i + 1 < skins.size(); i += 2) {
        allSkins = allSkins && "true".equals(skins.get(i + 1));
        found.append(escape(skins.get(i))).append(": ").append(escape(skins.get(i + 1))).append("<br>");
    }
    rows.append(row("Skins and their four templates", Boolean.valueOf(allSkins), allSkins ? null : vm.getResultStr(),
            found.toString()));

    // IDS URLs
    IdsCheck ids = new IdsCheck();
    ok = ids.configFile();
    rows.append(row("IDS URLs (portal.properties)", Boolean.valueOf(ok), ids.getResultStr(),
            "portal.idsurl=" + escape(ids.getIdsUrl()) + "<br>portal.okurl=" + escape(ids.getOkUrl())
            + "<br>portal.idslogouturl=" + escape(ids.getIdsLogoutUrl()) + "<br>portal.failurl=" + escape(ids.getFailUrl())));

    // a user's configuration
    String userid = request.getParameter("userid");
    if (userid == null || userid.length() < 1) {
        rows.append(row("User config", null, "no userid given", ""));
    } else {
        UserConfigCheck user = new UserConfigCheck();
        ok = user.configDataCheck(userid);
        rows.append(row("User config of " + userid, Boolean.valueOf(ok), user.getResultStr(),
                ok ? "<pre>" + escape(user.getConfigData()) + "</pre>" : ""));
    }
%><html>
<head><title>Portal self-check</title></head>
<body>
<h1>Portal self-check</h1>
<form action="checkself.jsp">userid <input name="userid" value="<%= escape(userid) %>"> <input type="submit" value="Check"></form>
<table border="1" cellpadding="4">
<tr><th>Check</th><th>Result</th><th>Message</th><th>Found</th></tr>
<%= rows %></table>
</body>
</html>
