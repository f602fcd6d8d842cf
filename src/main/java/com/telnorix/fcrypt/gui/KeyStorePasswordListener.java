/*
 * Stores each password the field reports, with leading and trailing whitespace trimmed, as the
 * security panel's key store password preference; newPassword must not be null.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.gui.RePasswordField;

/** 
 * Key store password listener.
 * 
 *
 */
class KeyStorePasswordListener implements RePasswordField.PasswordListener {
    private final PreferencesDialog.SecurityPanel panel;

    KeyStorePasswordListener(PreferencesDialog.SecurityPanel p) {
        panel = p;
    }

    /** implement listener */
    public void setPassword(String newPassword) {
        panel.preferences.keyStorePassword = newPassword.trim();
    }

}
