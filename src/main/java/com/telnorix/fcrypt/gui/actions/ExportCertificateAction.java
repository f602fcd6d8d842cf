/*
 * Action that saves the certificate stored under a caller-set alias to a file the user chooses.
 * setAlias must be called before the action fires. With a null or empty alias it returns without
 * showing anything. The chooser opens in the last-used directory and writes its final directory
 * back to the configuration, and export errors go to the dispatcher's error event instead of being
 * thrown.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

public class ExportCertificateAction
	extends GenericAction {

	public ExportCertificateAction() {
		super();
		setName(
			ConfigManager.getInstance().getString(
				"plexcrypt.gui.exportCert"));
		setCommand("exportCert");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.exportCertDesc"));
	}

	public void setAlias(String newAlias) {
		alias = newAlias;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		// Guards against firing before setAlias, or after an empty alias was set.
		if (alias == null || alias.length() == 0) {
			return;
		}
		JFileChooser fc = new JFileChooser();
		File dir = ConfigManager.getInstance().getLastLoadDir();
		if (dir != null) {
			fc.setCurrentDirectory(dir);
		}
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		ExtFileFilter filter = new ExtFileFilter();
		filter.addExtension("csr");
		filter.addExtension("*");
		fc.setFileFilter(filter);
		fc.setDialogTitle(
			ConfigManager.getInstance().getString(
				"plexcrypt.gui.exportCertDesc"));
		if (fc.showSaveDialog(
				CryptMain.getInstance().getFrame())
			!= JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Saved after approval but before the selected-file check, so it updates even when
		// getSelectedFile returns null.
		ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
		File selFile = fc.getSelectedFile();
		if (selFile == null)
			return;

		if (selFile != null) {
			try {
				// The absolute path of the chosen file is passed on; whether an existing file is
				// overwritten depends on exportCertificate.
				ConfigManager.getInstance().exportCertificate(
					alias,
					selFile.getAbsolutePath());
			} catch (Throwable t) {
				// The message joins the throwable's text, so a throwable without a message yields
				// text ending in "null".
				DispatcherSupport.getInstance().fireErrorEvent(
					"Export Certificate failed:" + t.getMessage(),
					t);
			}
		}

	}

	protected String alias;

}
