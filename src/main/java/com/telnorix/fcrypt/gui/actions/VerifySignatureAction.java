/*
 * Stores the latest file and directory selections pushed by the dispatcher singleton and, when
 * triggered, first checks that the keystore holds at least one alias. With no alias, it shows an
 * error box and stops. Otherwise it opens a signature-verification dialog on the stored files and
 * then re-fires the stored directory selection.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.FileSelectionEvent;
import com.telnorix.fcrypt.event.FileSelectionListener;
import com.telnorix.fcrypt.gui.VerifySignatureDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class VerifySignatureAction extends GenericAction implements
		DirSelectionListener, FileSelectionListener {
	/**
	 * Directories from the most recent selection event; null until one arrives.
	 */
	protected File[] dirs;

	/**
	 * Files from the most recent selection event; null until a file event arrives.
	 */
	protected File[] files;

	public VerifySignatureAction() {
		setName(ConfigManager.getInstance().getString(
				"plexcrypt.gui.verifysignature"));
		setCommand("verifysignature");
		setIcon(new ImageIcon(getClass().getResource(
				"/resources/images/check.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.verifysignatureDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.verifysignatureMnemonic"));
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
			CryptMain.getInstance()
					.log(
							getClass().getName()
									+ ".actionPerformed failed", ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// The aliases come from the keystore manager held by ConfigManager; null and a
			// zero-length array both count as having no certificate.
			String[] aliases = ConfigManager.getInstance().getKeyStoreManager()
					.getAliases();
			// The message is looked up before the check, so it is read even when it is not shown.
			String msg = ConfigManager.getInstance().getString(
					"plexcrypt.gui.needCert");
			if (aliases == null || aliases.length == 0) {
				// With a null parent the message box has no owner window; its title is fixed
				// English text, while the body comes from configuration.
				JOptionPane.showMessageDialog(null, msg,
						"No Digital Certificate Found",
						JOptionPane.ERROR_MESSAGE);
				// Returning here skips both the dialog and the directory re-fire.
				return;
			}
			new VerifySignatureDialog(this.files).showDialog();
			// Any non-empty stored array is re-fired without an isDirectory test, and a Throwable
			// from the re-fire is caught and not reported.
			if (dirs != null && dirs.length > 0) {
				try {
					DirSelectionEvent dse = new DirSelectionEvent(this, dirs);
					DispatcherSupport.getInstance().fireDirSelectionEvent(dse);
				} catch (Throwable ex) {
				}
			}
		} catch (Throwable ex) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Failed to verifysignature", ex);
		}
	}
}
