/*
 * Event that carries a clipboard selection's length and text as public final fields, with the
 * firing object as its source.
 */
package com.telnorix.fcrypt.event;

import java.util.EventObject;

public class ClipboardSelectionEvent extends EventObject {
    public final int length;
    public final String value;

    public ClipboardSelectionEvent(Object source, int length, String value) {
        super(source);
        this.length = length;
        this.value = value;
    }
}
