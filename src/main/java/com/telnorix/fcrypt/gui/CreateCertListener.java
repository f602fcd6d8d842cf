/*
 * Handles an action by showing a new CreateCertDialog and then calling refresh on the model of the
 * SecurityPanel given at construction.
 */
package com.telnorix.fcrypt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateCertListener implements ActionListener {
    private final PreferencesDialog.SecurityPanel panel;

    CreateCertListener(PreferencesDialog.SecurityPanel d) {
        panel = d;
    }

    /** implement listener */
    public void actionPerformed(ActionEvent ae) {
        new CreateCertDialog().showDialog();
        panel.model.refresh();
    }
}
