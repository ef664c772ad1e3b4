/*
 * Carries one memory row through plain getters and setters, with no checks on any value. Both
 * constructors leave id at its default of 0 until setId assigns it.
 */
package com.pellatro.com.yardimciga.app;

/**
 * One row of the Hafiza (memory) table: id, Tarih (timestamp), Degisken (variable) and Deger (value).
 */
public class Hafiza {
    private int id;
    private String timestamp;
    private String variable;
    private String value;

    public Hafiza() {
    }

    /**
     * Sets the three text columns and leaves id at 0.
     */
    public Hafiza(String timestamp, String variable, String value) {
        this.timestamp = timestamp;
        this.variable = variable;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
