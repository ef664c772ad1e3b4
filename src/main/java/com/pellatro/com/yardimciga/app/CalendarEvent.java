/*
 * Holds one calendar event as read from a calendar provider row: title, start and end times,
 * all-day flag, description, location and status. Events are ordered by start time, so lists of
 * them can be sorted with Collections.sort.
 */
package com.pellatro.com.yardimciga.app;

import java.util.Date;

class CalendarEvent implements Comparable<CalendarEvent> {
    private String title;
    private Date begin;
    private Date end;
    private String description;
    private String location;

    @Override
    public String toString() {
        // Prints title, begin, end and the all-day flag separated by single spaces, with each Date
        // in Date.toString form.
        return this.getTitle() + " " + this.getBegin() + " " + this.getEnd() + " " + this.isAllDay();
    }

    private boolean allDay;
    private String status;

    /**
     * Leaves every reference field null and allDay false.
     */
    public CalendarEvent() {

    }

    public CalendarEvent(String title, Date begin, Date end, boolean allDay,
                         String description, String location, String status) {
        super();
        this.setTitle(title);
        this.setBegin(begin);
        this.setEnd(end);
        this.setAllDay(allDay);
        this.setDescription(description);
        this.setLocation(location);
        this.setStatus(status);
    }


    private void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }


    private void setBegin(Date begin) {
        this.begin = begin;
    }


    private void setDescription(String description) {
        this.description = description;
    }


    private void setEnd(Date end) {
        this.end = end;
    }


    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * Orders events by start time, earliest first. Both events need a non-null begin, because
     * Date.compareTo throws NullPointerException on null.
     */
    @Override
    public int compareTo(CalendarEvent another) {
        return getBegin().compareTo(another.begin);
    }

    public Date getBegin() {
        return begin;
    }

    public String getDescription() {
        return description;
    }

    public Date getEnd() {
        return end;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllDay() {
        return allDay;
    }


    /**
     * Location and status are the only fields that code outside this class can change after
     * construction.
     */
    public void setLocation(String location) {
        this.location = location;
    }


    public void setStatus(String status) {
        this.status = status;
    }
}
