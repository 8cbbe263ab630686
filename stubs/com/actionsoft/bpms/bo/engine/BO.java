package com.actionsoft.bpms.bo.engine;

import com.actionsoft.bpms.bo.design.model.BOModel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for the BPM platform: one row of a business object, its fields kept in the order they
 * were set, with the BO's model.
 */
public class BO {
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private BOModel model;

    public void set(String name, Object value) {
        fields.put(name, value);
    }

    public void setAll(Map<String, Object> values) {
        fields.putAll(values);
    }

    public Map<String, Object> asMap() {
        return fields;
    }

    public void setId(String id) {
        fields.put("ID", id);
    }

    public String getId() {
        return Objects.toString(fields.get("ID"), null);
    }

    public void setBindId(String bindId) {
        fields.put("BINDID", bindId);
    }

    public BOModel getModel() {
        return model;
    }

    public void setModel(BOModel model) {
        this.model = model;
    }
}
