package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * When fired through DispatcherSupport, this is called on a pool thread.
 */
public interface PrayersConfigListener extends EventListener {
    /**
     * Invoked when prayers config changes.
     */
    public void prayersConfigChanged(PrayersConfigEvent evt);
}
