/*
 * General-purpose callback that also carries optional data in its public fields. The base onUpdate
 * only sets done to true, and onResult forwards to onUpdate, so subclasses that override onUpdate
 * receive both. The constructor taking a flag and a title also stores the new object in the static
 * lastInstance unless the title is "NEW" or empty.
 */
package com.pellatro.com.yardimciga.app;

import java.util.Date;

public class CThreadListener implements UpdateListener {

    public CThreadListener previous;
    public CThreadListener next;

    public Object payload;

    public long timestamp;

    public Date date;

    public int counter;
    public float level;

    public String title = "";
    public String text = "";

    public String label = "";
    public String hint = "";
    public String detail = "";
    public boolean active = false;
    public boolean done = false;

    /**
     * Set only by the (boolean, String) constructor and shared across all instances.
     */
    public static CThreadListener lastInstance;

    private boolean ready = false;

    public CThreadListener() {
        this.text = "";
        this.label = "";
        this.active = true;
        this.done = false;
        this.ready = true;
    }

    /**
     * Unlike the other constructors, this one leaves done and ready at their default of false.
     */
    CThreadListener(String text, String label, boolean active) {
        this.text = text;
        this.label = label;
        this.active = active;

    }

    CThreadListener(String titleOrState, boolean active) {
        this.text = titleOrState;
        this.active = active;
        this.done = false;
        this.ready = true;
    }

    CThreadListener(boolean active) {
        this.text = "";
        this.active = active;
        this.done = false;
        this.ready = true;
    }

    CThreadListener(boolean activate, String title) {
        if (title.equals("NEW") || title.isEmpty()) {
        } else {
            lastInstance = this;
        }
        this.text = "";
        this.active = activate;
        this.done = false;
        this.title = title;
        this.ready = true;
    }

    CThreadListener(String title) {
        this.text = title;
        this.active = true;
        this.done = false;
        this.ready = true;
    }

    @Override
    public void onUpdate() {
        this.done = true;
    }

    /**
     * Called when a result is ready; listeners that only override onUpdate get it there.
     */
    public void onResult() {
        onUpdate();
    }
}
