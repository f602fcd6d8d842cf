/*
 * Action that creates a PropertyEditer each time it fires and reports any Throwable from it
 * through the dispatcher's error event. Its name, tooltip and mnemonic all come from one
 * configuration key, and its icon from the classpath.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.PropertyEditer;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class defines Properties action.
 */
public class PropertiesAction extends GenericAction {

	public PropertiesAction() {
		super();
		setName(ConfigManager.getInstance().getString(
				"plexcrypt.gui.properties"));
		setCommand("properties");
		setIcon(new ImageIcon(this.getClass().getResource(
				"/toolbarButtonGraphics/table/ColumnInsertAfter24.gif")));
		// Same key as the name, so tooltip and mnemonic follow whatever text it holds.
		setToolTipText(ConfigManager.getInstance().getString(
				"plexcrypt.gui.properties"));
		setMnemonic(ConfigManager.getInstance().getChar(
				"plexcrypt.gui.properties"));
	}

	public void actionPerformed(ActionEvent actionEvent) {
		try {
			// The new instance is not stored. Whatever it shows has to be started from its
			// constructor, and the action keeps no reference to close or reuse it.
			new PropertyEditer();
		} catch (Throwable t) {
			DispatcherSupport.getInstance().fireErrorEvent(
					getClass().getName() + ".actionPerformed failed", t);
		}
	}
}
