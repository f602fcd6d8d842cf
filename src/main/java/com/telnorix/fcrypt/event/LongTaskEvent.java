/*
 * Pairs a task entry with an int type, for which START and END are declared; the constructor
 * stores any int without checking.
 */
package com.telnorix.fcrypt.event;

import com.telnorix.fcrypt.util.LongTaskManager;

import java.util.EventObject;

public class LongTaskEvent extends EventObject {
	public static final int START = 101;
	public static final int END = 102;

	public final int type;
	public final LongTaskManager.TaskEntry entry;

	public LongTaskEvent(Object source, int type, LongTaskManager.TaskEntry entry) {
		super(source);
		this.type = type;
		this.entry = entry;
	}
}
