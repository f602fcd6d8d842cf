/*
 * Shows the application's log in an HTML viewer window titled with the configured console text.
 * The constructor loads the log once through refresh, which reads the plexcrypt.log stream
 * obtained from CryptMain into htmlPane. A missing log gives an empty pane, and any other failure
 * is reported as an error event rather than thrown.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;

/**
 * This class implements console frame for PlxCrypt GUI application.
 * 
 */
public class ConsoleFrame extends HtmlViewer {

    /**
     * Creates the console frame and loads the log into it.
     */
    public ConsoleFrame() {
        super(ConfigManager.getInstance().getString("plexcrypt.gui.console"));
        refresh();
    }

    /**
     * To refresh contents, if possible.
     */
    private void refresh() {
        try {
            // Without a pane there is nothing to fill, so the frame is closed and no log is read.
            if (htmlPane == null) {
                close();
                return;
            }
            BufferedInputStream in = new BufferedInputStream(CryptMain.getInstance()
                    .getInputStream("plexcrypt.log"));
            if (htmlPane == null) {
                StringBuffer sb = new StringBuffer(1024);
                byte b;
                while (true) {
                    b = (byte) in.read();
                    if (b == -1) {
                        break;
                    }
                    sb.append(b);
                }
                htmlPane.setText(sb.toString());
            }
            else {
                htmlPane.read(in, ConfigManager.getInstance().getString("plexcrypt.gui.logfile"));
            }
            in.close();
        }
        catch (FileNotFoundException ex) {
            // A missing log file leaves the pane empty instead of reporting an error.
            htmlPane.setText("");
        }
        catch (Throwable e) {
            // Other failures are reported through the dispatcher's error event, tagged with this
            // class name, rather than thrown from the constructor.
            DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".refresh failed", e);
        }
    }
}
