/*
 * Reports a license check as two independent flags, valid and business, fixed at construction.
 */
package com.telnorix.fcrypt.event;

import java.util.EventObject;

public class LicenseEvent extends EventObject {
    public final boolean valid, business;

    public LicenseEvent(Object source, boolean valid, boolean business) {
        super(source);
        this.valid = valid;
        this.business = business;
    }
}
