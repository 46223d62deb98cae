package com.syvatia.newportal.cantainer.portlet.jsp;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * URI path and query string helpers for the JSP dispatching of portlets. The general string
 * helpers live in com.syvatia.newportal.util.StringUtil.
 */
public class StringUtil {

    /**
     * Charset of the %XX escapes in paths and queries.
     */
    public static final String __UTF8 = "UTF-8";

    private StringUtil() {
    }

    /**
     * Decodes a query string such as "a=1&b=x%20y" into map, with UTF-8 escapes. Names and values
     * are URL-decoded ("+" is a space) and put into map as Strings, because the callers read them
     * back with a (String) cast. A name without "=" gets "". When a name repeats, the first value
     * is kept, like getParameter. Empty pieces ("a=1&&b=2") are skipped. A malformed %XX escape
     * throws IllegalArgumentException.
     */
    public static void decodeTo(String content, Map map) {
        if (content == null || content.length() == 0) {
            return;
        }
        int start = 0;
        while (start <= content.length()) {
            int end = content.indexOf('&', start);
            if (end < 0) {
                end = content.length();
            }
            if (end > start) {
                String pair = content.substring(start, end);
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                name = decode(name, __UTF8);
                if (name.length() > 0 && !map.containsKey(name)) {
                    map.put(name, decode(value, __UTF8));
                }
            }
            start = end + 1;
        }
    }

    private static String decode(String s, String charset) {
        try {
            return URLDecoder.decode(s, charset);
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Removes "." and ".." segments, for example "/a/./b/../c" gives "/a/c" and "/a/b/.." gives
     * "/a/". Returns null when ".." would climb above the root (or above the start of a relative
     * path), for example "/a/../../b". Empty segments ("//") are kept.
     */
    public static String canonicalPath(String path) {
        if (path == null || path.indexOf('.') < 0) {
            return path;
        }
        boolean absolute = path.startsWith("/");
        String[] segments = path.split("/", -1);
        List out = new ArrayList();
        boolean trailingSlash = false;
        for (int i = absolute ? 1 : 0; i < segments.length; i++) {
            String segment = segments[i];
            if (".".equals(segment)) {
                trailingSlash = true;
            }
            else if ("..".equals(segment)) {
                if (out.isEmpty()) {
                    return null;
                }
                out.remove(out.size() - 1);
                trailingSlash = true;
            }
            else {
                out.add(segment);
                trailingSlash = false;
            }
        }
        StringBuffer buf = new StringBuffer(path.length());
        if (absolute) {
            buf.append('/');
        }
        for (int i = 0; i < out.size(); i++) {
            if (i > 0) {
                buf.append('/');
            }
            buf.append((String) out.get(i));
        }
        // A path ending in "." or ".." names a directory, so it keeps a trailing slash.
        if (trailingSlash && buf.length() > 0 && buf.charAt(buf.length() - 1) != '/') {
            buf.append('/');
        }
        return buf.toString();
    }

    /**
     * Joins two path pieces with exactly one '/' between them, for example "/app/" and "/x.jsp"
     * give "/app/x.jsp". When one piece is null or empty the other is returned as it is, so "" and
     * "/x.jsp" give "/x.jsp".
     */
    public static String addPaths(String p1, String p2) {
        if (p1 == null || p1.length() == 0) {
            return p2 == null ? p1 : p2;
        }
        if (p2 == null || p2.length() == 0) {
            return p1;
        }
        int end = p1.length();
        while (end > 0 && p1.charAt(end - 1) == '/') {
            end--;
        }
        int start = 0;
        while (start < p2.length() && p2.charAt(start) == '/') {
            start++;
        }
        StringBuffer buf = new StringBuffer(end + 1 + p2.length() - start);
        buf.append(p1.substring(0, end)).append('/').append(p2.substring(start));
        return buf.toString();
    }

    /**
     * The parent directory of path, ending with '/'. For example "/app/dir/page.jsp" gives
     * "/app/dir/", "/app/dir/" gives "/app/" and "/a" gives "/". Returns null for null, "/" and a
     * path without a parent.
     */
    public static String parentPath(String path) {
        if (path == null || "/".equals(path)) {
            return null;
        }
        int slash = path.lastIndexOf('/', path.length() - 2);
        if (slash < 0) {
            return null;
        }
        return path.substring(0, slash + 1);
    }

    /**
     * Decodes %XX escapes in a URI path as UTF-8, for example "/a%20b/%E4%B8%AD.jsp" gives
     * "/a b/\u4e2d.jsp". Unlike a query, "+" stays "+". A '%' not followed by two hex digits is
     * kept as it is.
     */
    public static String decodePath(String path) {
        if (path == null || path.indexOf('%') < 0) {
            return path;
        }
        int length = path.length();
        StringBuffer out = new StringBuffer(length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < length) {
            char c = path.charAt(i);
            int hi = -1;
            int lo = -1;
            if (c == '%' && i + 2 < length) {
                hi = hexValue(path.charAt(i + 1));
                lo = hexValue(path.charAt(i + 2));
            }
            if (hi >= 0 && lo >= 0) {
                // Consecutive escapes are collected first, so a multi-byte character decodes whole.
                bytes.write(hi * 16 + lo);
                i += 3;
            }
            else {
                flushBytes(bytes, out);
                out.append(c);
                i++;
            }
        }
        flushBytes(bytes, out);
        return out.toString();
    }

    private static void flushBytes(ByteArrayOutputStream bytes, StringBuffer out) {
        if (bytes.size() == 0) {
            return;
        }
        try {
            out.append(new String(bytes.toByteArray(), __UTF8));
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.toString());
        }
        bytes.reset();
    }

    private static int hexValue(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }
}
