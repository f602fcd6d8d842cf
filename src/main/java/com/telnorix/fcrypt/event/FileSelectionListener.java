package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * When fired through DispatcherSupport, this is called on a pool thread.
 */
public interface FileSelectionListener extends EventListener {
    /**
     * Invoked when items get selected.
     */
    public void filesSelectionChanged(FileSelectionEvent evt);
}
