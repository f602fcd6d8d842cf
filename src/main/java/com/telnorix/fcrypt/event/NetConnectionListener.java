package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * Called for both online and offline changes. Use isOnline to tell them apart.
 */
public interface NetConnectionListener extends EventListener {
    /**
     * Invoked when the state of the internet connection changes.
     */
    public void connectionChanged(NetConnectionEvent evt);
}
