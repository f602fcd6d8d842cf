/*
 * Opens a new digest dialog each time it is triggered, with its label, tooltip and mnemonic taken
 * from ConfigManager keys.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.ShowDigestDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class ShowDigestAction extends GenericAction {	
	public ShowDigestAction() {
		setName(ConfigManager.getInstance().getString( "plexcrypt.gui.showdigest"));
		setCommand("show");
		setToolTipText(ConfigManager.getInstance().getString( "plexcrypt.gui.showdigestDesc"));
        setMnemonic( ConfigManager.getInstance().getChar("plexcrypt.gui.showdigestMnemonic"));
	}

	public void actionPerformed(ActionEvent e) {
		try {
			// A fresh ShowDigestDialog is built on every invocation and is given no file
			// selection; any Throwable becomes an error event with fixed text.
			new ShowDigestDialog().showDialog();
		} catch (Throwable ex) {
			DispatcherSupport.getInstance().fireErrorEvent("Failed to show digest", ex);
		}
	}
}
