/*
 * Menu or toolbar action that opens the About dialog. Its label, tooltip and mnemonic come from
 * configured strings, and the tooltip is filled in with the application's name and version.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.ApplicationI;
import com.telnorix.fcrypt.gui.AboutDialog;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AboutAction extends GenericAction {
    public AboutAction() {
        this.setName(ConfigManager.getInstance().getString("plexcrypt.gui.about"));
        this.setCommand("about");
        this.setIcon(new ImageIcon(getClass().getResource(
        		"/toolbarButtonGraphics/general/About24.gif")));
        this.setToolTipText(ConfigManager.getInstance().messageFormatWithKey(
        		"plexcrypt.gui.aboutDesc", new Object[] {ApplicationI.APP_NAME, ApplicationI.APP_VERSION}));
        this.setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.aboutMnemonic"));
    }

    public void actionPerformed(ActionEvent event) {
        // Creating the dialog is all it does; no reference is kept.
        new AboutDialog();
    }
}
