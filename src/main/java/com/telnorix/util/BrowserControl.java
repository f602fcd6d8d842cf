/*
 * Opens a URL through java.awt.Desktop when the platform supports browsing; otherwise it starts an
 * operating-system command chosen by the os.name prefix.
 */
package com.telnorix.util;

import java.awt.Desktop;
import java.net.URI;

public class BrowserControl {
    /** Opens the url in the system's browser. */
    public static void displayURL(String url) throws Exception {
        if (Desktop.isDesktopSupported()
                && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(url));
            return;
        }
        // Lower-casing lets names such as "Windows 10" or "Mac OS X" match the prefixes below; any
        // other name, Linux included, falls to xdg-open.
        String os = System.getProperty("os.name").toLowerCase();
        String[] command;
        if (os.startsWith("windows")) {
            command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
        } else if (os.startsWith("mac")) {
            command = new String[] { "open", url };
        } else {
            command = new String[] { "xdg-open", url };
        }
        Runtime.getRuntime().exec(command);
    }
}
