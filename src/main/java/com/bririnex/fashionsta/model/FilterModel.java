package com.bririnex.fashionsta.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A filter of the product listing (e.g. colour, size): its name, its code (the key filters are
 * matched on), whether it is in use, and its values (FilterAttributes).
 */
public class FilterModel implements Serializable {

    private String name;
    private String code;
    private boolean selected = false;
    private ArrayList<FilterAttributes> attributes = new ArrayList<FilterAttributes>();

    public FilterModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean Is_Selected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<FilterAttributes> getAttributes() {
        return attributes;
    }

    public void setAtttributes(ArrayList<FilterAttributes> attributes) {
        this.attributes = attributes;
    }

    /** One value of a filter and whether it is ticked. */
    public static class FilterAttributes implements Serializable {

        private String attribute_Name;
        private boolean attSelected = false;

        public FilterAttributes() {
        }

        public String getAttribute_Name() {
            return attribute_Name;
        }

        public void setAttribute_Name(String attribute_Name) {
            this.attribute_Name = attribute_Name;
        }

        public boolean Is_AttSelected() {
            return attSelected;
        }

        public void setAttSelected(boolean attSelected) {
            this.attSelected = attSelected;
        }
    }
}
