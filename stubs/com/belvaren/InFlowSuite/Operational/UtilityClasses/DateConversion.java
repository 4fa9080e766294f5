/*
 * Stand-in for the InFlowSuite platform's date conversion (the platform itself can't be had here):
 * converts a date between two of its named formats.
 */
package com.belvaren.InFlowSuite.Operational.UtilityClasses;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class DateConversion
{
    private static final HashMap formats = new HashMap();
    static {
        formats.put("DBDATEFORMAT", "yyyy-MM-dd HH:mm:ss");
        formats.put("XSDATETIMEFORMAT", "yyyy-MM-dd'T'HH:mm:ss");
    }

    public static String convertByName(String fromFormat, String value, String toFormat) throws ParseException
    {
        if (value == null) return null;
        SimpleDateFormat from = new SimpleDateFormat((String) formats.get(fromFormat));
        return new SimpleDateFormat((String) formats.get(toFormat)).format(from.parse(value));
    }
}
