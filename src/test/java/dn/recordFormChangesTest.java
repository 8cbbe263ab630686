/*
 * Runs recordFormChanges against a live MariaDB reached through DBSql and checks the rows it
 * writes to BO_EU_DNSYS_OPER_LOG. Before each test, loadDemo replays three SQL scripts and empties
 * the log, so every test starts from the demo rows with no records. Saves go through FormSave.run,
 * while direct calls to recordFormChanges.record cover the transaction and by-name cases.
 */
package dn;

import com.actionsoft.bpms.bo.design.cache.BOCache;
import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.util.DBSql;
import com.alibaba.fastjson.JSONObject;
import example.FormSave;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The logging jobs on MariaDB, with the example's demo data loaded afresh for each test.
 */
class recordFormChangesTest {
    /**
     * Same uid and name that save() puts in its documents.
     */
    private static final UserContext UC = new UserContext("admin", "Administrator");

    @BeforeEach
    void loadDemo() throws Exception {
        try (Connection conn = DBSql.open(); Statement st = conn.createStatement()) {
            for (String file : new String[]{"src/main/resources/BO_EU_DNSYS_OPER_LOG.sql", "stubs/bo_act_dict_kv_item.sql", "example/demo.sql"}) {
                // Each script is cut at every semicolon that ends a line, with trailing whitespace
                // allowed, so no statement may have such a semicolon inside it.
                for (String sql : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).split(";\\s*\n")) {
                    st.execute(sql);
                }
            }
            // Emptied after loading so that only the records a test writes are counted.
            st.execute("DELETE FROM BO_EU_DNSYS_OPER_LOG");
        }
    }

    /** Each log record of the BO as {OPER_TYPE_ID, OPER_DESCRIPTION, OPER_DESCRIPTION_TRANS, REMARK}. */
    private static List<String[]> log(Connection conn, String boId) throws Exception {
        List<String[]> rows = new ArrayList<>();
        // Rows come back in no fixed order, which is why assertLogged wants exactly one.
        try (PreparedStatement ps = conn.prepareStatement("SELECT OPER_TYPE_ID, OPER_DESCRIPTION, OPER_DESCRIPTION_TRANS, REMARK FROM BO_EU_DNSYS_OPER_LOG WHERE OPER_OBJECT_ID=?")) {
            ps.setString(1, boId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(new String[]{rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
                }
            }
        }
        return rows;
    }

    private static List<String[]> log(String boId) throws Exception {
        // A connection of its own sees only committed rows, which the rollback test relies on.
        try (Connection conn = DBSql.open()) {
            return log(conn, boId);
        }
    }

    /** Exactly one record, of this type, raw changes (JSON), remark and translated changes (in any order). */
    private static void assertLogged(List<String[]> rows, String type, String description, String remark, String... trans) {
        assertEquals(1, rows.size());
        assertEquals(type, rows.get(0)[0]);
        // Both sides are parsed before comparing, so key order in the stored JSON does not matter.
        assertEquals(JSONObject.parseObject(description), JSONObject.parseObject(rows.get(0)[1]));
        // Translated parts are split at | and compared as sets, ignoring their order.
        assertEquals(new HashSet<>(Arrays.asList(trans)), new HashSet<>(Arrays.asList(rows.get(0)[2].split("\\|"))));
        assertEquals(remark, rows.get(0)[3]);
    }

    private static boolean save(String form, String grid) {
        return FormSave.run(JSONObject.parseObject("{\"uid\": \"admin\", \"userName\": \"Administrator\", \"formId\": \"f\","
                + " \"boName\": \"BO_EU_DEMO_ORDER\", \"form\": " + form + ", \"grid\": " + grid + "}"));
    }

    @Test
    void formSaveOfANewFormLogsEveryFieldWithDisplayValues() throws Exception {
        // A new order gives type 800 with plain values: ISEND and NOTE are not logged, LEVEL 2,3
        // and PROJECT P1 show their display labels, and the number 7.5 is logged as text.
        assertTrue(save("{\"ID\": \"order-2\", \"ISEND\": 0, \"NOTE\": \"not in the model\", \"TITLE\": \"Desks\","
                + " \"LEVEL\": \"2,3\", \"PROJECT\": \"P1\", \"AMOUNT\": 7.5, \"DUE_DATE\": \"2026-03-01\"}", "[]"));
        assertLogged(log("order-2"), "800",
                "{\"TITLE\": \"Desks\", \"LEVEL\": \"2,3\", \"PROJECT\": \"P1\", \"AMOUNT\": \"7.5\", \"DUE_DATE\": \"2026-03-01\"}", "表单保存",
                "Title：Desks", "Priority：Medium,High", "Project：Fit-out", "Amount：7.5", "Due date：2026-03-01");
    }

    @Test
    void formSaveOfTheDemoLogsOnlyChangedFieldsAndEachGridRow() throws Exception {
        String demo = new String(Files.readAllBytes(Paths.get("example/save.json")), StandardCharsets.UTF_8);
        assertTrue(FormSave.run(JSONObject.parseObject(demo)));
        // Only changed fields appear, as old→new with both sides translated. The existing row
        // item-1 gives type 802, and item-2 is logged as new with type 800.
        assertLogged(log("order-1"), "802", "{\"PROJECT\": \"P1→P2\", \"AMOUNT\": \"12.5→20\", \"LEVEL\": \"1→1,3\"}", "表单保存",
                "Project：Fit-out→Relocation", "Priority：Low→Low,High", "Amount：12.5→20");
        assertLogged(log("item-1"), "802", "{\"QTY\": \"4→6\"}", "表单保存", "Quantity：4→6");
        assertLogged(log("item-2"), "800", "{\"ITEM_NAME\": \"Desk\", \"QTY\": \"2\"}", "表单保存", "Item：Desk", "Quantity：2");
    }

    @Test
    void formSaveWithNothingChangedWritesNothing() throws Exception {
        // The text 12.5 and the midnight time equal the stored values by value, so no record is
        // written.
        assertTrue(save("{\"ID\": \"order-1\", \"TITLE\": \"Office chairs\", \"LEVEL\": \"1\", \"PROJECT\": \"P1\","
                + " \"AMOUNT\": \"12.5\", \"DUE_DATE\": \"2026-01-15 00:00:00\"}", "[]"));
        assertEquals(0, log("order-1").size());
    }

    @Test
    void recordInTheCallersTransactionGoesWithItsRollback() throws Exception {
        BO bo = new BO();
        bo.setModel(BOCache.getInstance().getModelByEntityName("BO_EU_DEMO_ORDER_ITEM"));
        bo.setId("item-3");
        bo.set("ITEM_NAME", "Lamp");
        try (Connection conn = DBSql.open()) {
            // With auto-commit off, the insert done by record stays inside this transaction and is
            // read back through the same connection before the rollback.
            conn.setAutoCommit(false);
            recordFormChanges.record(UC, bo, "api", conn);
            assertLogged(log(conn, "item-3"), "800", "{\"ITEM_NAME\": \"Lamp\"}", "api", "Item：Lamp");
            conn.rollback();
        }
        // A fresh connection finds nothing once the caller has rolled back.
        assertEquals(0, log("item-3").size());
    }

    @Test
    void recordByNameLogsTheMapUnlessItHoldsNoFieldBesideId() throws Exception {
        Map<String, Object> idOnly = new HashMap<>();
        idOnly.put("ID", "item-1");
        // Neither call may leave a record under item-1: the first holds only ID and the second has
        // no ID at all.
        recordFormChanges.record(UC, "BO_EU_DEMO_ORDER_ITEM", idOnly, "api");
        Map<String, Object> fields = new HashMap<>();
        fields.put("QTY", 5);
        fields.put("ITEM_NAME", "Stool");
        recordFormChanges.record(UC, "BO_EU_DEMO_ORDER_ITEM", fields, "api");
        assertEquals(0, log("item-1").size());

        fields.put("ID", "item-1");
        // Now the map is compared with the stored item-1, so the number 5 against 4 and the new
        // name give one 802 record.
        recordFormChanges.record(UC, "BO_EU_DEMO_ORDER_ITEM", fields, "api");
        assertLogged(log("item-1"), "802", "{\"QTY\": \"4→5\", \"ITEM_NAME\": \"Chair→Stool\"}", "api", "Quantity：4→5", "Item：Chair→Stool");
    }
}
