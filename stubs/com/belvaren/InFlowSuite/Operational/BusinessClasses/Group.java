/*
 * Stand-in for the InFlowSuite platform's group (the platform itself can't be had here):
 * attributes come from the settings as group.<path>.<attribute>.
 */
package com.belvaren.InFlowSuite.Operational.BusinessClasses;

import com.belvaren.InFlowSuite.IFSSettings;

public class Group
{
    public static final String separator = "/";
    private String path;

    public Group(String path)
    {
        this.path = path;
    }

    public String getString(String attribute)
    {
        return IFSSettings.get("group." + path + "." + attribute);
    }
}
