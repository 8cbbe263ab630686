/*
 * Runs the before-save listener on one save outside the platform: main reads the save from the
 * file named by its first argument, and run turns the form and each grid row into a BO whose model
 * is found by BO name. It then gathers them with the form id under the $ names the listener reads,
 * and returns the listener's answer unchanged.
 */
package example;

import com.actionsoft.bpms.bo.design.cache.BOCache;
import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;
import com.actionsoft.bpms.bpmn.engine.listener.InterruptListener;
import com.actionsoft.bpms.server.UserContext;
import com.alibaba.fastjson.JSONObject;
import dn.formBeforeSave;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The platform's part of a form save, and no more: reads a save from the JSON file given on the
 * command line (see save.json), builds the BOs and the context, and runs the before-save listener.
 */
public class FormSave {
    public static void main(String[] args) throws IOException {
        String save = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        System.out.println("formBeforeSave returned " + run(JSONObject.parseObject(save)));
    }

    public static boolean run(JSONObject save) {
        BO form = bo(save.getString("boName"), save.getJSONObject("form"));
        List<BO> grid = new ArrayList<>();
        // The grid key must hold an array, empty for a form without rows, and each row needs its
        // own boName and fields.
        for (Object row : save.getJSONArray("grid")) {
            grid.add(bo(((JSONObject) row).getString("boName"), ((JSONObject) row).getJSONObject("fields")));
        }
        Map<String, Object> params = new HashMap<>();
        // The BO id is the form's ID field, so a form without ID passes null here.
        params.put("$BOID", form.getId());
        params.put("$FORMID", save.getString("formId"));
        params.put("$BONAME", save.getString("boName"));
        params.put("$FORMDATA", form);
        params.put("$GRIDDATA", grid);
        InterruptListener listener = new formBeforeSave();
        return listener.execute(new ProcessExecutionContext(new UserContext(save.getString("uid"), save.getString("userName")), params));
    }

    private static BO bo(String boName, JSONObject fields) {
        BO bo = new BO();
        bo.setModel(BOCache.getInstance().getModelByEntityName(boName));
        bo.setAll(fields);
        return bo;
    }
}
