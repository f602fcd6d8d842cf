package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * When fired through DispatcherSupport, this is called on a pool thread.
 */
public interface ErrorListener extends EventListener {
    /**
     * Invoked when an error occurs.
     */
    public void handleError(ErrorEvent evt);
}
