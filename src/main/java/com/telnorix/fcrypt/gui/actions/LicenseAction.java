/*
 * Menu action that asks the application desktop to create its license frame. It catches no
 * exceptions, so any failure reaches the caller of actionPerformed.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class LicenseAction extends GenericAction {

	public LicenseAction() {
		super();
		setName(ConfigManager.getInstance().getString("plexcrypt.gui.license"));
		setCommand("license");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.licenseDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.licenseMnemonic"));

	}

	public void actionPerformed(ActionEvent actionEvent) {
		// A new frame is requested on every activation; this code does not check for one already
		// open.
		CryptMain.getInstance().getDesktop().createLicenseFrame();
	}
}
