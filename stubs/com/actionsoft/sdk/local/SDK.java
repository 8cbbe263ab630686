package com.actionsoft.sdk.local;

import com.actionsoft.bpms.bo.design.cache.BOCache;
import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.model.run.delegate.ProcessInstance;
import com.actionsoft.bpms.server.UserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the BPM platform: its local SDK. BO reads and writes go to the BO's own table through
 * the caller's connection; the process engine and the rule engine are not rebuilt.
 */
public class SDK {
    public static BOAPI getBOAPI() {
        return new BOAPI();
    }

    public static ProcessAPI getProcessAPI() {
        return new ProcessAPI();
    }

    public static RuleAPI getRuleAPI() {
        return new RuleAPI();
    }

    public static class BOAPI {
        public BOQueryAPI query(String boName) {
            return new BOQueryAPI(boName);
        }

        /**
         * Inserts the BO into table boName, adding a new ID, the process instance as BINDID, the
         * user as CREATEUSER and now as CREATEDATE.
         */
        public void create(String boName, BO bo, ProcessInstance processInstance, UserContext uc, Connection conn) throws SQLException {
            bo.setId(UUID.randomUUID().toString());
            bo.setBindId(processInstance.getId());
            bo.set("CREATEUSER", uc.getUID());
            bo.set("CREATEDATE", new Timestamp(System.currentTimeMillis()));
            List<String> columns = new ArrayList<>(bo.asMap().keySet());
            String sql = "INSERT INTO " + boName + " (" + String.join(",", columns) + ") VALUES ("
                    + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < columns.size(); i++) {
                    ps.setObject(i + 1, bo.asMap().get(columns.get(i)));
                }
                ps.executeUpdate();
            }
        }
    }

    public static class BOQueryAPI {
        private final String boName;
        private Connection conn;

        BOQueryAPI(String boName) {
            this.boName = boName;
        }

        public BOQueryAPI connection(Connection conn) {
            this.conn = conn;
            return this;
        }

        /**
         * The row of table boName with this ID, each column as its text, with the BO's model; null
         * when there is no such row.
         */
        public BO detailById(String id) throws SQLException {
            try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + boName + " WHERE ID=?")) {
                ps.setString(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return null;
                    }
                    BO bo = new BO();
                    bo.setModel(BOCache.getInstance().getModelByEntityName(boName));
                    ResultSetMetaData meta = rs.getMetaData();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        bo.set(meta.getColumnLabel(i), rs.getString(i));
                    }
                    return bo;
                }
            }
        }
    }

    public static class ProcessAPI {
        public ProcessInstance createBOProcessInstance(String processDefId, String uid, String title) {
            return new ProcessInstance(UUID.randomUUID().toString());
        }
    }

    public static class RuleAPI {
        /**
         * Replaces the @uid and @userName formulas with the user's values; the rest stays as it is.
         */
        public String executeAtScript(String script, UserContext uc) {
            return script.replace("@uid", uc.getUID()).replace("@userName", uc.getUserName());
        }
    }
}
