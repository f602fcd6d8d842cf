/*
 * Routes application events to listeners registered by type through one shared dispatcher. Each
 * type string keys a Vector of listeners in lookupTable; the typed add and remove methods funnel
 * into addListener and removeListener, and the convenience fire overloads wrap their arguments in
 * an event whose source is the dispatcher. Delivery is handed to a thread from the default
 * ThreadPool, which copies the listener list when it runs and calls the listeners in registration
 * order. The dispatcher also listens for AWT focus events on registered components and relays them
 * the same way.
 */
package com.telnorix.fcrypt.event;

import com.telnorix.fcrypt.util.LongTaskManager;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each listener type has its own list, so a listener object registered under several types is held
 * once per type and gets events only from the types it joined.
 */
public class DispatcherSupport implements FocusListener {
	/**
	 * Public listener types
	 */
	public static final String FOCUS_LISTENER = "FocusListener";
	public static final String LONG_TASK_LISTENER = "LongTaskListener";
	public static final String ERROR_LISTENER = "ErrorListener";
	public static final String CONNECTION_LISTENER = "NetConnectionListener";
	public static final String PRAYERS_CONFIG_LISTENER = "PrayersConfigListener";
	public static final String FILE_LISTENER = "FileListener";
	public static final String LICENSE_LISTENER = "LicenseListener";
	public static final String MESSAGE_STATUS_LISTENER = "MessageStatusListener";
	public static final String CLIPBOARD_SELECTION_LISTENER = "ClipboardSelectionListener";
	public static final String FILE_SELECTION_LISTENER = "FileSelectionListener";
	public static final String DIR_SELECTION_LISTENER = "DirSelectionListener";

	/**
	 * Maps the listener type -> listener_list
	 */
	private Hashtable lookupTable = new Hashtable();

	private static DispatcherSupport instance;

	/**
	 * Resets the dispatcher, a new one will be created on <code>getInstance</code>.
	 */
	public static synchronized void reset() {
		// Dropping the instance also drops every registration; components passed to
		// addFocusableComponent keep the old instance as their focus listener, so it goes on
		// relaying to its old listeners.
		instance = null;
	}

	/**
	 * @return DispatcherSupport singleton
	 */
	public static synchronized DispatcherSupport getInstance() {
		if (instance == null) {
			instance = new DispatcherSupport();
		}
		return instance;
	}

	private DispatcherSupport() {
	}

	public void addFocusableComponent(Component c) {
		c.addFocusListener(this);
	}

	public void addFocusListener(FocusListener listener) {
		addListener(FOCUS_LISTENER, listener);
	}

	public void removeFocusListener(FocusListener listener) {
		removeListener(FOCUS_LISTENER, listener);
	}

