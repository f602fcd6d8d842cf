package com.telnorix.cache;

import com.telnorix.util.LruMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class implements transient cache without objects. It also supports
 * expiration. For objects, we can always serialze them and convert them to
 * string.
 * 
 */
public class TransientCacher extends ICacher {

	/**
	 * Same as in FileCacher, though this class never saves; dirty is only reported by isDirty().
	 */
	public class DirtyIterator implements Iterator {
		Iterator proxy;

		public DirtyIterator(Iterator proxy) {
			this.proxy = proxy;
		}

		public boolean hasNext() {
			return proxy.hasNext();
		}

		public Object next() {
			return proxy.next();
		}

		public void remove() {
			dirty = true;
			proxy.remove();
		}
	}

	/**
	 * Same two-entry layout as in FileCacher: the String key maps to this MetaKey and this MetaKey
	 * maps to the value. The value is found by identity, since equals and hashCode are not
	 * overridden.
	 */
	static class MetaKey {
		protected String key;
		protected long expiration;
		protected long created;
		protected transient long updated;
		protected transient long expiredAt;

		public MetaKey() {
		}

		public MetaKey(final String key, final long expiration) {
			this.key = key;
			this.expiration = expiration;
			this.created = System.currentTimeMillis();
			updated();
		}

		/**
		 * With expiration 0, an item is expired as soon as it is stored.
		 */
		public boolean expired() {
			return expiredAt <= System.currentTimeMillis();
		}

		/**
		 * E.g. with expiration 15000, a read at time T moves expiry to T + 15000.
		 */
		public void updated() {
			updated = System.currentTimeMillis();
			expiredAt = updated + expiration;
		}

		/* @see Object#toString() */
		public String toString() {
			return new StringBuffer().append("MetaKey(").append(key).append(
					",expired=").append(new Date(expiredAt)).append(",created")
					.append(new Date(created)).append(",updated=").append(
							new Date(updated)).append(")").toString();
		}
	}

	// //////////////////////////////////////////////////////////////////
	// Constructors
	// //////////////////////////////////////////////////////////////////

