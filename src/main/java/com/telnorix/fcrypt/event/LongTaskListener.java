package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * Receives both START and END events, told apart by the type field.
 */
public interface LongTaskListener extends EventListener {
    /**
     * Invoked when a long call is started or ended.
     */
    public void longTask(LongTaskEvent evt);
}
