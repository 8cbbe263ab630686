/*
 * Writes an audit entry for a saved business object by comparing each submitted field with the
 * stored row and creating one record in BO_EU_DNSYS_OPER_LOG. execute takes the main form and any
 * grid rows from the process context and passes each to record. The three-argument record opens
 * its own connection and transaction, the map variant first builds a BO from a map, and the
 * four-argument record does the comparison. For fields backed by an SQL or dictionary data source
 * it also looks up display text, and it uses ObjectEqualsOptimized both to decide what changed and
 * to format values.
 */
package dn;

import com.actionsoft.bpms.bo.design.cache.BOCache;
import com.actionsoft.bpms.bo.design.model.BOItemModel;
import com.actionsoft.bpms.bo.design.model.BOModel;
import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.core.delegate.ProcessExecutionContext;
import com.actionsoft.bpms.bpmn.engine.model.run.delegate.ProcessInstance;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.util.DBSql;
import com.actionsoft.sdk.local.SDK;
import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class recordFormChanges {
    /**
     * These system columns are skipped during comparison; matching is exact and case-sensitive
     * against the keys of the BO map.
     */
    private static final String[] excludesArray = {
            "ID",
            "ORGID",
            "BINDID",
            "CREATEDATE",
            "CREATEUSER",
            "UPDATEDATE",
            "UPDATEUSER",
            "PROCESSDEFID",
            "ISEND",
    };

    public static boolean execute(ProcessExecutionContext param) {
        UserContext uc = param.getUserContext();

        BO formData = (BO) param.getParameter("$FORMDATA");
        record(uc, formData, "表单保存");

        // Grid rows are handled in their own try, so a failure there is only printed after the
        // main form has already been recorded.
        try {
            Object gridData = param.getParameter("$GRIDDATA");
            if (gridData != null) {
                List<BO> gridDataList = (List<BO>) gridData;
                // Each row goes through the three-argument record, so every row gets its own
                // connection and commit, independent of the other rows.
                for (BO rowData : gridDataList) {
                    record(uc, rowData, "表单保存");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public static void record(UserContext uc, BO formData, String remark) {
        Connection conn = null;
        try {
            conn = DBSql.open();
            conn.setAutoCommit(false);

            // The four-argument record catches its own exceptions, so commit is still reached
            // after a failure inside it; the rollback below covers errors from opening, setting
            // autocommit or committing.
            record(uc, formData, remark, conn);

            conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (conn != null) conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            DBSql.close(conn);
        }
    }

    public static void record(UserContext uc, String boName, Map<String, Object> formData, String remark) {
        try {
            record(uc, boName, formData, remark, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void record(UserContext uc, String boName, Map<String, Object> formData, String remark, Connection conn) {
        // An "ID" key plus at least one other entry is required; a null, empty or ID-only map
        // records nothing.
        if (formData == null || formData.isEmpty() || !formData.containsKey("ID") || formData.size() < 2) {
            return;
        }
        if (StringUtils.isBlank(boName)) {
            return;
        }
        BOModel boModel = BOCache.getInstance().getModelByEntityName(boName);
        String ID = formData.get("ID").toString();
        BO bo = new BO();
        bo.setModel(boModel);
        bo.setId(ID);
        bo.setAll(formData);
        try {
            // With no connection given, the three-argument record opens and commits its own;
            // otherwise the work joins the caller's connection and transaction.
            if (conn == null) {
                record(uc, bo, remark);
            } else {
                record(uc, bo, remark, conn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void record(UserContext uc, BO formData, String remark, Connection conn) {
        try {

            Map<String, Object> formDataMap = formData.asMap();

            BOModel boModel = formData.getModel();
            String boName = boModel.getName();
            String boId = formData.getId();
            //查询原始数据
            boolean isCreate = true;//是否是新增
            // Reads through the given connection; when no stored row is found, the data is treated
            // as new.
            BO orgBO = SDK.getBOAPI().query(boName).connection(conn).detailById(boId);
            Map<String, Object> orgBOMap = null;
            if (orgBO != null) {
                isCreate = false;
                orgBOMap = orgBO.asMap();
            }
            // OPER_DESCRIPTION is keyed by column name and holds raw values.
            // OPER_DESCRIPTION_TRANS is keyed by field title and holds display text, so two
            // columns sharing a title keep only the later entry.
            Map<String, String> OPER_DESCRIPTION = new HashMap<>();
            Map<String, String> OPER_DESCRIPTION_TRANS = new HashMap<>();


            for (Map.Entry<String, Object> entry : formDataMap.entrySet()) {
                String colName = entry.getKey();
                //字段在排除列表（判断）
                boolean isExclude = false;
                for (String key : excludesArray) {
                    if (key.equals(colName)) {
                        isExclude = true;
                        break;
                    }
                }
                if (isExclude)
                    continue;
                try {
                    // Columns that the model does not define are printed and skipped.
                    BOItemModel boItemModel = boModel.getItem(colName);
                    if (boItemModel == null) {
                        System.out.println("字段：" + colName + "--查找失败");
                        continue;
                    }
                    System.out.println(boItemModel.toString());
                    String sql = null;
                    String componentSetting = boItemModel.getComponentSetting();
                    if (StringUtils.isNotBlank(componentSetting)) {
                        JSONObject jsonObject = JSONObject.parseObject(componentSetting);
                        if (jsonObject.containsKey("dataSource")) {
                            JSONObject dataSource = jsonObject.getJSONObject("dataSource");
                            if (dataSource.getString("type").equals("SQL") && StringUtils.isNotBlank(dataSource.getString("sqlget")) && !dataSource.getString("sqlget").equals("null")) {
                                // The configured select is wrapped as a subquery, rows whose
                                // sqlget column appears in the comma-separated parameter are kept,
                                // and their sqlshow values are joined by GROUP_CONCAT. For
                                // example, a stored "1,3" returns the display text of keys 1 and
                                // 3, joined as "A,B".
                                sql = "select GROUP_CONCAT(" + dataSource.getString("sqlshow") + ") as showti from (" + dataSource.getString("sqlselect") + ") t where find_in_set(" + dataSource.getString("sqlget") + ",?)>0 ";
                                if (sql.contains("@")) {
                                    // 解析@公式
                                    sql = SDK.getRuleAPI().executeAtScript(sql, uc);
                                }
                                System.out.println("sql：" + sql);
                            } else if (dataSource.getString("type").equals("KEYDICT")) {
                                // The same lookup is run against dictionary items: ITEMNO values
                                // found in the stored list map to their CNNAME.
                                sql = "select GROUP_CONCAT(CNNAME) as showti from bo_act_dict_kv_item where DICTKEY='" + dataSource.getString("keydict") + "' and find_in_set(ITEMNO,?)>0 ";
                            } else {
                                System.out.println("未配置componentSetting：" + componentSetting);
                            }
                        }
                    }

                    String NEWVALUE = Objects.toString(entry.getValue(), "");
                    String NEWDISPLAYVALUE = null;
                    // The lookup runs only when a query was built and the value is non-blank;
                    // otherwise NEWDISPLAYVALUE stays null and the raw value is shown.
                    if (StringUtils.isNotBlank(sql) && StringUtils.isNotBlank(NEWVALUE)) {
                        NEWDISPLAYVALUE = DBSql.getString(conn, sql, new Object[]{NEWVALUE});
                    }

                    // For an existing row, a column absent from the stored map is left out of the
                    // log. A change is recorded only when objectEquals reports the old and new
                    // values unequal, so "1.0" changed to "1" is not logged.
                    String colTitle = boItemModel.getTitle();


                    //新增数据，或者原始map没有该字段
                    if (isCreate || !(orgBOMap.containsKey(colName))) {

                    }
                    //原始值不等于新值（更新数据）
                    else if (!ObjectEqualsOptimized.objectEquals(orgBOMap.get(colName), entry.getValue())) {
                        String OLDVALUE = Objects.toString(orgBOMap.get(colName), "");
                        String OLDDISPLAYVALUE = null;
                        if (StringUtils.isNotBlank(sql) && StringUtils.isNotBlank(OLDVALUE)) {
                            OLDDISPLAYVALUE = DBSql.getString(conn, sql, new Object[]{OLDVALUE});
                        }
                        // Formatting happens after the lookups, which need the stored text
                        // unchanged. formatForDisplay turns a null display value into "", so a
                        // blank display falls back to the raw value below.
                        OLDVALUE=ObjectEqualsOptimized.formatForDisplay(OLDVALUE);
                        OLDDISPLAYVALUE=ObjectEqualsOptimized.formatForDisplay(OLDDISPLAYVALUE);
                        NEWVALUE=ObjectEqualsOptimized.formatForDisplay(NEWVALUE);
                        NEWDISPLAYVALUE=ObjectEqualsOptimized.formatForDisplay(NEWDISPLAYVALUE);
                        OPER_DESCRIPTION.put(colName, OLDVALUE + "→" + NEWVALUE);
                        // Each translated entry reads old→new, preferring display text on each
                        // side and using the raw value when the display text is blank.
                        OPER_DESCRIPTION_TRANS.put(colTitle, (StringUtils.isBlank(OLDDISPLAYVALUE) ? OLDVALUE : OLDDISPLAYVALUE) + "→" + (StringUtils.isBlank(NEWDISPLAYVALUE) ? NEWVALUE : NEWDISPLAYVALUE));
                    }

                    // A new row records every non-excluded column the model defines, blank values
                    // included, as the new value alone.
                    if (isCreate) {//新增数据，记录所有新值
                        NEWVALUE=ObjectEqualsOptimized.formatForDisplay(NEWVALUE);
                        NEWDISPLAYVALUE=ObjectEqualsOptimized.formatForDisplay(NEWDISPLAYVALUE);
                        OPER_DESCRIPTION.put(colName, NEWVALUE);
                        OPER_DESCRIPTION_TRANS.put(colTitle, (StringUtils.isBlank(NEWDISPLAYVALUE) ? NEWVALUE : NEWDISPLAYVALUE));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Nothing is written when no column produced an entry, for example an update that
            // changed no compared field.
            if (!OPER_DESCRIPTION.isEmpty()) {

                // The process instance is created first because the log record is bound to its id.
                ProcessInstance boProcessInstance = SDK.getProcessAPI().createBOProcessInstance("obj_f096df04847f4d3bbafa06dcb102b8b8", uc.getUID(), "操作日志数据-" + boName + "：" + boId);
                BO logBO = new BO();
                logBO.setBindId(boProcessInstance.getId());
                logBO.set("USERID", uc.getUID());
                logBO.set("USERNAME", uc.getUserName());
                logBO.set("OPER_TIME", DateUtil.getCurrentDateTime());
                // The type code depends only on whether the row was new.
                logBO.set("OPER_TYPE_ID", isCreate ? "800" : "802");
                logBO.set("OPER_OBJECT_ID", boId);
                logBO.set("OPER_OBJECT_BO", boName);
                logBO.set("OPER_OBJECT_BOTITLE", boModel.getTitle());
                // OPER_DESCRIPTION is stored as a JSON object, while the translated form is joined
                // below as "title：value|title：value" in HashMap iteration order.
                logBO.set("OPER_DESCRIPTION", JSONObject.toJSONString(OPER_DESCRIPTION));
                String trans = OPER_DESCRIPTION_TRANS.entrySet().stream().map(entry -> entry.getKey() + "：" + entry.getValue()).collect(Collectors.joining("|"));
                logBO.set("OPER_DESCRIPTION_TRANS", trans);
                logBO.set("REMARK", remark);

                // The log record is created on the same connection, so it commits or rolls back
                // with that transaction.
                SDK.getBOAPI().create("BO_EU_DNSYS_OPER_LOG", logBO, boProcessInstance, uc, conn);
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, and the caller is not told that the log was
            // skipped.
            e.printStackTrace();
        }

    }
}