	/**
	 * Create a new cache with supplied parameters; note that the cache size is
	 * capacity * 2 because of metadata keys.
	 */
	public TransientCacher(final int capacity, final long expirationInSecs) {
		// Seconds to milliseconds, e.g. 15 become 15000.
		this.expiration = expirationInSecs * 1000;

		// capacity*2 because we have at most, meta-key and actual key
		this.map = new LruMap(capacity * 2);
		// Nothing here persists; the flag only feeds isDirty().
		this.dirty = true;
		// Daemon timer, so the expiry task never keeps the JVM alive.
		timer = new Timer(true);
		// This runs continuously in background expiring cache items
		final int EXPIRE_INTERVAL = (debug ? 3 * 1000 : 15 * 1000);
		// The interval is fixed from debug at construction: 3 s with debug, 15 s otherwise.
		// Changing debug later leaves it as is.
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					// Caught because an exception escaping a TimerTask cancels the Timer and ends
					// expiry for good.
					expire();
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		}, EXPIRE_INTERVAL, EXPIRE_INTERVAL);
	}

	// //////////////////////////////////////////////////////////////////
	// Methods implementing Map interface
	// //////////////////////////////////////////////////////////////////
	/** Clear all the entries of the cache. */
	public synchronized void clear() {
		this.dirty = true;
		this.map.clear();
	}

	/** Tests if the cache contains the key. */
	public synchronized boolean containsKey(final String key) {
		return this.map.containsKey(key);
	}

	/** Tests if the cache contains the value. */
	public synchronized boolean containsValue(final String value) {
		return this.map.containsValue(value);
	}

	/** Determines if the cache is equal to another cache. */
	public boolean equals(final Object o) {
		final TransientCacher cacher = (TransientCacher) o;
		return this.map.equals(cacher.map);
	}

	/** Returns the value for the key and refreshes its expiration. */
	public synchronized String get(final String key) {
		// Each hit refreshes expiry, so an item read regularly stays.
		MetaKey metaKey = (MetaKey) this.map.get(key);
		if (metaKey == null) {
			return null;
		} else {
			metaKey.updated();
			return (String) this.map.get(metaKey);
		}
	}

	/** Returns a hashcode for this cache. */
	public int hashCode() {
		return this.map.hashCode();
	}

	/** Returns all the keys of the cache. */
	public synchronized Set keySet() {
		Set set = new HashSet(size());
		for (Object key : map.keySet()) {
			if (key instanceof MetaKey)
				continue;
			set.add(key);
		}
		return set;
	}

	/** Returns all the entries of the cache. */
	public synchronized Set entrySet() {
		Set set = new HashSet(size());
		// Only MetaKey -> value entries pass, so getKey() on the result gives a MetaKey, not the
		// caller's key.
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			if (entry.getValue() instanceof MetaKey)
				continue;
			set.add(entry);
		}
		return set;
	}

	/** Add the key-value pair to the cache. */
	public synchronized String put(final String key, final String val) {
		this.dirty = true;
		final MetaKey metaKey = new MetaKey(key, this.expiration);
		String oldValue = null;
		// Returns the key's previous MetaKey, whose value entry is then removed, so each key keeps
		// exactly two entries.
		final Object oldMetaKey = this.map.put(key, metaKey);
		// drop the old metadata with its value, so that it cannot expire the new one
		if (oldMetaKey instanceof MetaKey)
			oldValue = (String) this.map.remove(oldMetaKey);
		this.map.put(metaKey, val);
		return oldValue;
	}

	/**
	 * Remove the previous mapped value of the key returning the mapped value or
	 * null otherwise.
	 */
	public synchronized String remove(final String key) {
		// A null key returns null and leaves dirty unchanged.
		if (key == null)
			return null;
		this.dirty = true;
		Object retobj = this.map.remove(key);
		if (retobj == null) {
			return null;
		} else if (retobj instanceof String) {// not metakey
			final String metaKey = (String) retobj;
			return (String) this.map.remove(metaKey);
		} else if (retobj instanceof MetaKey) {
			MetaKey metaKey = (MetaKey) retobj;
			return (String) this.map.remove(metaKey);
		} else {
			String objectType = "";
			if (retobj != null) {
				objectType = retobj.getClass().getName();
				// try to cleanup whatever is in there
				this.map.remove(retobj);
			}
			throw new IllegalArgumentException("TransientCacher.remove(" + key
					+ ") failed got unexpected type " + retobj + "["
					+ objectType + "]");
		}
	}

	public synchronized boolean isEmpty() {
		return this.map.isEmpty();
	}

	/** Returns the size of the cache (number of entries). */
	public synchronized int size() {
		// Two entries per item, e.g. 20 entries give 10 items.
		return this.map.size() / 2;
	}

	/** Returns a collection of values for this cache. */
	public synchronized Collection values() {
		final ArrayList get = new ArrayList(size());
		for (Object value : this.map.values()) {
			if (value instanceof MetaKey)
				continue;
			get.add(value);
		}
		return get;
	}

	// //////////////////////////////////////////////////////////////////
	// TimerTask methods
	// //////////////////////////////////////////////////////////////////

	/** Expire the cache which may be called by timer or user */
	public synchronized void expire() {
		if (debug)
			System.out.println(getClass().getName() + ".expire() begin size "
					+ size());

		try {
			// Iterates over a copy because the loop removes from the map.
			ArrayList keySet = new ArrayList(this.map.keySet());
			for (Object obj : keySet) {
				if (!(obj instanceof TransientCacher.MetaKey))
					continue;
				final MetaKey metaKey = (TransientCacher.MetaKey) obj;
				if (metaKey.expired()) {
					// Removes the key entry and its current MetaKey's value entry; the next line
					// drops this MetaKey's own value entry in case the key now maps elsewhere.
					String oldValue = remove(metaKey.key);
					this.map.remove(metaKey);
					if (debug) {
						// Runs after removal, so it finds no MetaKey to refresh and prints null.
						String newValue = get(metaKey.key);
						System.out.println(getClass().getName()
								+ "******************************* REMOVING "
								+ metaKey + ", key " + metaKey.key + "===>" + oldValue
								+ ", get " + newValue);
					}
				}
			}
		} catch (ConcurrentModificationException exp) {
			exp.printStackTrace();
		}
		Runtime.getRuntime().gc();
		if (debug)
			System.out.println(getClass().getName() + ".expire() end size "
					+ this.size());
	}

	public synchronized void setDirty() {
		this.dirty = true;
	}

	public synchronized boolean isDirty() {
		return this.dirty;
	}

	// main
	public static void main(String[] args) throws Exception {
		// Set before the constructor so the 3 s expiry interval applies.
		debug = true;
		Thread bumpMemory = new Thread() {
			public void run() {
				while (true) {
					try {
						Integer[] array = new Integer[1024];
						System.out
								.println("Memory "
										+ Runtime.getRuntime().freeMemory()
										+ "/"
										+ Runtime.getRuntime().totalMemory());
						Thread.sleep(1000);
					} catch (Exception exp) {
					}
				}
			}
		};
		bumpMemory.setDaemon(true);
		bumpMemory.start();
		// 10-item capacity with 15 s expiry; after the 100 puts below, the printed size shows
		// items being expired.
		TransientCacher cacher = new TransientCacher(10, 15);
		long timestamp = System.currentTimeMillis();
		for (int i = 0; i < 100; i++) {
			try {
				cacher.put("KEY " + i + "@" + timestamp, "VALUE" + i + "@"
						+ timestamp);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}

		while (true) {
			long t2 = System.currentTimeMillis();
			System.out.println("Cache size " + cacher.size() + ": "
					+ new java.util.Date());
			timestamp = t2;
			Thread.currentThread().sleep(5000);
		}
	}

	private Map map;
	// when set to true, cache has been modified
	private boolean dirty;
	// Timer is used to expire items
	private Timer timer;
	private long expiration;

	private static boolean debug = "true".equals(System.getProperty("debug",
			"false"));
}
