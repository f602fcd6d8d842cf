/*
 * Hides and disposes the given tips dialog when its window is asked to close, matching its Close
 * button.
 */
package com.telnorix.fcrypt.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseWindowAdapter extends WindowAdapter {
    private final TipsDialog dialog;

    CloseWindowAdapter(TipsDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
