package com.telnorix.util;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

/**
 *
 * <p>
 * PrefProperties represent a persistent set of properties. The Properties can be
 * saved to an underlying store (e.g. Registry).
 *
 * <p>
 * <code>PrefProperties</code> is a wrapper around Preferences and Properties
 * objects. Note, applets do no good having a persistent registry based
 * property set as diff users will share the same Properties.
 *
 */
public class PrefProperties extends Properties
{
    /**
     * The canonical name of this package:
     */

    public static final String PACKAGE = "com/telnorix";

    /**
     * Used in back store test
     */

    protected static final String BACKING_STORE_AVAIL =
            "com.telnorix.backing.store.available";

    /**
     * Null whenever no backing store was found; every method that uses it also checks
     * backingStore, so both must be set together.
     */
    private Applet applet;
    private Preferences prefs;
    private boolean backingStore;

    /**
     * Creates a persistent empty property list with no default values.
     * 
     * @param prefnode
     *            the name of the property list (eg: "/Password11x")
     */

    public PrefProperties(String prefnode)
    {
        super();
        backingStore = init(prefnode);
    }

    /**
     * Creates a persistent empty property list with the specified defaults.
     * 
     * @param defaults
     *            the defaults.
     * @param prefnode
     *            the name of the property list (eg: "/Password11x")
     */

    public PrefProperties(Properties defaults, String prefnode)
    {
        super(defaults);
        backingStore = init(prefnode);
    }

    /**
     * A simple heuristic which attempts to determine if a backing store is (or
     * was) available.
     */

    protected static boolean backingStoreAvailable()
    {
        // An empty relative path names the node itself, so this is the user root.
        final Preferences prefs = Preferences.userRoot().node("");

        try
        {
            // The stored flag is flipped on every check, so each call writes a changed value and
            // the flush really reaches the store; a failing flush is the only sign of no store.
            boolean test =
                    !prefs.getBoolean(BACKING_STORE_AVAIL,
                            false);
            prefs.putBoolean(BACKING_STORE_AVAIL, test);
            prefs.flush();
        }
        catch (BackingStoreException bse)
        {
            // Only BackingStoreException counts as unavailable; runtime exceptions from the
            // preferences API propagate to the constructor.
            return false;
        }

        return true;
    }

    /**
     * Creates a persistent empty property list from applet parameters. Ignores
     * the 'descr' attribute
     * 
     * @param applet
     *            The applet containing the given parameters. Note. the applet
     *            should implement getParameterInfo() method.
     * @param prefnode
     *            the name of the property list (eg: "/Password11x").
     */

    public PrefProperties(Applet applet, String prefnode)
    {
        this.applet = applet;

        String[][] info = applet.getParameterInfo();

        // backingStore is still false at this point, so applet values go only into the in-memory
        // table; init then loads stored values, which replace applet values under the same key.
        for (int i = 0; i < info.length; i++)
        {
            String key = info[i][0];
            String value = applet.getParameter(key);

            if (key != null && key.length() > 0 && value != null
                    && value.length() > 0)
                setProperty(key, value);
        }

        backingStore = init(prefnode);
    }

    /**
     * Return true if a backing store is available
     */

    public boolean isBackingStoreAvailable()
    {
        return backingStore;
    }

    // ============ Properties methods ===================================

    /**
     * Create a Preferences Object
     */

