package com.telnorix.fcrypt.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Together with DO_NOTHING_ON_CLOSE, this makes the frame's close button inert for the signature
 * dialog.
 */
class DialogWindowListener extends WindowAdapter {
    private final CreateSignatureDialog owner;

    DialogWindowListener(CreateSignatureDialog owner) {
        this.owner = owner;
    }

    // Close requests from the window frame are ignored.
    public void windowClosing(WindowEvent evt) {
    }
}
