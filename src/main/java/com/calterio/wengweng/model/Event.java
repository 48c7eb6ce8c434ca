/*
 * Plain holder for an event's fields. It has only getters, so values are set outside its own code,
 * and a getter returns null for a field never set.
 */
package com.calterio.wengweng.model;

/**
 * An event (activity topic); url is the in-app link it opens.
 */
public class Event {

    private String title;
    private String sub_title;
    private String stime;
    private String url;
    private String urlpic;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getStime() {
        return stime;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlpic() {
        return urlpic;
    }

    public String getDescription() {
        return description;
    }
}
