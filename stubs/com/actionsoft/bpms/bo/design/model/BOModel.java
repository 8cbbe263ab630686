package com.actionsoft.bpms.bo.design.model;

import java.util.Map;

/**
 * Stand-in for the BPM platform: the design of a business object, its table name, title and fields.
 */
public class BOModel {
    private final String name;
    private final String title;
    private final Map<String, BOItemModel> items;

    public BOModel(String name, String title, Map<String, BOItemModel> items) {
        this.name = name;
        this.title = title;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public BOItemModel getItem(String name) {
        return items.get(name);
    }
}
