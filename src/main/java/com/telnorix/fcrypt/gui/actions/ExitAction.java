/*
 * Menu action that ends the application by calling CryptMain.terminate(false). The same
 * configuration key supplies both its mnemonic and its accelerator character.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * This class defines Exit action.
 */
public class ExitAction extends GenericAction {
    /**
     * Constructs Exit action.
     */
    public ExitAction() {
        super();
        setName(ConfigManager.getInstance().getString("plexcrypt.gui.exit"));
        setCommand("exit");
        setIcon(new ImageIcon(this.getClass().getResource(
                "/resources/images/exit.gif")));
        setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.exitDesc"));
        setMnemonic(ConfigManager.getInstance().getChar(
                "plexcrypt.gui.exitMnemonic"));
        // Reads the very key used for the mnemonic, so both shortcuts use one character.
        setAccelerator(ConfigManager.getInstance().getChar(
                "plexcrypt.gui.exitMnemonic"));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            CryptMain.terminate(false);
        } catch (Throwable t) {
            // Any Throwable from terminate lands here, so the process still exits, with status 0
            // even after a failure.
            System.exit(0);
        }
    }

}
