/*
 * Lets the user pick a certificate file and passes its absolute path to the configuration
 * singleton for import. The chooser starts in the last-used directory, uses an approve-button
 * label from configuration and saves its final directory back. Before importing, the file must
 * exist and be readable. Either failure is reported through the dispatcher's error event with a
 * null throwable. Exceptions from the import itself go to the same event with the cause attached.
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

public class ImportCertificateAction
	extends GenericAction {

	public ImportCertificateAction() {
		super();
		setName(
			ConfigManager.getInstance().getString(
				"plexcrypt.gui.importCert"));
		setCommand("importCert");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.importCertDesc"));
	}

	public void actionPerformed(ActionEvent actionEvent) {
		JFileChooser fc = new JFileChooser();
		File dir = ConfigManager.getInstance().getLastLoadDir();
		if (dir != null) {
			fc.setCurrentDirectory(dir);
		}
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		ExtFileFilter filter = new ExtFileFilter();
		filter.addExtension("crt");
		filter.addExtension("*");
		fc.setFileFilter(filter);
		fc.setDialogTitle(
			ConfigManager.getInstance().getString(
				"plexcrypt.gui.importCertDesc"));
		// showDialog with a custom label is used instead of showOpenDialog, so the button text
		// comes from configuration.
		if (fc.showDialog(
			CryptMain.getInstance().getFrame(),
			ConfigManager.getInstance().getString("plexcrypt.gui.import"))
			!= JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Remembered as soon as the user approves, even if the file checks below then fail.
		ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
		File selFile = fc.getSelectedFile();

		if (selFile != null) {
			// A name typed into the chooser need not exist, so existence is checked before the
			// import and reported with a specific message.
			if (!selFile.exists()) {
				DispatcherSupport.getInstance().fireErrorEvent(
					"Import Certificate failed:"
						+ selFile.getAbsolutePath()
						+ " does not exist",
					null);
				return;
			}
			// Readability is checked separately so the message says which condition failed.
			if (!selFile.canRead()) {
				DispatcherSupport.getInstance().fireErrorEvent(
					"Import Certificate failed:"
						+ selFile.getAbsolutePath()
						+ " cannot be read",
					null);
				return;
			}

			try {
				ConfigManager.getInstance().importCertificate(
					selFile.getAbsolutePath());
			} catch (Throwable t) {
				DispatcherSupport.getInstance().fireErrorEvent(
					"Import Certificate failed:" + t.getMessage(),
					t);
			}
		}
	}

}
