/*
 * Reads every model once, on the first getInstance call, from the JSON file named by the bo.models
 * property, then looks models up by entity name; an unknown name gives null.
 */
package com.actionsoft.bpms.bo.design.cache;

import com.actionsoft.bpms.bo.design.model.BOItemModel;
import com.actionsoft.bpms.bo.design.model.BOModel;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the BPM platform: its store of business-object models. The models are read once from
 * the JSON file named by the setting bo.models (default example/models.json):
 * {"BO_NAME": {"title": "...", "items": {"FIELD": {"title": "...", "componentSetting": {...}}}}}.
 */
public class BOCache {
    private static BOCache instance;
    private final Map<String, BOModel> models = new HashMap<>();

    private BOCache(JSONObject file) {
        for (String boName : file.keySet()) {
            JSONObject bo = file.getJSONObject(boName);
            JSONObject items = bo.getJSONObject("items");
            Map<String, BOItemModel> itemModels = new HashMap<>();
            for (String itemName : items.keySet()) {
                JSONObject item = items.getJSONObject(itemName);
                itemModels.put(itemName, new BOItemModel(itemName, item.getString("title"), item.getString("componentSetting")));
            }
            models.put(boName, new BOModel(boName, bo.getString("title"), itemModels));
        }
    }

    public static synchronized BOCache getInstance() {
        if (instance == null) {
            try {
                String path = System.getProperty("bo.models", "example/models.json");
                instance = new BOCache(JSONObject.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    public BOModel getModelByEntityName(String name) {
        return models.get(name);
    }
}
