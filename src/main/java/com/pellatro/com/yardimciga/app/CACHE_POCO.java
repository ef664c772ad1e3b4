/*
 * A plain data holder for one cached entry: an id, title, subtitle, detail, note, status and
 * creation time, each with a getter and setter. The two value constructors stamp createdDate with
 * the time of construction. The empty constructor leaves it null.
 */
package com.pellatro.com.yardimciga.app;

import java.util.Calendar;
import java.util.Date;

public class CACHE_POCO {


    private long id;

    private String subtitle;
    private String note;
    private String detail;
    /**
     * Starts at 0 for every constructor unless setStatus is called.
     */
    private int status=0;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public String getNote() {
        return note;
    }


    public String getTitle() {
        return title;
    }

    private String title;
    private Date createdDate;


    /**
     * All strings and createdDate stay null, and id stays 0, until the setters are called.
     */
    public CACHE_POCO() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The id stays 0 here until setId is called, and createdDate is the moment of construction.
     */
    public CACHE_POCO(String title,String subtitle,String detail,String note) {

        super();

        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.note=note;
        this.createdDate = Calendar.getInstance().getTime();
    }

    /**
     * The int id is widened into the long field, and createdDate is again set to now.
     */
    public CACHE_POCO(int id, String title, String subtitle, String detail,String note) {
        super();
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.note = note;
        this.createdDate = Calendar.getInstance().getTime();
    }
}
