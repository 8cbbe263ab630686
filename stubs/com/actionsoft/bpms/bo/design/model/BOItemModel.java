package com.actionsoft.bpms.bo.design.model;

/**
 * Stand-in for the BPM platform: the design of one field of a business object. The component
 * setting is JSON text; its dataSource says where the field's display values come from.
 */
public class BOItemModel {
    private final String name;
    private final String title;
    private final String componentSetting;

    public BOItemModel(String name, String title, String componentSetting) {
        this.name = name;
        this.title = title;
        this.componentSetting = componentSetting;
    }

    public String getTitle() {
        return title;
    }

    public String getComponentSetting() {
        return componentSetting;
    }

    @Override
    public String toString() {
        return "BOItemModel{name=" + name + ", title=" + title + ", componentSetting=" + componentSetting + "}";
    }
}
