/*
 * Shows each of LicenseManager's properties as a "key:value" line in an HtmlViewer, under a title
 * read from ConfigManager.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.util.ConfigManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This  is a  simple internal  frame to  display information  about the
 * LicenseManager
 */

public class LicenseFrame
    extends HtmlViewer
{
    // ----------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------
    public LicenseFrame()
        throws IOException
    {
	// The frame, pane and menu are fully built by the superclass before the text is added.
	super(ConfigManager.getInstance().getString("plexcrypt.gui.license_properties"));
        Properties p = LicenseManager.getInstance().getProperties();
        Enumeration e = p.propertyNames();        
        StringBuffer buf  = new StringBuffer() ;
        // Lines come in the order Properties enumerates its names, which is not sorted.
        while (e.hasMoreElements()) {
            String key   = (String)e.nextElement();
            String value =  p.getProperty(key);
            buf.append(key + ":" + value +ConfigManager.lineSeparator);
        }
        // The pane keeps its default content type, so the text is shown as plain text.
        htmlPane.setText(buf.toString());
    } 
}
