/*
 * Plain data holder for one named value with a type, a level and an id, with no logic of its own.
 * getVariable and setVariable use the same field as getName and setName, and getRelationName and
 * setRelationName the same field as getType and setType, so both sets of accessors always agree.
 */
package com.pellatro.com.yardimciga.app;

public class Iliski {
    private String name;
    private String value;
    private int level;
    private String type;

    public Iliski() {
    }

    /**
     * level and id keep their default of 0 until set.
     */
    public Iliski(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public String getValue() {
        return value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Table columns: Degisken is the name, IliskiIsmi the type.
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVariable() {
        return name;
    }

    public void setVariable(String variable) {
        this.name = variable;
    }

    public String getRelationName() {
        return type;
    }

    public void setRelationName(String relationName) {
        this.type = relationName;
    }
}
