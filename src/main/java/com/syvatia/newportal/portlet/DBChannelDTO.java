/*
 * Carries one row of the channels table from the service's query handlers to the Castor parsing
 * step: the numeric id, the channel id, its XML content and a usenum count.
 */
package com.syvatia.newportal.portlet;

import java.io.Serializable;

public class DBChannelDTO implements Serializable {
    private long id;
    private String channelId;
    private String content;
    private long usenum;

    public String getChannelId() {
        return channelId;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public long getUsenum() {
        return usenum;
    }

    public void setChannelId(String string) {
        channelId = string;
    }

    public void setContent(String string) {
        content = string;
    }

    public void setId(long l) {
        id = l;
    }

    public void setUsenum(long l) {
        usenum = l;
    }
}