    protected boolean init(String node)
    {
        // Returns whether a store is available; on success it also sets prefs and copies every
        // stored key into this table.
        if (debug)
            System.out.println("PrefProperties.init(" + node + ")");

        // Check for backing store, use local default if none

        if (backingStoreAvailable())
        {
            // With a null name the node comes from the package of the runtime class, so a subclass
            // in another package gets a different node.
            if (node == null)
                prefs = Preferences.userNodeForPackage(getClass());
            else
                prefs = Preferences.userRoot().node(node);

            if (debug)
                System.out.println("PrefProperties loading " + prefs.name()
                        + ", node " + node + ": " + prefs);

            // If the keys cannot be read, nothing is loaded, but the store still counts as
            // available and init returns true.
            try
            {
                String[] keys = prefs.keys();
                String val;

                for (int j = 0; j < keys.length; j++)
                {
                    val = prefs.get(keys[j], "");

                    // Uses the superclass method so loading does not write each value back to the
                    // store and flush it once per key.
                    super.setProperty(keys[j], val);
                }
            }
            catch (BackingStoreException bse)
            {
                // ignore
            }

            return true;
        }
        else if (debug)
        {
            System.out
                    .println("PrefProperties backing store not enabled , node "
                            + node);
        }

        return false;
    }

    // ======================= Properties Methods =======================

    /**
     * Searches for the property with the specified key in this property list
     * and its defaults. If the key is not found in this property list, an
     * empty string is returned.
     * 
     * @param key
     *            the property key.
     * @return the value in this property list with the specified key value.
     */

    public String getProperty(String key)
    {
        // A missing key yields "" rather than null, so callers cannot tell an absent key from one
        // stored as empty.
        return getProperty(key, "");
    }

    /**
     * Searches for the property with the specified key in this property list
     * and its defaults. If the key is not found in this property list, the
     * specified <code>defaultValue</code> argument is returned.
     * 
     * @param key
     *            the property key.
     * @param defaultValue
     *            a default value.
     * @return the value in this property list with the specified key value.
     */

    public String getProperty(String key, String defaultValue)
    {
        // The superclass lookup also searches the defaults table; the argument is used only when
        // both miss.
        String retval = super.getProperty(key);

        if (retval == null)
            retval = defaultValue;

        return retval;
    }

    /**
     * Prints this property list out to the specified output stream.
     * 
     * @param out
     *            a print writer.
     */

    public void list(PrintWriter out)
    {
        super.list(out);
    }

    /**
     * Prints this property list out to the specified output stream. This method
     * is used when error messages are to be printed directly to standard error.
     * 
     * @param out
     *            a print stream.
     */

    public void list(PrintStream out)
    {
        super.list(out);
    }

    /**
     * Reads a property list (key and element pairs) from the input stream. The
     * stream is assumed to be using the ISO 8859-1 character encoding; that is
     * each byte is one Latin1 character. Characters not in Latin1, and certain
     * special characters, are represented in keys and elements using Unicode
     * escapes as defined in section 3.3 of The Java Language Specification .
     * <p>
     * The specified stream remains open after this method returns.
     * 
     * @param in
     *            the input stream.
     * @exception IOException
     *                if an error occurred when reading from the input stream.
     */

    public void load(InputStream in) throws IOException
    {
        super.load(in);

        // Save imported properties

        if (backingStore == true && prefs != null)
        {
            // propertyNames includes keys from the defaults table, so load also writes default
            // values into the store, not just the loaded ones.
            Enumeration enum2 = propertyNames();
            String key, val;

            while (enum2.hasMoreElements())
            {
                key = (String) enum2.nextElement();
                // Only String keys are listed, and a non-String value reads as null here;
                // Preferences.put rejects null values and over-long keys or values with a runtime
                // exception, so those entries stay only in memory.
                val = super.getProperty(key);

                try
                {
                    prefs.put(key, val);
                }
                catch (RuntimeException rex)
                {
                    if (debug)
                    {
                        System.out
                                .println("PrefProperties failed to set property("
                                        + key + "=" + val + ")");

                        rex.printStackTrace(System.out);
                    }
                }
            }

            try
            {
                // One flush after all puts instead of one per key.
                prefs.flush();
            }
            catch (BackingStoreException bse)
            {
            }
        }
    }

    /**
     * Returns an enumeration of all the keys in this property list, including
     * distinct keys in the default property list if a key of the same name has
     * not already been found from the main properties list.
     * 
     * @return an enumeration of all the keys in this property list, including
     *         the keys in the default property list.
     */

    public Enumeration propertyNames()
    {
        return super.propertyNames();
    }

