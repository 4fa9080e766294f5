/*
 * Gathers one work item's submitted application. The XML comes from the work item's
 * GRANTAPPLICATIONXML field, and the attachments come from the TATTACHMENT rows that match its
 * PROCESSID. getZipByteArray calls the other two methods and writes their results into one
 * in-memory zip, so every call queries again.
 */
package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses;

import com.belvaren.InFlowSuite.DataManagement.DataStorage.JDBC;
import com.belvaren.InFlowSuite.Operational.OperationalData.WorkItem;
import com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.XMLSystem.XMLPipeline.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The application that was submitted for one work item: its XML and its attachments.
 */
public class GrantApplication
{
    private WorkItem wi;

    public GrantApplication(WorkItem wi)
    {
        this.wi = wi;
    }

    public byte[] retrieveGrantApplicationXMLBytes() throws IOException
    {
        String xml = wi.getString("GRANTAPPLICATIONXML");
        // When no XML is stored this returns null, and the zip then has no XML entry.
        if (xml == null) return null;
        return xml.getBytes("UTF-8");
    }

    // list of Attachment, one for each TATTACHMENT row of the process
    public List getAttachmentList() throws SQLException
    {
        List attachments = new ArrayList();
        ResultSet rs = JDBC.getInstance().query("select CONTENTID, MIMETYPE, FILEDATA from TATTACHMENT where PROCESSID = '"
                + wi.getString("PROCESSID") + "'");
        try {
            while (rs.next()) {
                // Columns are read by position, so the select list must stay in the order content
                // id, mimetype, file data.
                attachments.add(new Attachment(rs.getString(1), rs.getString(2), rs.getBytes(3)));
            }
        } finally {
            rs.close();
        }
        return attachments;
    }

    // zip of the XML under GGWSWrapper.GRANT_APPLICATION_XML_KEY and each attachment under its content id
    public byte[] getZipByteArray() throws IOException, SQLException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        byte[] xml = retrieveGrantApplicationXMLBytes();
        if (xml != null) {
            zip.putNextEntry(new ZipEntry(GGWSWrapper.GRANT_APPLICATION_XML_KEY));
            zip.write(xml);
        }
        Iterator attIterator = getAttachmentList().iterator();
        while (attIterator.hasNext()) {
            Attachment att = (Attachment) attIterator.next();
            // Entry names come straight from content ids. ZipOutputStream throws ZipException when
            // two attachments share an id or an id matches the XML entry name.
            zip.putNextEntry(new ZipEntry(att.contentId));
            zip.write(att.fileData);
        }
        // Closing writes the zip's central directory, and the bytes form a valid archive only
        // after that.
        zip.close();
        return bytes.toByteArray();
    }
}
