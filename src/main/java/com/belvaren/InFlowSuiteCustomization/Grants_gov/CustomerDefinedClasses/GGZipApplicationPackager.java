package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses;

import com.belvaren.InFlowSuite.DataManagement.DataStorage.JDBC;

import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Closes the work item of an application once the agency has it.
 */
public class GGZipApplicationPackager
{
    public static final String RECEIVED_BY_AGENCY_STATUS = "Received by Agency";

    // false when the process has no status row
    public boolean closeItem(String grantsgovNumber) throws SQLException
    {
        return JDBC.getInstance().update("update TSTATUS set STATUS = ?, TIMESTAMP = ? where PROCESSID = ?",
                new Object[] {RECEIVED_BY_AGENCY_STATUS, new Timestamp(System.currentTimeMillis()), grantsgovNumber}) > 0;
    }
}