    /**
     * Calls the <tt>Hashtable</tt> method <code>put</code>. Provided for
     * parallelism with the <tt>getProperty</tt> method. enforces use of
     * strings for property keys and values. The value returned is the result of
     * the <tt>Hashtable</tt> call to <code>put</code>.
     * 
     * @param key
     *            the key to be placed into this property list.
     * @param value
     *            the value corresponding to <tt>key</tt>.
     * @return the previous value of the specified key in this property list, or
     *         <code>null</code> if it did not have one.
     * @see java.util.Properties#getProperty(java.lang.String)
     * @see java.util.Hashtable#put(java.lang.Object, java.lang.Object)
     */

    public Object setProperty(String key, String val)
    {
        // Memory is updated first and its previous value is returned even if the store write below
        // fails.
        Object retval = super.setProperty(key, val);

        // Save property

        if (backingStore == true && prefs != null)
        {
            try
            {
                prefs.put(key, val);
            }
            catch (RuntimeException rex)
            {
                if (debug)
                {
                    System.out
                            .println("PrefProperties failed to set property("
                                    + key + "=" + val + ")");

                    rex.printStackTrace(System.out);
                }
            }

            try
            {
                // Every single put is flushed immediately; bulk changes are cheaper through load,
                // which flushes once.
                prefs.flush();
            }
            catch (BackingStoreException ex)
            {
            }
        }

        return retval;
    }

    /**
     * Removes the mapping for this key from this Properties if present.
     * 
     * @param key
     *            key whose mapping is to be removed from the Properties.
     * @return previous value associated with specified key, or <tt>null</tt>
     *         if there was no mapping for key. (A <tt>null</tt> return can
     *         also indicate that the Map previously associated <tt>null</tt>
     *         with the specified key, if the implementation supports
     *         <tt>null</tt> values.)
     */

    public Object remove(Object key)
    {
        // The store removal is not flushed here; it is persisted by a later flush, store or
        // setProperty. Non-String keys are removed from memory only.
        Object retval = super.remove(key);

        // Save property

        if (key instanceof String)
        {
            if (backingStore == true && prefs != null)
                prefs.remove((String) key);
        }

        return retval;
    }

    // Clear all properties

    public void clear()
    {
        // Clears only this table, not the defaults table; prefs.clear removes this node's keys but
        // not its child nodes, and is not flushed.
        super.clear();

        try
        {
            if (backingStore == true && prefs != null)
                prefs.clear();
        }
        catch (BackingStoreException bse)
        {
            // ignore
        }
    }

    /**
     * Writes this property list (key and element pairs) in this Properties to
     * the specified output stream in a format suitable for loading into a
     * Properties table using the load(InputStream) method.
     * 
     * @param out
     *            an output stream.
     * @param header
     *            a description of the property list.
     * @exception IOException
     *                thrown if writing this property list to the specified
     *                output stream throws an IOException.
     */

    public void store(OutputStream out, String header) throws IOException
    {
        // Writes the stream first, then flushes pending store changes such as removals and clears.
        super.store(out, header);

        // Save any changes not already saved

        try
        {
            if (backingStore == true && prefs != null)
                prefs.flush();
        }
        catch (BackingStoreException bse)
        {
            // ignore
        }
    }

    // ================ Preferences methods =======================

    /**
     * Returns this preference node's absolute path name.
     */

    public String absolutePath()
    {
        return (backingStore == true && prefs != null) ? prefs.absolutePath()
                : "";
    }

    /**
     * Adds a NodeChangeListener to this node. Has no affect if a backing store
     * is not available.
     */

    public void addNodeChangeListener(NodeChangeListener ncl)
    {
        if (backingStore == true && prefs != null)
            prefs.addNodeChangeListener(ncl);
    }

    /**
     * Adds a PreferenceChangeListener to this node. Has no affect if a backing
     * store is not available.
     */

