package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * When fired through DispatcherSupport, this is called on a pool thread.
 */
public interface MessageStatusListener extends EventListener {
    /**
     * Invoked when the status of a message-related operation changes.
     */
    public void messageStatus(MessageStatusEvent evt);
}
