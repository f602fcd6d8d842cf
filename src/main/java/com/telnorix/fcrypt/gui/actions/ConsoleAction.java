/*
 * Action that asks the main application's desktop to create a console frame, with its label, icon,
 * tooltip and mnemonic read from configuration and bundled images.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class ConsoleAction extends GenericAction {
    public ConsoleAction() {
        this.setName(ConfigManager.getInstance().getString(
                "plexcrypt.gui.console"));
        this.setCommand("console");
        this.setIcon(new ImageIcon(this.getClass()
                .getResource("/resources/images/Frame.gif")));
        this.setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.consoleDesc"));
        this.setMnemonic(ConfigManager.getInstance().getChar(
                "plexcrypt.gui.consoleMnemonic"));
    }

    public void actionPerformed(ActionEvent event) {
        // Each activation calls createConsoleFrame again.
        CryptMain.getInstance().getDesktop().createConsoleFrame();
    }
}
