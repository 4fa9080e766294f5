/*
 * Stand-in for the InFlowSuite platform's database access (the platform itself can't be had here):
 * one JDBC connection made from the settings jdbc.url, jdbc.user and jdbc.password.
 */
package com.belvaren.InFlowSuite.DataManagement.DataStorage;

import com.belvaren.InFlowSuite.IFSSettings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBC
{
    private static JDBC instance = null;
    private Connection connection;

    private JDBC() throws SQLException
    {
        connection = DriverManager.getConnection(IFSSettings.get("jdbc.url"), IFSSettings.get("jdbc.user"),
                IFSSettings.get("jdbc.password"));
    }

    public static synchronized JDBC getInstance()
    {
        if (instance == null) {
            try {
                instance = new JDBC();
            } catch (SQLException sqle) {
                throw new IllegalStateException("Can't connect to " + IFSSettings.get("jdbc.url") + ": " + sqle.getMessage());
            }
        }
        return instance;
    }

    /** the statement closes with the returned result set */
    public ResultSet query(String sql) throws SQLException
    {
        Statement statement = connection.createStatement();
        statement.closeOnCompletion();
        return statement.executeQuery(sql);
    }

    /** runs an insert, update or delete with its ? parameters; returns the number of rows changed */
    public int update(String sql, Object[] params) throws SQLException
    {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            for (int p = 0; params != null && p < params.length; p++) {
                statement.setObject(p + 1, params[p]);
            }
            return statement.executeUpdate();
        } finally {
            statement.close();
        }
    }
}
