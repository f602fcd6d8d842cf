/*
 * Boolean flag whose reads and writes both lock the instance, so threads see each other's updates.
 */
package com.telnorix.util;

public class LockedCondition {
    protected boolean state = false;

    public synchronized void set(boolean state) {
        this.state = state;
    }

    public synchronized boolean get() {
        return state;
    }
}
