/*
 * Wraps the bug-report command of the CryptMain singleton as a GUI action whose label, tooltip and
 * mnemonic are read from ConfigManager keys.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class ReportBugAction extends GenericAction {

	public ReportBugAction() {
		setName(ConfigManager.getInstance().getString("plexcrypt.gui.reportBug"));
		setCommand("reportBug");
		setToolTipText(ConfigManager.getInstance().getString("plexcrypt.gui.reportBugDesc"));
        setMnemonic( ConfigManager.getInstance().getChar("plexcrypt.gui.reportBugMnemonic"));
	}

	public void actionPerformed(ActionEvent e) {
		try { 
			CryptMain.getInstance().reportBug();
		} catch (Throwable ex) { 
			// Catching Throwable means even an Error thrown by reportBug becomes an error event,
			// prefixed with the runtime class name, instead of propagating to the caller.
			DispatcherSupport.getInstance().fireErrorEvent(getClass().getName() + ".actionPerformed failed", ex);
		}
	}

	

	
}
