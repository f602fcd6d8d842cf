/*
 * Stores each text the field reports, trimmed, as the security panel's key store name preference;
 * newText must not be null, and the empty and non-empty notices do nothing.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.gui.ReTextField;

/** 
 * Key store name listener.
 * 
 *
 */
class KeyStoreNameListener implements ReTextField.TextListener {
    private final PreferencesDialog.SecurityPanel panel;

    KeyStoreNameListener(PreferencesDialog.SecurityPanel p) {
        panel = p;
    }

    /** implement listener */
    public void setText(String newText) {
        panel.preferences.keyStoreName = newText.trim();
    }

    public void becameNonEmpty() {
    }

    public void becameEmpty() {
    }

}
