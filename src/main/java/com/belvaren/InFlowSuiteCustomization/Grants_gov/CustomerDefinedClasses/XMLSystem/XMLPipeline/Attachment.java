/*
 * Holds one attachment's content id, MIME type and raw bytes in public fields that callers read
 * directly.
 */
package com.belvaren.InFlowSuiteCustomization.Grants_gov.CustomerDefinedClasses.XMLSystem.XMLPipeline;

public class Attachment
{
    public String contentId;
    public String mimetype;
    public byte[] fileData;

    public Attachment(String contentId, String mimetype, byte[] fileData)
    {
        this.contentId = contentId;
        this.mimetype = mimetype;
        this.fileData = fileData;
    }
}
