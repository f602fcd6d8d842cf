/*
 * Swing action that opens the signature dialog for the files most recently reported by the shared
 * dispatcher, and afterwards re-announces the current directory selection. The constructor takes
 * its label, tooltip and mnemonic from the configuration singleton. It also subscribes the
 * instance to both file and directory selection events, so the two fields stay null until the
 * dispatcher fires its first events. When triggered, it checks the key store for any alias and
 * stops with an error box if there is none. Otherwise the dialog runs, then a directory event is
 * fired again to refresh listeners.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.FileSelectionEvent;
import com.telnorix.fcrypt.event.FileSelectionListener;
import com.telnorix.fcrypt.gui.CreateSignatureDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class CreateSignatureAction
    extends GenericAction
    implements DirSelectionListener, FileSelectionListener {

    public CreateSignatureAction() {
        super();
        setName(ConfigManager.getInstance()
                .getString("plexcrypt.gui.createsignature"));
        setCommand("zip");
        // If the image is absent from the classpath, getResource yields null and the ImageIcon
        // constructor throws, so the action cannot be built.
        setIcon(new ImageIcon(this.getClass()
                .getResource("/resources/images/cert24.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.createsignatureDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexcrypt.gui.createsignatureMnemonic"));
        // Subscription happens on construction, so each new instance adds one more listener to the
        // dispatcher singleton.
        DispatcherSupport.getInstance().addFileSelectionListener(this);
        DispatcherSupport.getInstance().addDirSelectionListener(this);
    }

    /*
     * @see DirSelectionListener#dirSelectionChanged(DirSelectionEvent)
     */
    public void dirSelectionChanged(DirSelectionEvent event) {
        try {
            // Keeps the dispatcher's array reference as given; actionPerformed reads it later.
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
            // A null or empty alias list means the key store holds no certificate, so the dialog
            // is never opened.
            if (aliases == null || aliases.length == 0) {
                JOptionPane.showMessageDialog(
                    null, message, "No Digital Certificate Found",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            // files is passed through as it stands, and may still be null if no file selection
            // event has arrived.
            new CreateSignatureDialog(files).showDialog();
            // The refresh runs only if the first entry is still a directory. For example, if dirs
            // holds one path that has since been deleted, isDirectory returns false and no event
            // fires.
            if (dirs != null && dirs.length > 0 && dirs[0].isDirectory()) {
                // A failed refresh is only logged, so it does not turn a finished signing into the
                // error event below.
                try {
                    DirSelectionEvent dirEvent = new DirSelectionEvent(
                            this, dirs);
                    DispatcherSupport.getInstance().fireDirSelectionEvent(
                            dirEvent);
                } catch (Throwable t) {
                    CryptMain.getInstance().log(
                        getClass().getName() +
                            ".actionPerformed failed to refresh", t);
                }
            }
        } catch (Throwable t) {
            // Any Throwable from the key store, the dialog or the checks above is reported through
            // the dispatcher rather than thrown to Swing.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to create signature", t);
        }
    }

    protected File[] dirs;
    protected File[] files;
}
