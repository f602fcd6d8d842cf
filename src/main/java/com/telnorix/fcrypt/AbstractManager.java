/*
 * Base for managers that publish property changes and persist themselves: firing a change marks
 * the object dirty, and both a pooled background task and a JVM shutdown hook call the subclass's
 * save() whenever it is dirty.
 */
package com.telnorix.fcrypt;

import com.telnorix.tools.tpool.ThreadPool;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This class provides base to manage objects which can notify property change.
 *
 */
public abstract class AbstractManager {
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	/**
	 * Set by firePropertyChange; nothing in this class clears it, so save() implementations decide
	 * when it returns to false.
	 */
	protected boolean dirty = false;

	protected AbstractManager() {
		ThreadPool.getDefaultThreadPool().allocateThread(new SaverThread());
		// Adding a hook fails once the JVM is already shutting down; that failure is ignored and
		// only the periodic saver remains.
		try {
			Runtime.getRuntime().addShutdownHook(new Thread() {

				public void run() {
					try {
						if (dirty) {
							save();
						}
					} catch (Throwable t) {
						t.printStackTrace(System.out);
					}
				}
			});
		} catch (Throwable t) {
		}

	}

	public abstract void save() throws Exception;

	public synchronized void addPropertyChangeListener(
			PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(pcl);
	}

	public synchronized void removePropertyChangeListener(
			PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(pcl);
	}

	public synchronized void addPropertyChangeListener(String name,
			PropertyChangeListener pcl) {
		pcs.addPropertyChangeListener(name, pcl);
	}

	public synchronized void removePropertyChangeListener(String name,
			PropertyChangeListener pcl) {
		pcs.removePropertyChangeListener(name, pcl);
	}

	public synchronized boolean hasListeners(String name) {
		return pcs.hasListeners(name);
	}

	protected void firePropertyChange(String name, String oldValue,
			String newValue) {
		pcs.firePropertyChange(name, oldValue, newValue);
		// PropertyChangeSupport skips notifying listeners when old and new values are equal and
		// non-null, yet dirty is still set, so an unchanged value still leads to a save.
		dirty = true;
	}

	// saves dirty state every minute, after an initial delay of 90 seconds
	private class SaverThread implements Runnable {
		boolean shutdown;

		public synchronized void run() {
			try {
				// The first save check comes 90 seconds after start, then one every 60 seconds
				// until shutdown is set.
				Thread.currentThread().sleep(1000 * 90);
			} catch (Throwable t) {
			}

			while (!shutdown) {
				// A failing save() is printed and the loop simply tries again on the next round.
				try {
					if (dirty) {
						save();
					}
				} catch (Throwable t) {
					t.printStackTrace(System.out);
				}
				try {
					Thread.currentThread().sleep(1000 * 60);
				} catch (Throwable t) {
				}
			}
		}

		void shutdown() {
			shutdown = true;
		}
	}

}
