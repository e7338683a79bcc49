/*
 * Plain holder for one feedback page, filled through its setters: three strings and a list of
 * ticketGroup entries, each null until set.
 */
package com.calvivia.model;

import java.util.ArrayList;

/**
 * One feedback page: its id, name, type ("Content" or "Question") and its groups.
 */
public class DataPages {
    private String pageId, pageName, pageType;
    /**
     * Kept by reference: setChildParent stores the caller's list and getChildParent returns that
     * same list, so changes through either are seen by both.
     */
    private ArrayList<ticketGroup> childParent;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public ArrayList<ticketGroup> getChildParent() {
        return childParent;
    }

    public void setChildParent(ArrayList<ticketGroup> childParent) {
        this.childParent = childParent;
    }
}