	/**
	 * The event is handed to a pool thread; because the listener copy is taken when that task
	 * runs, a listener registered after this call but before the task starts still receives the
	 * event.
	 */
	public void focusGained(final FocusEvent event) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				// Iteration is over a clone, so listeners may add or remove themselves during
				// delivery without disturbing this pass; an exception from one listener ends the
				// pass and the remaining listeners are skipped.
				for (Enumeration en = getListenersCopy(FOCUS_LISTENER).elements(); en.hasMoreElements();) {
					((FocusListener) en.nextElement()).focusGained(event);
				}
			}
		});
	}

	/**
	 * Same delivery path as focusGained, calling focusLost on each listener in the copy.
	 */
	public void focusLost(final FocusEvent event) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(FOCUS_LISTENER).elements(); en.hasMoreElements();) {
					((FocusListener) en.nextElement()).focusLost(event);
				}
			}
		});
	}

	public void addLongTaskListener(LongTaskListener listener) {
		addListener(LONG_TASK_LISTENER, listener);
	}

	public void removeLongTaskListener(LongTaskListener listener) {
		removeListener(LONG_TASK_LISTENER, listener);
	}

	/**
	 * type is passed through unchecked; LongTaskEvent declares START and END for it.
	 */
	public void fireLongTaskEvent(int type, LongTaskManager.TaskEntry te) {
		fireLongTaskEvent(new LongTaskEvent(this, type, te));
	}

	/**
	 * Events built by callers keep their own source; only the convenience overload above makes the
	 * dispatcher the source.
	 */
	public void fireLongTaskEvent(final LongTaskEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(LONG_TASK_LISTENER).elements(); en.hasMoreElements();) {
					((LongTaskListener) en.nextElement()).longTask(evt);
				}
			}
		});
	}

	public void addErrorListener(ErrorListener listener) {
		addListener(ERROR_LISTENER, listener);
	}

	public void removeErrorListener(ErrorListener listener) {
		removeListener(ERROR_LISTENER, listener);
	}

	public void fireErrorEvent(String message, Throwable error) {
		fireErrorEvent(new ErrorEvent(this, message, error));
	}

	public void fireErrorEvent(final ErrorEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(ERROR_LISTENER).elements(); en.hasMoreElements();) {
					((ErrorListener) en.nextElement()).handleError(evt);
				}
			}
		});
	}

	public void addLicenseListener(LicenseListener listener) {
		addListener(LICENSE_LISTENER, listener);
	}

	public void removeLicenseListener(LicenseListener listener) {
		removeListener(LICENSE_LISTENER, listener);
	}

	public void fireLicenseEvent(boolean valid, boolean business) {
		fireLicenseEvent(new LicenseEvent(this, valid, business));
	}

	public void fireLicenseEvent(final LicenseEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(LICENSE_LISTENER).elements(); en.hasMoreElements();) {
					((LicenseListener) en.nextElement()).licenseChecked(evt);
				}
			}
		});
	}

	public void addPrayersConfigListener(PrayersConfigListener listener) {
		addListener(PRAYERS_CONFIG_LISTENER, listener);
	}

	public void removePrayersConfigListener(PrayersConfigListener listener) {
		removeListener(PRAYERS_CONFIG_LISTENER, listener);
	}

	public void firePrayersConfigEvent() {
		firePrayersConfigEvent(new PrayersConfigEvent(this));
	}

	public void firePrayersConfigEvent(final PrayersConfigEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(PRAYERS_CONFIG_LISTENER).elements(); en.hasMoreElements();) {
					((PrayersConfigListener) en.nextElement()).prayersConfigChanged(evt);
				}
			}
		});
	}

	public void addFileListener(FileListener listener) {
		addListener(FILE_LISTENER, listener);
	}

	public void removeFileListener(FileListener listener) {
		removeListener(FILE_LISTENER, listener);
	}

	public void fireFileEvent(File f) {
		fireFileEvent(new FileEvent(this, f));
	}

	public void fireFileEvent(final FileEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(FILE_LISTENER).elements(); en.hasMoreElements();) {
					((FileListener) en.nextElement()).selectedFile(evt);
				}
			}
		});
	}

	public void addNetConnectionListener(NetConnectionListener listener) {
		addListener(CONNECTION_LISTENER, listener);
	}

	public void removeNetConnectionListener(NetConnectionListener listener) {
		removeListener(CONNECTION_LISTENER, listener);
	}

	/**
	 * type is not checked here; only CONNECTION_ONLINE makes the event report online, so any other
	 * value reads as offline.
	 */
	public void fireNetConnectionEvent(int type) {
		fireNetConnectionEvent(new NetConnectionEvent(this, type));
	}

	public void fireNetConnectionEvent(final NetConnectionEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(CONNECTION_LISTENER).elements(); en.hasMoreElements();) {
					((NetConnectionListener) en.nextElement()).connectionChanged(evt);
				}
			}
		});
	}

	public void addClipboardSelectionListener(ClipboardSelectionListener listener) {
		addListener(CLIPBOARD_SELECTION_LISTENER, listener);
	}

	public void removeClipboardSelectionListener(ClipboardSelectionListener listener) {
		removeListener(CLIPBOARD_SELECTION_LISTENER, listener);
	}

	/**
	 * length and value are passed on separately; nothing here checks that length matches value.
	 */
	public void fireClipboardSelectionEvent(int length, String value) {
		fireClipboardSelectionEvent(new ClipboardSelectionEvent(this, length, value));
	}

	public void fireClipboardSelectionEvent(final ClipboardSelectionEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(CLIPBOARD_SELECTION_LISTENER).elements(); en.hasMoreElements();) {
					((ClipboardSelectionListener) en.nextElement()).clipboardSelection(evt);
				}
			}
		});
	}

	public void addMessageStatusListener(MessageStatusListener listener) {
		addListener(MESSAGE_STATUS_LISTENER, listener);
	}

	public void removeMessageStatusListener(MessageStatusListener listener) {
		removeListener(MESSAGE_STATUS_LISTENER, listener);
	}

	public void fireMessageStatusEvent(String operation) {
		fireMessageStatusEvent(new MessageStatusEvent(this, operation));
	}

	public void fireMessageStatusEvent(final MessageStatusEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(MESSAGE_STATUS_LISTENER).elements(); en.hasMoreElements();) {
					((MessageStatusListener) en.nextElement()).messageStatus(evt);
				}
			}
		});
	}

	public void addFileSelectionListener(FileSelectionListener listener) {
		addListener(FILE_SELECTION_LISTENER, listener);
	}

	public void removeFileSelectionListener(FileSelectionListener listener) {
		removeListener(FILE_SELECTION_LISTENER, listener);
	}

	public void fireFileSelectionEvent(ArrayList files) {
		fireFileSelectionEvent(new FileSelectionEvent(this, files));
	}

	public void fireFileSelectionEvent(final FileSelectionEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(FILE_SELECTION_LISTENER).elements(); en.hasMoreElements();) {
					((FileSelectionListener) en.nextElement()).filesSelectionChanged(evt);
				}
			}
		});
	}

	public void addDirSelectionListener(DirSelectionListener listener) {
		addListener(DIR_SELECTION_LISTENER, listener);
	}

	public void removeDirSelectionListener(DirSelectionListener listener) {
		removeListener(DIR_SELECTION_LISTENER, listener);
	}

	public void fireDirSelectionEvent(ArrayList dirs) {
		fireDirSelectionEvent(new DirSelectionEvent(this, dirs));
	}

	public void fireDirSelectionEvent(final DirSelectionEvent evt) {
		ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
			public void run() {
				for (Enumeration en = getListenersCopy(DIR_SELECTION_LISTENER).elements(); en.hasMoreElements();) {
					((DirSelectionListener) en.nextElement()).dirSelectionChanged(evt);
				}
			}
		});
	}

	/**
	 * Creates and stores an empty list the first time a type is asked for, so any string is
	 * accepted as a type and the result is never null. The live Vector is returned; the add and
	 * remove methods change it while holding this lock.
	 */
	protected synchronized Vector getListeners(String type) {
		Vector list = (Vector) lookupTable.get(type);
		if (list == null) {
			list = new Vector();
			lookupTable.put(type, list);
		}
		return list;
	}

	/**
	 * Shallow clone: only the list is new and the listener objects are shared, so dispatch loops
	 * can iterate it without holding the dispatcher's lock.
	 */
	protected synchronized Vector getListenersCopy(String type) {
		return (Vector) getListeners(type).clone();
	}

	/**
	 * Listeners are compared with equals through indexOf, so registering an equal listener twice
	 * keeps one entry. Each list must hold only listeners of its interface, since the fire loops
	 * cast every element to it.
	 */
	protected synchronized void addListener(String type, Object listener) {
		Vector listeners = getListeners(type);
		if (listeners.indexOf(listener) == -1) {
			listeners.addElement(listener);
		}
	}

	/**
	 * Removes the first equal entry, the only one since addListener refuses duplicates; an unknown
	 * listener is ignored, though the lookup still creates an empty list for a type not seen
	 * before.
	 */
	protected synchronized void removeListener(String type, Object listener) {
		Vector listeners = getListeners(type);
		int idx = listeners.indexOf(listener);
		if (idx != -1) {
			listeners.removeElementAt(idx);
		}
	}
}
