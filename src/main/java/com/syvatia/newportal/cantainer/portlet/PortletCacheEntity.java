/*
 * Holds one cached piece of rendered portlet content, tagged with a portlet name, user id, session
 * id and expiration value, plus modification and last-visit times. The constructor stamps both
 * times with the current clock and marks the entry new. write copies the content to a writer. The
 * static log is not part of the serialized state.
 */
package com.syvatia.newportal.cantainer.portlet;

import java.io.PrintWriter;
import java.io.Serializable;

import org.apache.log4j.Category;

public class PortletCacheEntity implements Serializable {

    static Category log = Category.getInstance(PortletCacheEntity.class.getName());

    String portletName;
    String userid;
    String sessionid;

    long expiration;

    String content;
    long modifytime;
    long lastvisittime;
    boolean isNew;

    /**
     * modifytime and lastvisittime start equal, both taken from a single System.currentTimeMillis
     * call. The setters for content and the other fields do not touch either time.
     */
    public PortletCacheEntity(String pname, String uid, String sid, long _expiration, String _content) {

        portletName = pname;
        userid = uid;
        sessionid = sid;
        expiration = _expiration;
        content = _content;
        modifytime = System.currentTimeMillis();
        lastvisittime = modifytime;
        isNew = true;

    }

    public void write(PrintWriter out) {
        // Null content writes nothing and only logs an error, so the caller's output gets no
        // placeholder.
        if (content == null) {
            log.error("content is null!");
            return;
        }

        out.write(content);
    }

    public static Category getLog() {
        return log;
    }

    public String getContent() {
        return content;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getPortletName() {
        return portletName;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUserid() {
        return userid;
    }

    public static void setLog(Category category) {
        log = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setPortletName(String portletName) {
        this.portletName = portletName;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getLastvisittime() {
        return lastvisittime;
    }

    public long getModifytime() {
        return modifytime;
    }

    public void setLastvisittime(long lastvisittime) {
        this.lastvisittime = lastvisittime;
    }

    public void setModifytime(long modifytime) {
        this.modifytime = modifytime;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Returns the same value as isNew(), under a getter-style name.
     */
    public boolean getNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
