/*
 * Opens the digest dialog for the files last announced on the shared dispatcher. The constructor
 * registers for both file and directory selection events, and the latest of each is kept in
 * fields. After showDialog returns, the remembered directories are fired again as a new selection
 * event. Errors opening the dialog go to the error event, while errors from the re-fire are only
 * logged.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.FileSelectionEvent;
import com.telnorix.fcrypt.event.FileSelectionListener;
import com.telnorix.fcrypt.gui.CreateDigestDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class CreateDigestAction extends GenericAction implements
        DirSelectionListener, FileSelectionListener {
    /**
     * Latest directories from the dispatcher, fired again after the dialog.
     */
    protected File[] dirs;

    /**
     * Latest selected files, handed to the dialog; null if none have been announced yet.
     */
    protected File[] files;

    public CreateDigestAction() {
        this
                .setName(ConfigManager.getInstance().getString(
                        "plexcrypt.gui.createdigest"));
        this.setCommand("zip");
        this.setIcon(new ImageIcon(this.getClass().getResource(
                "/resources/images/DocumentLock.gif")));
        this.setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.createdigestDesc"));
        this.setMnemonic(ConfigManager.getInstance().getChar(
                "plexcrypt.gui.createdigestMnemonic"));

        // Registering both listeners here keeps the fields current from construction on.
        DispatcherSupport.getInstance().addFileSelectionListener(this);
        DispatcherSupport.getInstance().addDirSelectionListener(this);
    }

    public void dirSelectionChanged(DirSelectionEvent evt) {
        try {
            dirs = evt.dirs;
        } catch (Exception e) {
            CryptMain.getInstance().log(
                    new StringBuffer().append(getClass().getName()).append(
                            ".dirSelectionChanged failed").toString(), e);
        }
    }

    public void filesSelectionChanged(FileSelectionEvent evt) {
        try {
            files = evt.files;
        } catch (Exception e) {
            CryptMain.getInstance().log(
                    new StringBuffer().append(getClass().getName()).append(
                            ".actionPerformed failed").toString(), e);
        }
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // The current file selection is passed as it is, null included.
            CreateDigestDialog dialog = new CreateDigestDialog(files);
            dialog.showDialog();
            // The event is fired again only when a directory is known and its first entry is
            // currently a directory.
            if (dirs != null && dirs.length > 0 && dirs[0].isDirectory()) {
                try {

                    DirSelectionEvent dirChangeEvent = new DirSelectionEvent(
                            this, dirs);
                    DispatcherSupport.getInstance().fireDirSelectionEvent(
                            dirChangeEvent);
                } catch (Throwable t) {
                    // A failed refresh is logged but not reported as an error event.
                    CryptMain.getInstance().log(
                            new StringBuffer().append(getClass().getName())
                                    .append(".actionPerformed failed to refresh")
                                    .toString(), t);
                }
            }
        } catch (Throwable t) {
            // Failures creating or showing the dialog go to the shared error event.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to create digest", t);
        }
    }
}
