/*
 * Shows the certificate for an alias that callers store through setAlias, with a configured label
 * and tooltip but no mnemonic or icon.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.CertificateHandler;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

public class ViewCertificateAction extends GenericAction {
	/**
	 * Stays null until setAlias is called.
	 */
	protected String alias;

	public ViewCertificateAction() {
		setName(ConfigManager.getInstance().getString( "plexcrypt.gui.viewCert"));
		setCommand("viewCert");
		setToolTipText(ConfigManager.getInstance().getString( "plexcrypt.gui.viewCertDesc"));
	}
    
    public void setAlias(String alias) {
    	this.alias = alias;
	}

    

	public void actionPerformed(ActionEvent e) {
		// A null or empty alias makes the action return silently, with no error event.
		if (alias == null || alias.length() == 0) return;
		try {
			X509Certificate cert = ConfigManager.getInstance()
			.getCertificate(this.alias);
			// The single certificate is wrapped in a one-element array for the viewer.
			new CertificateHandler.CertificateViewer(new X509Certificate[] {cert}).showDialog();
			
		} catch (Throwable ex) {
			// The event text appends ex.getMessage(), which shows as "null" for exceptions without
			// a message.
			DispatcherSupport.getInstance().fireErrorEvent( 
					"View Certificate failed:" + ex.getMessage(), ex);
		}
	}
}
