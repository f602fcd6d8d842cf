/*
 * Shows the tips dialog on demand, with a classpath toolbar icon and a fixed 'T' accelerator added
 * to the label, tooltip and mnemonic read from ConfigManager.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.TipsDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class TipsAction extends GenericAction {

	public TipsAction() {
		setName(ConfigManager.getInstance().getString("plexcrypt.gui.tips"));
		setCommand("tips");
		setIcon(new ImageIcon(getClass().getResource(
				"/toolbarButtonGraphics/general/TipOfTheDay24.gif")));
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.tipsDesc"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.tipsMnemonic"));
		setAccelerator('T');
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// Only the constructor is called and the instance is not kept; unlike the other dialog
			// actions, no showDialog call follows.
			new TipsDialog();
		} catch (Throwable ex) {
			// Any Throwable from building the dialog becomes an error event prefixed with the
			// runtime class name.
			DispatcherSupport.getInstance().fireErrorEvent(
					getClass().getName() + ".actionPerformed failed", ex);
		}
	}
}
