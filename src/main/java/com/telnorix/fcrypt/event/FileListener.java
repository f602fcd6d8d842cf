package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * When fired through DispatcherSupport, this is called on a pool thread.
 */
public interface FileListener extends EventListener {
    /**
     * Invoked when an item gets selected.
     */
    public void selectedFile(FileEvent evt);
}
