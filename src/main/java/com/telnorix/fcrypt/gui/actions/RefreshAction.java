/*
 * Re-sends the last known directory selection through the dispatcher so that directory listeners
 * reload it. The constructor registers the instance as a directory listener, and
 * dirSelectionChanged keeps only the latest array. On activation the event is fired with this
 * action as source, and only if the first stored entry is an existing directory. Any Throwable
 * during firing becomes a dispatcher error event.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class RefreshAction
	extends GenericAction
	implements DirSelectionListener{

	public RefreshAction() {
		super();
		setName(
			ConfigManager.getInstance().getString(
				"plexcrypt.gui.refreshdir"));
		setCommand("refreshdir");
		setIcon(
			new ImageIcon(this.getClass().getResource(
					"/resources/images/DataConnection.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.refreshdirDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.refreshdirMnemonic"));
        // Without this registration dirs stays null and the action never fires anything.
        DispatcherSupport.getInstance().addDirSelectionListener(this);
	}
    /**
     * @see DirSelectionListener#dirSelectionChanged(DirSelectionEvent)
     */
    public void dirSelectionChanged(DirSelectionEvent event) {
        try {
            // Replaces any earlier array; only the most recent selection is refreshed.
            dirs = event.dirs;
        } catch (Exception e) {
            CryptMain.getInstance().log(
                getClass().getName() + ".actionPerformed failed", e);
        }
    }

	public void actionPerformed(ActionEvent actionEvent) {
        try {
            // For example, before any directory event dirs is null and the action does nothing.
            // With a selection whose first entry was deleted, isDirectory is false and nothing
            // fires either.
            if (dirs != null && dirs.length > 0 && dirs[0].isDirectory()) {
                DirSelectionEvent dirEvent = new DirSelectionEvent(
                    this, dirs);
                // The stored array itself is re-sent, not a copy, to every directory listener.
                DispatcherSupport.getInstance().fireDirSelectionEvent(
                    dirEvent);
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to zip", t);
        }
	}

    /**
     * Platform path separator, read once when the class loads.
     */
    protected static final String dirsep =
        System.getProperty("file.separator");

    /**
     * Most recent array from a directory event; null until the first one arrives.
     */
    protected File[] dirs;

}