    public void addPreferenceChangeListener(PreferenceChangeListener pcl)
    {
        if (backingStore == true && prefs != null)
            prefs.addPreferenceChangeListener(pcl);
    }

    /**
     * Returns the names of the children of this preference node.
     */

    public String[] childrenNames()
    {
        try
        {
            return (backingStore == true && prefs != null) ? prefs
                    .childrenNames() : new String[0];
        }
        catch (BackingStoreException ex)
        {
            return new String[0];
        }
    }

    /**
     * Emits on the specified output stream an XML document representing all
     * those preferences contained in the node.
     */

    public void exportNode(OutputStream os) throws IOException
    {
        try
        {
            if (backingStore == true && prefs != null)
            {
                prefs.exportNode(os);
                return;
            }
        }
        catch (BackingStoreException ex)
        {
        }

        // Without a store this writes the Properties.list text format, not XML, and list shortens
        // values longer than 40 characters.
        list(new PrintStream(os));
    }

    /**
     * Emits on the specified output stream an XML document representing all
     * those preferences contained in this node and all its subnodes.
     */

    public void exportSubtree(OutputStream os) throws IOException
    {
        try
        {
            if (backingStore == true && prefs != null)
            {
                prefs.exportSubtree(os);
                return;
            }
        }
        catch (BackingStoreException ex)
        {
        }

        list(new PrintStream(os));
    }

    /**
     * Ensures that future preference changes are immediately propagated to the
     * backing store.
     */

    public void flush()
    {
        try
        {
            if (backingStore == true && prefs != null)
                prefs.flush();
        }
        catch (BackingStoreException ex)
        {
            // Ignore
        }
    }

    /**
     * Returns the value associated with the specified key in this preference
     * node.
     */

    public String get(String key, String def)
    {
        // Reads the in-memory table, so values changed in the store by others are not seen.
        return getProperty(key, def);
    }

    /**
     * Returns the boolean value associated with the specified key in this
     * preference node.
     * 
     * Some implementations may store default values in their backing stores.
     * If <tt>def</tt> is non-null and there is no value associated with
     * <tt>key</tt>, or the backing store is inaccessible,
     * <tt>defaultVal</tt> is returned.
     * 
     * Regardless of whether or not a default is provided, the behavior of this
     * method is not specified if the associated value is an inappropriate type
     * for the call (e.g., the value may return <tt>true</tt> if the value
     * associated with the specified key is the string "true" and <tt>false</tt>
     * if the value is the string "false").
     */

    public boolean getBoolean(String key, boolean def)
    {
        // Any value other than "true", ignoring case, gives false; "yes" or "1" read as false.
        String val = getProperty(key, String.valueOf(def));

        return new Boolean(val).booleanValue();
    }

    /**
     * Returns the byte[] value associated with the specified key in this
     * preference node.
     * 
     * Some implementations may store default values in their backing stores.
     * If <tt>def</tt> is non-null and there is no value associated with
     * <tt>key</tt>, or the backing store is inaccessible,
     * <tt>defaultVal</tt> is returned.
     * 
     * Regardless of whether or not a default is provided, the behavior of this
     * method is not specified if the associated value is an inappropriate type
     * for the call (e.g., the value may return <tt>false</tt> if the value
     * associated with the specified key is the string "true" and <tt>0</tt>
     * if the value is the string "false").
     */

    public byte[] getByteArray(String key, byte[] def)
    {
        try
        {
            // def must be non-null because it is turned into a String even when the key exists.
            // Each char maps back to one byte; chars above 0xFF come back as '?'.
            return getProperty(key, new String(def, "ISO-8859-1")).getBytes("ISO-8859-1");
        }
        catch (UnsupportedEncodingException ex)
        {
            // ISO-8859-1 is a charset every Java platform must support.
            return def;
        }
    }

