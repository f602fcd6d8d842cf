/*
 * Carries nothing but its source, so it only signals that the prayers configuration changed.
 */
package com.telnorix.fcrypt.event;

import java.util.EventObject;

public class PrayersConfigEvent extends EventObject {
    public PrayersConfigEvent(Object source) {
    	super(source);
    }
}
