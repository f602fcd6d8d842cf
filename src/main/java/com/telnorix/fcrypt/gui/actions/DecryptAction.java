/*
 * Action that opens the decrypt dialog for the latest file selection after checking that the key
 * store holds at least one certificate alias. It registers itself for file and directory selection
 * events in its constructor and keeps the most recent arrays in its two fields. After the dialog
 * returns, it fires the stored directory selection again so listeners reload. A failure of that
 * refresh is silently dropped. Any other failure goes to the dispatcher's error event.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.FileSelectionEvent;
import com.telnorix.fcrypt.event.FileSelectionListener;
import com.telnorix.fcrypt.gui.DecryptDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class DecryptAction
    extends GenericAction
    implements DirSelectionListener, FileSelectionListener {

    public DecryptAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexcrypt.gui.decrypt"));
        setCommand("decrypt");
        setIcon(new ImageIcon(this.getClass().getResource(
                "/resources/images/UnLock.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.decryptDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexcrypt.gui.decryptMnemonic"));
        // Registration in the constructor means the fields are filled only by events fired after
        // this instance exists.
        DispatcherSupport.getInstance().addFileSelectionListener(this);
        DispatcherSupport.getInstance().addDirSelectionListener(this);
    }

    /*
     * @see DirSelectionListener#dirSelectionChanged(DirSelectionEvent)
     */
    public void dirSelectionChanged(DirSelectionEvent event) {
        try {
            // The reference is stored as given; it is not copied.
            dirs = event.dirs;
        } catch (Exception e) {
            CryptMain.getInstance().log(
                getClass().getName() + ".dirSelectionChanged failed", e);
        }
    }

    /**
     * @see FileSelectionListener#filesSelectionChanged(FileSelectionEvent)
     */
    public void filesSelectionChanged(FileSelectionEvent event) {
        try {
            files = event.files;
        } catch (Exception e) {
            CryptMain.getInstance().log(
                getClass().getName() + ".actionPerformed failed", e);
        }
    }

    public void actionPerformed(ActionEvent event) {
        try {
            String[] aliases = ConfigManager.getInstance()
                .getKeyStoreManager().getAliases();
            String message = ConfigManager.getInstance().getString(
                "plexcrypt.gui.needCert");
            // With a null or empty alias list the user sees an error box and no dialog opens.
            if (aliases == null || aliases.length == 0) {
                JOptionPane.showMessageDialog(
                    null, message, "No Digital Certificate Found",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            // this.files may be null if no file selection event has been received yet.
            new DecryptDialog(this.files).showDialog();
            // Only non-emptiness is checked here. Unlike the encrypt and signature actions, the
            // first entry need not still be a directory for the event to fire.
            if (dirs != null && dirs.length > 0) {
                // Any exception while firing the refresh event is swallowed without logging, after
                // the decrypt dialog has already closed.
                try {
                    DirSelectionEvent dirEvent = new DirSelectionEvent(
                        this, dirs);
                    DispatcherSupport.getInstance().fireDirSelectionEvent(
                            dirEvent);
                } catch (Throwable t) {
                    // ignore
                }
            }
        } catch (Throwable t) {
            // Reached for failures in the key store lookup or the dialog itself.
            DispatcherSupport.getInstance().fireErrorEvent(
                "Failed to decrypt", t);
        }
    }

    protected File[] dirs;
    protected File[] files;

}
