/*
 * Deletes the certificate stored under an alias given through setAlias. The action does nothing
 * while the alias is null or empty. No confirmation is asked here, and a failed deletion is
 * reported through the dispatcher's error event with the throwable's message.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

public class RemoveCertificateAction
	extends GenericAction {

	public RemoveCertificateAction() {
		super();
		setName(
			ConfigManager.getInstance().getString(
				"plexcrypt.gui.removeCert"));
		setCommand("removeCert");
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.removeCertDesc"));
	}

	public void setAlias(String newAlias) {
		alias = newAlias;
	}

	public void actionPerformed(ActionEvent actionEvent) {
		// Guards against firing before setAlias is called, so deleteCertificate never receives a
		// null or empty alias.
		if (alias == null || alias.length() == 0) {
			return;
		}
		try {
			// The alias is not cleared afterwards, so firing again repeats the delete with the
			// same alias.
			ConfigManager.getInstance().deleteCertificate(alias);
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
				"Remove Certificate failed:" + t.getMessage(),
				t);
		}

	}

	protected String alias;

}