    /**
     * Returns the double value associated with the specified key in this
     * preference node.
     * 
     * Some implementations may store default values in their backing stores.
     * If <tt>def</tt> is non-null and there is no value associated with
     * <tt>key</tt>, or the backing store is inaccessible,
     * <tt>defaultVal</tt> is returned.
     * 
     * Regardless of whether or not a default is provided, the behavior of this
     * method is not specified if the associated value is an inappropriate type
     * for the call (e.g., the value may return <tt>false</tt> if the value
     * associated with the specified key is the string "true" and <tt>0</tt>
     * if the value is the string "false").
     */

    public double getDouble(String key, double def)
    {
        String val = getProperty(key, String.valueOf(def));

        // A stored value that is not a number throws NumberFormatException instead of returning
        // def, including a stored "".
        return new Double(val).doubleValue();
    }

    /**
     * Returns the float value associated with the specified key in this
     * preference node.
     * 
     * Some implementations may store default values in their backing stores.
     * If <tt>def</tt> is non-null and there is no value associated with
     * <tt>key</tt>, or the backing store is inaccessible,
     * <tt>defaultVal</tt> is returned.
     * 
     * Regardless of whether or not a default is provided, the behavior of this
     * method is not specified if the associated value is an inappropriate type
     * for the call (e.g., the value may return <tt>false</tt> if the value
     * associated with the specified key is the string "true" and <tt>0</tt>
     * if the value is the string "false").
     */

    public float getFloat(String key, float def)
    {
        String val = getProperty(key, String.valueOf(def));

        return new Float(val).floatValue();
    }

    /**
     * Returns the int value associated with the specified key in this
     * preference node.
     * 
     * Some implementations may store default values in their backing stores.
     * If <tt>def</tt> is non-null and there is no value associated with
     * <tt>key</tt>, or the backing store is inaccessible,
     * <tt>defaultVal</tt> is returned.
     * 
     * Regardless of whether or not a default is provided, the behavior of this
     * method is not specified if the associated value is an inappropriate type
     * for the call (e.g., the value may return <tt>false</tt> if the value
     * associated with the specified key is the string "true" and <tt>0</tt>
     * if the value is the string "false").
     */

    public int getInt(String key, int def)
    {
        String val = getProperty(key, String.valueOf(def));

        // Must be a whole number in int range; "12.0" or "3000000000" throws
        // NumberFormatException.
        return new Integer(val).intValue();
    }

    /**
     * Returns the long value associated with the specified key in this
     * preference node.
     * 
     * Some implementations may store default values in their backing stores.
     * If <tt>def</tt> is non-null and there is no value associated with
     * <tt>key</tt>, or the backing store is inaccessible,
     * <tt>defaultVal</tt> is returned.
     * 
     * Regardless of whether or not a default is provided, the behavior of this
     * method is not specified if the associated value is an inappropriate type
     * for the call (e.g., the value may return <tt>false</tt> if the value
     * associated with the specified key is the string "true" and <tt>0</tt>
     * if the value is the string "false").
     */

    public long getLong(String key, long def)
    {
        String val = getProperty(key, String.valueOf(def));

        return new Long(val).longValue();
    }

    /**
     * Returns true if this preference node is in the user preference tree, false
     * if it's in the system preference tree.
     */

    public boolean isUserNode()
    {
        return (backingStore == true && prefs != null) ? prefs.isUserNode()
                : false;
    }

    /**
     * Returns an array of the keys that have an associated value in this
     * preference node.
     */

    public String[] prefsKeys()
    {
        try
        {
            // With a store this lists only the node's own keys; without one it lists this table
            // and its defaults.
            if (backingStore == true && prefs != null)
                return prefs.keys();
        }
        catch (BackingStoreException ex)
        {
            // Ignore
        }

        // Extracts properties from Properties table if no backing store

        String array[] = new String[Collections.list(propertyNames()).size()];

        Enumeration en = propertyNames();
        int index = 0;

        while (en.hasMoreElements())
            array[index++] = (String) en.nextElement();

        return array;
    }

    /**
     * Returns this preference node's name, relative to its parent.
     */

    public String name()
    {
        return (backingStore == true && prefs != null) ? prefs.name() : "";
    }

