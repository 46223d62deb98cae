/*
 * Serializable holder for three Strings, a title, a short title and keywords, each null until set
 * and stored as given; keywords is a single String that is never split.
 */
package com.syvatia.newportal.cantainer.conf;

import java.io.Serializable;

public class PortletInfoData implements Serializable {
    private String title;
    private String shortTitle;
    private String keywords;
    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String newKeywords) {
        keywords = newKeywords;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String newShortTitle) {
        shortTitle = newShortTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

}
