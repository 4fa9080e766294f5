/*
 * Stand-in for the InFlowSuite platform's configuration (the platform itself can't be had here):
 * the properties file whose path is the system property "ifs.settings".
 */
package com.belvaren.InFlowSuite;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IFSSettings
{
    private static Properties settings = null;

    public static synchronized String get(String key)
    {
        if (settings == null) {
            Properties loaded = new Properties();
            try {
                InputStream in = new FileInputStream(System.getProperty("ifs.settings"));
                try { loaded.load(in); } finally { in.close(); }
            } catch (IOException ioe) {
                throw new IllegalStateException("Can't read settings file ifs.settings=" + System.getProperty("ifs.settings"));
            }
            settings = loaded;
        }
        return settings.getProperty(key);
    }
}
