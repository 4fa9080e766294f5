/*
 * Stand-in for the InFlowSuite platform's work item (the platform itself can't be had here):
 * the TFORMDATA row of one process.
 */
package com.belvaren.InFlowSuite.Operational.OperationalData;

import com.belvaren.InFlowSuite.DataManagement.DataStorage.JDBC;
import com.belvaren.InFlowSuite.Operational.BusinessClasses.ProcessingException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

public class WorkItem
{
    private HashMap row = new HashMap();

    public WorkItem(String processid) throws ProcessingException
    {
        try {
            ResultSet rs = JDBC.getInstance().query("select * from TFORMDATA where PROCESSID = '"
                    + processid.replace("'", "''") + "'");
            try {
                if (!rs.next()) throw new ProcessingException("NoSuchWorkItem", "No work item for process " + processid);
                ResultSetMetaData meta = rs.getMetaData();
                for (int c = 1; c <= meta.getColumnCount(); c++) {
                    row.put(meta.getColumnLabel(c).toUpperCase(), rs.getString(c));
                }
            } finally {
                rs.close();
            }
        } catch (SQLException sqle) {
            throw new ProcessingException("DatabaseError", sqle.getMessage());
        }
    }

    public String getString(String column)
    {
        return (String) row.get(column.toUpperCase());
    }
}
