package com.telnorix.fcrypt.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreferencesDialogClosure2 implements ActionListener {
    private final PreferencesDialog.SecurityPanel panel;

    PreferencesDialogClosure2(PreferencesDialog.SecurityPanel d) {
        panel = d;
    }

    /** implement listener */
    public void actionPerformed(ActionEvent ae) {
        new CreateCertDialog().showDialog();
        panel.model.refresh();
    }
}
