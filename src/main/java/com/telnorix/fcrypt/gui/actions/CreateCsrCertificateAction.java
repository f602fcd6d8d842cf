/*
 * Asks for a destination file and has ConfigManager write a certificate signing request there for
 * the key alias set beforehand. setAlias must be called with a non-empty value first, or
 * activation does nothing. The chooser starts in the last load directory, and the directory it
 * ends in is stored before the selected file is checked. Errors from generation go to the
 * dispatcher's error event with their message appended.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public class CreateCsrCertificateAction extends GenericAction implements
        DirSelectionListener

{
    /**
     * Key alias the request is generated for, set through setAlias.
     */
    protected String alias;

    /**
     * Passed unchanged as the third argument to generateCsr.
     */
    protected String alg;

    public CreateCsrCertificateAction() {
        this.setName(ConfigManager.getInstance().getString(
                "plexcrypt.gui.createCsr"));
        this.setCommand("createCsr");
        this.setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.createCsrDesc"));
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void actionPerformed(ActionEvent e) {
        // With no alias set, the action returns before any dialog opens.
        if (alias == null || alias.length() == 0)
            return;
        JFileChooser fileChooser = new JFileChooser();

        File cwd = ConfigManager.getInstance().getLastLoadDir();
        if (cwd != null) {
            fileChooser.setCurrentDirectory(cwd);
        }

        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The filter is set up with the csr entry and the * entry.
        ExtFileFilter filter = new ExtFileFilter();
        filter.addExtension("csr");
        filter.addExtension("*");
        fileChooser.setFileFilter(filter);

        fileChooser.setDialogTitle(ConfigManager.getInstance().getString(
                "plexcrypt.gui.createCsrDesc"));

        int returnVal = fileChooser.showSaveDialog(CryptMain.getInstance()
                .getFrame());
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // The directory is saved even if no file ends up selected.
        ConfigManager.getInstance().setLastLoadDir(
                fileChooser.getCurrentDirectory());
        File f = fileChooser.getSelectedFile();
        if (f == null) {
            return;
        }

        try {
            ConfigManager.getInstance().generateCsr(alias, f.getAbsolutePath(),
                    alg);
        } catch (Throwable t) {
            // The throwable's message is appended to the event text, and the throwable is passed
            // along.
            DispatcherSupport.getInstance().fireErrorEvent(
                    new StringBuffer().append("CreateCsr Certificate failed:")
                            .append(t.getMessage()).toString(), t);
        }
    }

    protected static final String dirsep = System
            .getProperty("file.separator");

    protected File[] dirs;

    /**
     * Stores the directories from each selection event in dirs.
     */
    public void dirSelectionChanged(DirSelectionEvent evt) {
        try {
            dirs = evt.dirs;
        } catch (Exception e) {
            CryptMain.getInstance().log(
                    new StringBuffer().append(getClass().getName()).append(
                            ".actionPerformed failed").toString(), e);
        }
    }

}
