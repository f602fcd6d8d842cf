/*
 * Opens a new Registration dialog on each activation. Its label, tooltip and mnemonic come from
 * configuration and its icon from the classpath. No exceptions are caught here, so failures
 * propagate to the caller.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.gui.Registration;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class RegistrationAction
	extends GenericAction {

	public RegistrationAction() {
		super();
		setName(
			ConfigManager.getInstance().getString(
				"plexcrypt.gui.registration"));
		setCommand("registration");
		setIcon(
			new ImageIcon(this.getClass().getResource(
					"/toolbarButtonGraphics/general/History24.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.registrationDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.registrationMnemonic"));
	}

	public void actionPerformed(ActionEvent actionEvent) {
		// A fresh dialog per call; nothing from an earlier registration dialog is reused.
		new Registration().showDialog();
	}
}
