/*
 * Runs the desktop's upgrade routine from the GUI, logging a debug line first; any Throwable
 * becomes an error event.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class UpgradeAction extends GenericAction {
	public UpgradeAction() {
		setName(ConfigManager.getInstance().getString("plexcrypt.gui.upgrade"));
		setCommand("upgrade");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.upgradeDesc"));
		setMnemonic(ConfigManager.getInstance().getChar( 
				"plexcrypt.gui.upgradeMnemonic"));
		// The action is enabled only when isJnlpEnabled returns false; this is decided once at
		// construction, so a later change in that result does not affect it.
		setEnabled(LicenseManager.isJnlpEnabled() == false);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			CryptMain.getInstance().debug("UpgradeAction checking upgrade...");
			// The true argument's effect is defined by the desktop's upgrade method.
			CryptMain.getInstance().getDesktop().upgrade(true);
		} catch (Throwable ex) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to upgrade", ex);
		}
	}
}
