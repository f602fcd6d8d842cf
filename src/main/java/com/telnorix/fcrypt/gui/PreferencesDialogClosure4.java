package com.telnorix.fcrypt.gui;

import com.telnorix.gui.RePasswordField;

/** 
 * Key store password listener.
 * 
 *
 */
class PreferencesDialogClosure4 implements RePasswordField.PasswordListener {
    private final PreferencesDialog.SecurityPanel panel;

    PreferencesDialogClosure4(PreferencesDialog.SecurityPanel p) {
        panel = p;
    }

    /** implement listener */
    public void setPassword(String newPassword) {
        panel.preferences.keyStorePassword = newPassword.trim();
    }

}
