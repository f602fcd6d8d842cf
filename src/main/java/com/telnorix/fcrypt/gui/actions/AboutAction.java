package com.telnorix.fcrypt.gui.actions;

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
        		"plexcrypt.gui.aboutDesc", new Object[] {"PlexCrypt", "4.2.4"}));
        this.setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.aboutMnemonic"));
    }

    public void actionPerformed(ActionEvent event) {
        new AboutDialog();
    }
}
