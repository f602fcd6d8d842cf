/*
 * Tracks the file and directory selections broadcast through the dispatcher singleton and, when
 * triggered, opens a symmetric-decryption dialog on the stored files. The two selection callbacks
 * only store the event arrays, and actionPerformed reads them later. After the dialog returns, the
 * stored directories are sent out again as a new selection event with this action as its source.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.FileSelectionEvent;
import com.telnorix.fcrypt.event.FileSelectionListener;
import com.telnorix.fcrypt.gui.SymDecryptDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class SymDecryptAction extends GenericAction implements
        DirSelectionListener, FileSelectionListener {
    /**
     * Directories from the most recent selection event; null until one arrives.
     */
    protected File[] dirs;

    /**
     * Files from the most recent selection event; passed to the dialog as is, including null if no
     * file event has arrived yet.
     */
    protected File[] files;

    public SymDecryptAction() {
        setName(ConfigManager.getInstance().getString("plexcrypt.gui.symdecrypt"));
        setCommand("symdecrypt");
        setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Import24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.symdecryptDesc"));
        setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.symdecryptMnemonic"));
        // Registration is per instance on the shared dispatcher, so every instance created is
        // added as a listener for both event kinds.
        DispatcherSupport.getInstance().addFileSelectionListener(this);
        DispatcherSupport.getInstance().addDirSelectionListener(this);
    }
        
    public void dirSelectionChanged(DirSelectionEvent e) {
        try {
            this.dirs = e.dirs;
        } catch (Exception ex) {
            CryptMain.getInstance().log(
                    getClass().getName() + ".dirSelectionChanged failed", ex);
        }
    }

    public void filesSelectionChanged(FileSelectionEvent e) {
        try {
            this.files = e.files;
        } catch (Exception ex) {
            CryptMain
                    .getInstance()
                    .log(
                            getClass().getName()
                                    + ".actionPerformed failed", ex);
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        try {
            new SymDecryptDialog(this.files).showDialog();
            // There is no isDirectory test here, so any non-empty stored array is re-fired, even
            // if its paths are no longer directories.
            if (dirs != null && dirs.length > 0) {
                try {
                    DirSelectionEvent dse = new DirSelectionEvent(this, dirs);
                    DispatcherSupport.getInstance().fireDirSelectionEvent(dse);
                } catch (Throwable ex) {
                    // A failure while re-firing is only logged and does not reach the outer error
                    // event.
                    CryptMain.getInstance().log(
                            getClass().getName()
                                    + ".actionPerformed failed to refresh", ex);
                }
            }
        } catch (Throwable ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to symdecrypt", ex);
        }
    }
}