    /**
     * Returns the named preference node in the same tree as this node, creating
     * it and any of its ancestors if they do not already exist.
     */

    public Preferences node(String pathName)
    {
        // Returns null without a store, so callers must check before use.
        return (backingStore == true && prefs != null) ? prefs.node(pathName)
                : null;
    }

    /**
     * Returns true if the named node exists in the same tree as this node.
     */

    public boolean nodeExists(String pathName)
    {
        try
        {
            return (backingStore == true && prefs != null) ? prefs
                    .nodeExists(pathName) : false;
        }
        catch (BackingStoreException ex)
        {
            return false;
        }
    }

    /**
     * Returns the parent of this preference node, or null if this is the root.
     */

    public Preferences parent()
    {
        return (backingStore == true && prefs != null) ? prefs.parent() : null;
    }

    /**
     * Associates the specified value with the specified key in this preference node.
     */

    public void put(String key, String val)
    {
        // Goes through setProperty, so each call writes and flushes the store.
        setProperty(key, val);
    }

    /**
     * Associates the specified boolean value with the specified key in this
     * preference node.
     */

    public void putBoolean(String key, boolean val)
    {
        setProperty(key, String.valueOf(val));
    }

    /**
     * Associates the specified byte[] value with the specified key in this
     * preference node.
     */

    public void putByteArray(String key, byte[] val)
    {
        try
        {
            // one char per byte, so that any bytes come back as they were
            setProperty(key, new String(val, "ISO-8859-1"));
        }
        catch (UnsupportedEncodingException ex)
        {
            // every JVM has ISO-8859-1
        }
    }

    /**
     * Associates the specified double value with the specified key in this
     * preference node.
     */

    public void putDouble(String key, double val)
    {
        // String.valueOf output parses back with getDouble, e.g. 0.1 is stored as "0.1".
        setProperty(key, String.valueOf(val));
    }

    /**
     * Associates the specified float value with the specified key in this
     * preference node.
     */

    public void putFloat(String key, float val)
    {
        setProperty(key, String.valueOf(val));
    }

    /**
     * Associates the specified int value with the specified key in this
     * preference node.
     */

    public void putInt(String key, int val)
    {
        setProperty(key, String.valueOf(val));
    }

    /**
     * Associates the specified long value with the specified key in this
     * preference node.
     */

    public void putLong(String key, long val)
    {
        setProperty(key, String.valueOf(val));
    }

    /**
     * Removes this preference node and removes all of its descendants.
     */

    public void removeNode()
    {
        try
        {
            // prefs keeps pointing at the removed node; Preferences methods on a removed node
            // throw IllegalStateException. The in-memory table is left as is.
            if (backingStore == true && prefs != null)
                prefs.removeNode();
        }
        catch (BackingStoreException ex)
        {
            // Ignore
        }
    }

    /**
     * Removes the specified NodeChangeListener of this node. Has no affect if a
     * backing store is not available.
     */

    public void removeNodeChangeListener(NodeChangeListener ncl)
    {
        if (backingStore == true && prefs != null)
            prefs.removeNodeChangeListener(ncl);
    }

    /**
     * Removes the specified PreferenceChangeListener of this node. Has no affect
     * if a backing store is not available.
     */

    public void removePreferenceChangeListener(PreferenceChangeListener pcl)
    {
        if (backingStore == true && prefs != null)
            prefs.removePreferenceChangeListener(pcl);
    }

    /**
     * Ensures that future reads from this preference node reflect any changes
     * committed to the backing store.
     */

    public void sync()
    {
        try
        {
            // Only the preferences node is refreshed; this table is not reloaded, so getProperty
            // keeps its old values.
            if (backingStore == true && prefs != null)
                prefs.sync();
        }
        catch (BackingStoreException ex)
        {
            // Ignore
        }
    }

    /**
     * Verbose logging?
     */

    private static boolean debug = System.getProperty("mailicep.debug",
            "false").equals("true");
} // End of PrefProperties class
