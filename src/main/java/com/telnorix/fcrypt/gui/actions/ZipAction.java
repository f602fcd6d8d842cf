/*
 * Opens a zip dialog on the latest file selection and then re-broadcasts the remembered directory
 * selection. The constructor registers the action with the shared dispatcher for file and
 * directory events. The two listener methods only store the newest arrays, so a click uses
 * whatever was selected last. Both fields stay null until their first event arrives. Once the
 * dialog returns, the directory selection is fired again as a new event so its listeners can
 * refresh.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DirSelectionListener;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.FileSelectionEvent;
import com.telnorix.fcrypt.event.FileSelectionListener;
import com.telnorix.fcrypt.gui.ZipDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;

public class ZipAction extends GenericAction implements DirSelectionListener,
		FileSelectionListener {

	/**
	 * Latest directory selection, replaced wholesale on each directory event.
	 */
	protected File[] dirs;
	protected File[] files;

	/**
	 * Constructs ZipAction and registers it for file and dir selection events
	 */
	public ZipAction() {
		super();
		setName(ConfigManager.getInstance().getString("plexcrypt.gui.zipfile"));
		setCommand("zip");
		setIcon(new ImageIcon(getClass().getResource(
				"/resources/images/winzip.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.zipfileDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.zipfileMnemonic"));
		// Registering here means each instance tracks selections from the moment it is
		// constructed, before any click.
		DispatcherSupport.getInstance().addFileSelectionListener(this);
		DispatcherSupport.getInstance().addDirSelectionListener(this);
	}

	public void dirSelectionChanged(DirSelectionEvent event) {
		try {
			this.dirs = event.dirs;
		} catch (Exception e) {
			CryptMain.getInstance().log(
					getClass().getName() + ".dirSelectionChanged failed", e);
		}
	}

	public void filesSelectionChanged(FileSelectionEvent event) {
		try {
			this.files = event.files;
		} catch (Exception e) {
			CryptMain.getInstance().log(
					getClass().getName() + ".actionPerformed failed", e);
		}
	}

	/**
	 * Opens the zip dialog for the selected files and refreshes the selected
	 * directory afterwards
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			new ZipDialog(files).showDialog();
			// The refresh is skipped unless at least one directory is remembered and the first
			// still is one. File.isDirectory is false for a path that no longer exists.
			if (dirs != null && dirs.length > 0 && dirs[0].isDirectory()) {
				// A refresh failure is only logged, so the outer handler does not report it as a
				// failed zip.
				try {
					DirSelectionEvent event = new DirSelectionEvent(this, dirs);
					DispatcherSupport.getInstance().fireDirSelectionEvent(event);
				} catch (Throwable t) {
					CryptMain.getInstance().log(
							getClass().getName()
									+ ".actionPerformed failed to refresh", t);
				}
			}
		} catch (Throwable t) {
			// A failure while building or showing the dialog becomes an error event instead of
			// escaping the Swing handler.
			DispatcherSupport.getInstance().fireErrorEvent("Failed to zip", t);
		}
	}
}
