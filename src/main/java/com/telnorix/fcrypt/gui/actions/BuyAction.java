/*
 * Action that opens the product's purchase page in a browser through ConfigManager.showDocument.
 * Its label, tooltip, mnemonic and icon are taken from configuration and bundled images.
 */
package com.telnorix.fcrypt.gui.actions;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class BuyAction extends GenericAction {
    public BuyAction() {
        this.setName(ConfigManager.getInstance().getString("plexcrypt.gui.buy"));
        this.setCommand("buy");
        this.setToolTipText(ConfigManager.getInstance().getString("plexcrypt.gui.buyDesc"));
        this.setMnemonic(ConfigManager.getInstance().getChar("plexcrypt.gui.buyMnemonic"));
        this.setIcon(new ImageIcon(getClass().getResource("/resources/images/shoppingcart.gif")));
    }

    public void actionPerformed(ActionEvent event) {
        try {
            String url = "http://www.vendor.example/software/product";
            ConfigManager.showDocument(url);
        } catch (Throwable t) {
            // A failure to launch the browser goes to the shared error event instead of
            // propagating.
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to launch browser", t);
        }
    }
}
