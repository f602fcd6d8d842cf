/*
 * A HashMap capped at maxSize entries that evicts the least recently used ones. Each key is stored
 * wrapped in a Key that records its last access time. The same Key objects are kept in keys, a
 * SortedList built with KeyComp, which put reads from index 0 when it evicts. get and containsKey
 * refresh a hit by taking its Key out of keys, stamping the current time and adding it back.
 * keySet and entrySet return new sets of unwrapped keys and Entry copies, and keys is rebuilt
 * after deserialization.
 */
package com.telnorix.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * LRU Hash class is a fixed-size map where least recently used entries are
 * removed.
 */
public class LruMap extends HashMap {

    /**
     * Detached key and value pair handed out by entrySet; setValue changes only this copy, not the
     * map.
     */
    public static class Entry implements java.util.Map.Entry {

        Object key;
        Object value;

        public Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        protected Object clone() {
            return new Entry(key, value);
        }

        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        public Object setValue(Object value) {
            Object oldValue = this.value;
            this.value = value;
            return oldValue;
        }

        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry))
		return false;
            java.util.Map.Entry e = (java.util.Map.Entry) o;
            return (key == null ? e.getKey() == null : key.equals(e.getKey())) 
                    && (value == null ? e.getValue() == null : value.equals(e.getValue()));
        }

        public int hashCode() {
            // A null key throws here; the value's hash is XORed in, with a null value counted as
            // 0.
            return key.hashCode() ^ (value == null ? 0 : value.hashCode());
        }

        public String toString() {
            return key + "=" + value;
        }
    }


    /**
     * Orders Keys by access time, oldest first; keys stamped in the same millisecond compare as
     * equal.
     */
    static class KeyComp implements Comparator {
        public int compare(Object a, Object b) {
            final Key ka = (Key) a;
            final Key kb = (Key) b;

            if (ka.accessed > kb.accessed) {
                return 1;
            } else if (ka.accessed < kb.accessed) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    /**
     * Wrapper stored as the real HashMap key. hashCode and equals depend only on the wrapped key,
     * so a fresh Key built for a lookup matches the stored one whatever their access times.
     */
    static class Key implements Serializable, Comparable {
        Object key;
        long accessed;

        public Key() {
        }

        public Key(Object key) {
            this(key, System.currentTimeMillis());
        }

        public Key(Object key, long accessed) {
            this.key = key;
            this.accessed = accessed;
        }

        public boolean equals(Object obj) {
            if (obj instanceof Key) {
                Key k = (Key) obj;
                return key.equals(k.key);
            }
            // Lets a Key also compare equal to the bare key object.
            return key.equals(obj);
        }

        public int hashCode() {
            return key.hashCode();
        }

        public String toString() {
            return key.toString();
        }

        public int compareTo(Object o) {
            final Key kb = (Key) o;
            if (this.accessed > kb.accessed) {
                return 1;
            } else if (this.accessed < kb.accessed) {
                return -1;
            } else {
                return 0;
            }
        }

        /**
         * Stamps the current time. Callers remove the Key from keys before calling this and add it
         * back afterwards, because this time is what KeyComp compares.
         */
        public void update() {
            this.accessed = System.currentTimeMillis();
        }
    }

    public LruMap(int maxSize) {
        super();
        this.maxSize = maxSize;
    }


    public LruMap(int initialCapacity, int maxSize) {
        // Initial capacity is capped at maxSize, so arguments (100, 10) start the table at
        // capacity 10.
        super(initialCapacity > maxSize ? maxSize : initialCapacity);
        this.maxSize = maxSize;
    }

    public LruMap(int initialCapacity, float loadFactor, int maxSize) {
        super(initialCapacity > maxSize ? maxSize : initialCapacity, loadFactor);
        this.maxSize = maxSize;
    }

    public Object remove(Object key) {
        // Looks up with a fresh Key, which matches the stored one through Key.equals and hashCode;
        // when no value comes back, keys is left unchanged.
        Object old = super.remove(new Key(key));
        if (old == null)
            return null;

        // Linear scan of keys that drops the matching Key, so the list and the map stay the same
        // size.
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            Key k = (Key) it.next();
            if (k.key.equals(key)) {
                it.remove();
                break;
            }
        }
        return old;
    }

    public void clear() {
        super.clear();
        keys.clear();
    }

    public boolean containsKey(Object key) {
        // A hit also counts as an access and moves the key to the most recent position.
        boolean containsKey = super.containsKey(new Key(key));

        if (containsKey) {
            for (Iterator it = keys.iterator(); it.hasNext(); ) {
                Key k = (Key) it.next();
                if (k.key.equals(key)) {
                    it.remove();
                    k.update();
                    keys.add(k);
                    break;
                }
            }
        }
        return containsKey;
    }

    public Object get(Object key) {
        Object value = super.get(new Key(key));

        // Only a non-null value refreshes the access time.
        if (value != null) {
            for (Iterator it = keys.iterator(); it.hasNext(); ) {
                Key k = (Key) it.next();
                if (k.key.equals(key)) {
                    it.remove();
                    k.update();
                    keys.add(k);
                    break;
                }
            }
        }
        return value;
    }

    public Object put(Object key, Object value) {
        // Removing first keeps a single Key per entry in keys and provides the previous value to
        // return.
        Object old = remove(key);

        Key k = new Key(key);
        super.put(k, value);
        keys.add(k);

        // Example: with maxSize 10, putting an eleventh key leaves size 11, so trimSize is 1 and
        // the Key at index 0 is evicted.
        int trimSize = super.size() - maxSize;
        if (trimSize > 0) {
            for (int i = 0; i < trimSize; i++) {
                k = (Key) keys.get(i);
                remove(k.key);
            }
        }
        return old;
    }

    public void putAll(Map map) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    public Set keySet() {
        // Returns a copy: adding or removing through the returned set does not change the map.
        Set kk = new HashSet(size());
        for (Iterator it = super.keySet().iterator(); it.hasNext(); ) {
            Key k = (Key) it.next();
            kk.add(k.key);
        }
        return kk;
    }

    public Set entrySet() {
        Set kk = new HashSet(size());
        for (Iterator it = super.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            Key k = (Key) entry.getKey();
            kk.add(new Entry(k.key, entry.getValue()));
        }
        return kk;
    }

    private void readObject(ObjectInputStream ois)
            throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // the transient key list is not restored by deserialization
        keys = new SortedList(new KeyComp());

        // Each Key keeps its serialized access time, which KeyComp compares as the list is
        // rebuilt.
        for (Iterator it = super.keySet().iterator(); it.hasNext(); ) {
            keys.add(it.next());
        }
    }

    private void writeObject(ObjectOutputStream oos)
            throws IOException {
        oos.defaultWriteObject();
    }

    private int maxSize;
    private transient SortedList keys = new SortedList(new KeyComp());
    /**
     * Demo: fills a map of size 10 with 20 keys and then five more, printing contents and sizes
     * each time. It then checks get and containsKey after putting a null value.
     */
    public static void main(String[] args) {
        try {
            LruMap lru = new LruMap(10);

            for (int i=0; i< 20; i++) {
                lru.put(new Integer(i), new String("value " + i));
                try{Thread.currentThread().sleep(1);}catch(Throwable t){}
            }
            System.out.println("------- map.Size " + lru.size() + ", keys size " + lru.keys.size());

            for (Iterator it = lru.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                System.out.println("KEY " + e.getKey() + ":" + e.getKey().getClass().getName()
                        + ", VALUE " + e.getValue() + ".");
            }

            for (int i=30; i< 35; i++) {
                lru.put(new Integer(i), new String("value " + i));
                try{Thread.currentThread().sleep(1);}catch(Throwable t){}
            }
            System.out.println("------- map.Size " + lru.size() + ", keys size " + lru.keys.size());

            for (Iterator it = lru.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry e = (Map.Entry) it.next();
                System.out.println("KEY " + e.getKey() + ":" + e.getKey().getClass().getName()
                        + ", VALUE " + e.getValue() + ".");
            }
            System.out.println("30 ----- " + lru.get(new Integer(30)));
            lru.put(new Integer(32), null);
            System.out.println("32 ----- " + lru.get(new Integer(32)) + ", contains " + lru.containsKey(new Integer(32)));
            
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
