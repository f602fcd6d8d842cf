package com.telnorix.fcrypt.event;

import java.util.EventListener;

/**
 * When fired through DispatcherSupport, this is called on a pool thread.
 */
public interface LicenseListener extends EventListener {
    /**
     * Invoked when license is checked.
     */
    public void licenseChecked(LicenseEvent evt);
}
