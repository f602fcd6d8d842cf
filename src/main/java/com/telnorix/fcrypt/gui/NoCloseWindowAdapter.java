/*
 * Swallows close requests for the encryption dialog's window: windowClosing does nothing, so the
 * close control leaves the dialog open.
 */
package com.telnorix.fcrypt.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class NoCloseWindowAdapter extends WindowAdapter {
    private final SymEncryptDialog dialog;

    NoCloseWindowAdapter(SymEncryptDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
    }
}
