/*
 * Shows a new PreferencesDialog each time it fires. Its label, tooltip and mnemonic come from
 * configuration and its icon from the classpath. Any Throwable, including one raised inside the
 * dialog, is routed to the dispatcher's error event with the class name.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.PreferencesDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class PreferencesAction extends GenericAction {

	public PreferencesAction() {
		super();
		setName(ConfigManager.getInstance().getString(
				"plexcrypt.gui.preferences"));
		setCommand("preferences");
		// If this image is not on the classpath, getResource yields null and the ImageIcon
		// constructor throws, so the action cannot be constructed.
		setIcon(new ImageIcon(this.getClass().getResource(
				"/toolbarButtonGraphics/general/Preferences24.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.preferencesDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.preferencesMnemonic"));
	}

	public void actionPerformed(ActionEvent actionEvent) {
		try {
			// Each activation builds a fresh dialog, so no state is carried over between uses
			// here.
			new PreferencesDialog().showDialog();
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					getClass().getName() + ".actionPerformed failed", t);
		}
	}
}
