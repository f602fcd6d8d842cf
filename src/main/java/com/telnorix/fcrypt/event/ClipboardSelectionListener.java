package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * When fired through DispatcherSupport, this is called on a pool thread.
 */
public interface ClipboardSelectionListener extends EventListener {
    /**
     * Invoked when clipboard selection changes.
     */
    public void clipboardSelection(ClipboardSelectionEvent evt);
}
