/*
 * Copies the spinner model's value into the general panel's keysize field on each change, so the
 * panel holds the last chosen key size; the cast requires the model to hold Integer values.
 */
package com.telnorix.fcrypt.gui;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * Key size listener
 * 
 */
class KeySizeListener implements ChangeListener {
    private final SpinnerNumberModel startModel;
    private final PreferencesDialog.GeneralPanel panel;

    KeySizeListener(PreferencesDialog.GeneralPanel p, SpinnerNumberModel m) {
        panel = p;
        startModel = m;
    }

    /** implement listener */
    public void stateChanged(ChangeEvent ae) {
        Integer size = (Integer) startModel.getValue();
        panel.keysize = size;
    }
}
