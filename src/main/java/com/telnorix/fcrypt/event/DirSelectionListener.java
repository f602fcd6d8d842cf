package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * When fired through DispatcherSupport, this is called on a pool thread.
 */
public interface DirSelectionListener extends EventListener {
    /**
     * Invoked when dir selection changes.
     */
    public void dirSelectionChanged(DirSelectionEvent evt);
}
