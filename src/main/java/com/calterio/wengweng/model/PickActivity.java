/*
 * Holds one entry from the "ads" array of the index response that PickListModel parses. It is a
 * plain bean of identifiers, text, picture and link strings, time strings and numeric flags, with
 * a getter and setter for each. PickListModel builds each instance by passing the entry's JSON
 * text to the application's shared Gson instance, which writes these private fields by reflection
 * after the implicit no-argument constructor runs. Under default field naming, each field name
 * must therefore equal its JSON key, underscores included. The class checks nothing and keeps no
 * invariants.
 */
package com.calterio.wengweng.model;

public class PickActivity {

    /**
     * Numeric fields are primitive longs, so a key absent from the JSON leaves the field at 0, and
     * callers cannot tell absent from zero.
     */
    private long id;
    private String title;
    private String sub_title;
    private String description;
    /**
     * stime and etime, like ctime and mtime below, are kept as the raw response strings; nothing
     * here parses or compares them, and an absent key leaves them null.
     */
    private String stime;
    private String etime;
    private String topic;
    private String ukey;
    private String url;
    private String urlpic;
    private String ctime;
    private long uid;
    private long push;
    private String banner_pic;
    /**
     * ext and run_interface are stored exactly as received, with no decoding of their contents.
     */
    private String ext;
    private String run_interface;
    private String mtime;
    private long type;

    private long show_type;

    private long show_del;

    private long t_id;

    private long del;
    private String icon;
    private long status;

    /**
     * Getters and setters only read and write the fields, without validation; Gson fills the
     * fields directly rather than calling the setters, so logic added to a setter would not run
     * during parsing.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlpic() {
        return urlpic;
    }

    public void setUrlpic(String urlpic) {
        this.urlpic = urlpic;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getPush() {
        return push;
    }

    public void setPush(long push) {
        this.push = push;
    }

    public String getBanner_pic() {
        return banner_pic;
    }

    public void setBanner_pic(String banner_pic) {
        this.banner_pic = banner_pic;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getRun_interface() {
        return run_interface;
    }

    public void setRun_interface(String run_interface) {
        this.run_interface = run_interface;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getShow_type() {
        return show_type;
    }

    public void setShow_type(long show_type) {
        this.show_type = show_type;
    }

    public long getT_id() {
        return t_id;
    }

    public void setT_id(long t_id) {
        this.t_id = t_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getShow_del() {
        return show_del;
    }

    public void setShow_del(long show_del) {
        this.show_del = show_del;
    }

    public long getDel() {
        return del;
    }

    public void setDel(long del) {
        this.del = del;
    }

    public String getMtime() {
        return mtime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }
}
