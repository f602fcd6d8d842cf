/*
 * Event that carries a status message text, read back through getMessage, with the firing object
 * as its source.
 */
package com.telnorix.fcrypt.event;

import java.util.EventObject;

public class MessageStatusEvent extends EventObject {
    private final String message;

    public MessageStatusEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
