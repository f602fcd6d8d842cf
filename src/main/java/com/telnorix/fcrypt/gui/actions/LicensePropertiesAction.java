/*
 * Adds a new LicenseFrame as an internal frame on the application desktop each time it fires, so
 * repeated use adds one frame per call. Failures in building or adding the frame are passed to the
 * dispatcher's error event together with the class name.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.LicenseFrame;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class LicensePropertiesAction extends GenericAction {

	public LicensePropertiesAction() {
		super();
		setName(ConfigManager.getInstance().getString(
				"plexcrypt.gui.license_properties"));
		setCommand("license_properties");
		// One configuration key supplies the name, the tooltip text and the mnemonic character.
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.license_properties"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.license_properties"));
	}

	public void actionPerformed(ActionEvent actionEvent) {
		try {
			// The frame is built before it is added, so a constructor failure leaves the desktop
			// unchanged.
			LicenseFrame frame = new LicenseFrame();
			CryptMain.getInstance().getDesktop().addInternalFrame(frame);
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					getClass().getName() + ".actionPerformed failed", t);
		}
	}
}
