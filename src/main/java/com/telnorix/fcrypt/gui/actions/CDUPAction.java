/*
 * Moves the directory selection up one level. It registers with the shared dispatcher in its
 * constructor and remembers the last directories announced there. On activation it fires a new
 * selection event with the parent of the first one. When File.getParentFile returns null, it
 * rebuilds a parent by splitting the path on the system separator and joining all pieces but the
 * last.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;
import com.telnorix.util.StringHelper;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class CDUPAction extends GenericAction implements DirSelectionListener {
    /**
     * Last directories announced on the dispatcher; null until the first event arrives.
     */
    protected File[] dirs;

    public CDUPAction() {
        this
                .setName(ConfigManager.getInstance().getString(
                        "plexcrypt.gui.cdup"));
        this.setCommand("cdup");
        this.setIcon(new ImageIcon(this.getClass().getResource(
                "/resources/images/RotCCUp.gif")));
        this.setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.cdupDesc"));
        this.setMnemonic(ConfigManager.getInstance().getChar(
                "plexcrypt.gui.cdupMnemonic"));
        // Registering here lets dirs track every selection event fired after construction.
        DispatcherSupport.getInstance().addDirSelectionListener(this);
    }

    public void dirSelectionChanged(DirSelectionEvent evt) {
        try {
            dirs = evt.dirs;
        } catch (Exception e) {
            CryptMain.getInstance().log(
                    new StringBuffer().append(getClass().getName()).append(
                            ".actionPerformed failed").toString(), e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Does nothing unless a directory was announced and its first entry is currently a
            // directory.
            if (dirs != null && dirs.length > 0 && dirs[0].isDirectory()) {
                File dir = dirs[0].getParentFile();
                // Fallback when File gives no parent: if split returns a, b and c, each piece but
                // the last is appended with the separator, giving a/b/ when the separator is /.
                if (dir == null) {
                    String[] tokens = StringHelper.split(dirs[0]
                            .getAbsolutePath(), dirsep);
                    if (tokens != null && tokens.length > 1) {
                        StringBuffer path = new StringBuffer();
                        for (int i = 0; i < tokens.length - 1; i++) {
                            path.append(new StringBuffer().append(tokens[i])
                                    .append(dirsep).toString());
                        }
                        dir = new File(path.toString());
                    }
                }

                if (dir != null) {
                    DirSelectionEvent dirChangeEvent = new DirSelectionEvent(
                            this, new File[] { dir });
                    DispatcherSupport.getInstance().fireDirSelectionEvent(
                            dirChangeEvent);
                }
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to zip", t);
        }
    }

    /**
     * Platform path separator, used for the fallback split and join.
     */
    protected static final String dirsep = System
            .getProperty("file.separator");
}
