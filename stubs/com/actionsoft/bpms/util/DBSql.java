package com.actionsoft.bpms.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in for the BPM platform: its database helper, over JDBC to MariaDB. The settings db.url,
 * db.user and db.password default to this machine's jdbc:mariadb://localhost:3306/test as root with
 * an empty password.
 */
public class DBSql {
    public static Connection open() throws SQLException {
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:mariadb://localhost:3306/test"),
                System.getProperty("db.user", "root"), System.getProperty("db.password", ""));
    }

    public static void close(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the query with the params bound in order and returns the first column of the first row,
     * or "" when there is none.
     */
    public static String getString(Connection conn, String sql, Object[] params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getString(1) != null ? rs.getString(1) : "";
            }
        }
    }
}
