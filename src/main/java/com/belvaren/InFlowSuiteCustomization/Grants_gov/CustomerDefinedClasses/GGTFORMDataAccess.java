/*
 * Copies agency tracking numbers into TFORMDATA. Each map entry sets AGENCYTRACKINGID to the
 * entry's value on rows whose PROCESSID equals the entry's key.
 */
package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses;

import com.belvaren.InFlowSuite.DataManagement.DataStorage.JDBC;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes to the TFORMDATA table.
 */
public class GGTFORMDataAccess
{
    // map of Grants.gov number to agency tracking number
    public void updateTFormData(Map agencyTrackingNumbers) throws SQLException
    {
        Iterator entries = agencyTrackingNumbers.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            // Each entry runs as its own statement. An SQLException stops the loop, and rows
            // updated for earlier entries are not undone here.
            JDBC.getInstance().update("update TFORMDATA set AGENCYTRACKINGID = ? where PROCESSID = ?",
                    new Object[] {entry.getValue(), entry.getKey()});
        }
    }
}
