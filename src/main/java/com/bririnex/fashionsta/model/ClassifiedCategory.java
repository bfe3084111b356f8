package com.bririnex.fashionsta.model;

import java.io.Serializable;

/**
 * One row of the A–Z category list: a category (name and ids) or a letter header (a name of one
 * letter and every other field ""). Sorted by name, ignoring case.
 */
public class ClassifiedCategory implements Serializable, Comparable<ClassifiedCategory> {

    private String name = "";
    private String id = "";
    private String childId = "";
    private String parentId = "";
    private String type = "";

    public ClassifiedCategory() {
    }

    /**
     * A row with its values given at once; the letter headers are made this way with every value
     * but the name "". The last two values are not kept.
     */
    public ClassifiedCategory(String name, String id, String childId, String parentId, String type,
                              String unused1, String unused2) {
        this.name = name;
        this.id = id;
        this.childId = childId;
        this.parentId = parentId;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** A letter header row carries no id. */
    public boolean isHeader() {
        return id == null || id.length() == 0;
    }

    @Override
    public int compareTo(ClassifiedCategory other) {
        String mine = name == null ? "" : name;
        String theirs = other.name == null ? "" : other.name;
        return mine.compareToIgnoreCase(theirs);
    }
}
