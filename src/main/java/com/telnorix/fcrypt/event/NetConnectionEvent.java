/*
 * Reports a connection change as an int type, returned unchanged by getType.
 */
package com.telnorix.fcrypt.event;

import java.util.EventObject;

public class NetConnectionEvent extends EventObject {
	public static final int CONNECTION_ONLINE = 101;
	public static final int CONNECTION_OFFLINE = 102;

    public final int type;
    public NetConnectionEvent(Object source, int type) {
    	super(source);
    	this.type = type;
    }
    public int getType() {
    	return this.type;
    }
    /**
     * Only CONNECTION_ONLINE counts as online; any other value gives false.
     */
    public boolean isOnline() {
    	return this.type == CONNECTION_ONLINE;
    }
}
