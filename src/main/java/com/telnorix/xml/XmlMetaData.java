/*
 * Loads an XML document into a tree of named nodes, lets callers read and edit it with typed,
 * case-insensitive lookups, and writes it back as indented XML, optionally through an encrypting
 * stream. A constructor opens a reader, from a plain file or a PersistLayerI, and init runs a SAX
 * parse with this object as the handler. startElement, characters and endElement build Attribute
 * nodes on a stack and hang each finished node under its parent, so the document element becomes
 * the first child of a hidden holder node. getRoot returns that element, and overloads without a
 * parent argument start from it; getters that take a default append it to the tree when lookup
 * fails, so a later save writes it out. Adds and removes made through this class, and every init,
 * fire property change events to registered listeners.
 */
package com.telnorix.xml;

import com.telnorix.util.CryptoUtil;
import com.telnorix.util.PersistLayerI;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.Key;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import javax.crypto.SecretKey;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Base64;

/**
 * Simple XML metadata holder that supports fetching of tree like attributes.
 * 
 */
public class XmlMetaData extends DefaultHandler
{
    /**
     * Markers that cdata and uncdata search for; toString also treats a value equal to the two
     * joined, an empty CDATA section, as having no text.
     */
    public static final String CDATA_PRE = "<![CDATA[";
    public static final String CDATA_SUF = "]]>";
    /**
     * Created anew by each init; a non-null parser tells init that this is a reload, which changes
     * the old value of the "xml" event.
     */
    protected SAXParser parser;
    /**
     * Default target for save() and the source that the no-argument init re-reads; null when the
     * object was built from a bare Reader.
     */
    protected String filename;
    /**
     * Hidden holder node; the parsed document element becomes its first child, and getRoot hands
     * out that child rather than this node.
     */
    protected Attribute root;
    /**
     * Collects the character data of the element being parsed; cleared at every start tag and end
     * tag.
     */
    protected StringBuffer buffer;
    /**
     * Elements whose start tag has been seen but not yet their end tag, innermost on top.
     */
    protected Stack attributeStack;
    protected Object[] args;
    /**
     * When null, files are read and written directly through java.io; otherwise every read and
     * write goes through this layer.
     */
    protected PersistLayerI ioLayer;
    /**
     * Carries "xml" events from init and "attribute" events from adds and removes made through
     * this class.
     */
    protected PropertyChangeSupport pcs;
    
    /**
     * load returns a null reader for a missing file, so the object starts with an empty tree
     * instead of failing.
     */
    public XmlMetaData(String filename, PersistLayerI ioLayer) throws Exception
    {
        this(new Object[0], filename, load(filename, ioLayer), ioLayer);
    }
    
    public XmlMetaData(Object[] args, String filename, PersistLayerI ioLayer) throws Exception
    {
        this(args, filename, load(filename, ioLayer), ioLayer);
    }
    
    /**
     * There is no filename, so save() has no default target; write this object out with
     * save(String).
     */
    public XmlMetaData(Reader reader) throws Exception
    {
        this(new Object[0], null, reader, null);
    }
    
    public XmlMetaData(String filename, Reader reader, PersistLayerI ioLayer) throws Exception
    {
        this(new Object[0], filename, reader, ioLayer);
    }
    
    /**
     * Builds an empty tree first, then replaces the holder so the given attribute is its first
     * child and therefore what getRoot returns.
     */
    public XmlMetaData(Attribute attribute, String filename, PersistLayerI ioLayer)
            throws Exception
    {
        this(new Object[0], filename, null, ioLayer);
        this.root = new Attribute("root", "");
        root.addAttribute(attribute);
    }
    
    /**
     * The fields are set before init because init fires through pcs and parses with this object as
     * handler; with init first, pcs would still be null.
     */
    public XmlMetaData(Object[] args, String filename, Reader reader, PersistLayerI ioLayer)
            throws Exception
    {
        this.args = args;
        this.filename = filename;
        this.ioLayer = ioLayer;
        this.pcs = new PropertyChangeSupport(this); 
        init(reader);
    }
    
    public String getFilename()
    {
        return filename;
    }
    
    // START SAX related APIs
    public void startDocument()
    {
    }
    
    /**
     * Only the local name is kept; the element's XML attributes are ignored, so only nested
     * elements and text become nodes.
     */
    public void startElement(String uri, String localname, String qname, Attributes attrs)
    {
        // Discarding earlier text means a parent loses any text before its first child. Example:
        // <a>x<b>y</b>z</a> gives b the value "y" and a the value "z".
        buffer.setLength(0);
        attributeStack.push(new Attribute(localname, null));
    }
    
    /**
     * A parser may deliver one element's text in several chunks, so chunks are appended rather
     * than assigned.
     */
    public void characters(char[] ch, int start, int length)
    {
        this.buffer.append(ch, start, length);
    }
    
    /**
     * The value is trimmed and any CDATA markers are stripped. The finished node is attached to
     * the element still open above it, or to the hidden holder when it was the outermost element.
     */
    public void endElement(String uri, String localname, String qname)
    {
        String value = uncdata(buffer.toString().trim());
        // Clearing here means text that follows this child inside its parent starts fresh.
        buffer.setLength(0); // toss out whitespace
        Attribute attribute = (Attribute) attributeStack.pop();
        attribute.value = value;
        Attribute parentAttribute = null;
        try
        {
            // peek on an empty stack throws, and that is how the outermost element is recognized.
            parentAttribute = (Attribute) attributeStack.peek();
        }
        catch (EmptyStackException ex)
        {
            // ignore
        }
        if (parentAttribute == null)
        {
            // Attached directly, so no "attribute" event fires for the document element, while
            // each nested element goes through addAttribute and fires one.
            root.addAttribute(attribute);
        }
        else
        {
            addAttribute(parentAttribute, attribute);
        }
    }
    
    // END SAX related APIs
    public synchronized void save() throws Exception
    {
        save(this.filename);
    }
    
    /**
     * Writes through a FileWriter or the I/O layer's writer. Both the PrintWriter and the
     * underlying writer are flushed before closing so buffered text reaches the target.
     */
    public synchronized void save(String filename) throws Exception
    {
        Writer out = null;
        if (ioLayer == null)
        {
            out = new FileWriter(filename);
        }
        else
        {
            out = ioLayer.getWriter(filename);
        }
        PrintWriter debugger = new PrintWriter(new BufferedWriter(out));
        print(debugger);
        debugger.flush();
        out.flush();
        out.close();
        debugger.close();
    }
    
    /**
     * Produces the same text as save(String), but the bytes pass through the stream
     * CryptoUtil.encrypt builds around the buffered file stream; only the outer PrintWriter is
     * closed here.
     */
    public synchronized void save(String filename, Key key) throws Exception
    {
        OutputStream out = null;
        if (ioLayer == null)
        {
            out = new FileOutputStream(filename);
        }
        else
        {
            out = ioLayer.getOutputStream(filename);
        }
        PrintWriter debugger = new PrintWriter(CryptoUtil.encrypt(new BufferedOutputStream(out),
                key));
        print(debugger);
        debugger.close();
    }
    
    /**
     * Writes the declaration, then the tree from getRoot at indent 0. If that produced no
     * characters, because the element has neither text nor children, an empty metadata element is
     * written. Example: a fresh object with no file prints the declaration followed by <metadata>
     * and </metadata> on separate lines.
     */
    public synchronized void print(PrintWriter w)
    {
        println(w, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", 0);
        int len = print(w, getRoot(), 0);
        if (len == 0)
        {
            println(w, "\r\n<metadata>\r\n</metadata>\r\n", 0);
        }
    }
    
    /**
     * Tree node with a name, a text value and an ordered Vector of children; duplicate names are
     * allowed, and name lookups pick the first match ignoring case.
     */
    public static class Attribute
    {
        public final String name;
        /**
         * Holds null on nodes from startElement until their endElement sets it; the typed getters
         * parse it on each call.
         */
        public String value;
        
        /**
         * Children in insertion order, which is also the order toString writes them.
         */
        protected Vector attributes;
        
        public Attribute(String name, String value)
        {
            this.name = name;
            this.value = value;
            this.attributes = new Vector();
        }
        
        /**
         * Recursive debug form name:value(children); a node a with value "1" and one child b with
         * value "2" gives a:1(b:2()).
         */
        public String toString()
        {
            StringBuffer sb = new StringBuffer(name + ":" + value + "(");
            for (Enumeration e = attributes.elements(); e.hasMoreElements();)
            {
                sb.append(e.nextElement());
            }
            sb.append(")");
            return sb.toString();
        }
        
        public int hashCode()
        {
            return name.hashCode();
        }
        
        /**
         * Equality is by name alone, ignoring case, so Vector.indexOf in the remove methods
         * matches any child with the same name, not only the same object.
         */
        public boolean equals(Object object)
        {
            Attribute a = (Attribute) object;
            return this.name.equalsIgnoreCase(a.name);
        }
        
        /**
         * No name check, so a second child with an existing name is appended rather than replacing
         * the first.
         */
        public synchronized void addAttribute(Attribute attribute)
        {
            attributes.addElement(attribute);
        }
        
        public synchronized void addAttributes(Vector attributes)
        {
            for (Enumeration e = attributes.elements(); e.hasMoreElements();)
            {
                this.attributes.addElement(e.nextElement());
            }
        }
        
        /**
         * Removes the first child named name, ignoring case; returns false when there is none.
         */
        public boolean removeAttributeByName(String name)
        {
            Attribute attribute = getAttribute(name);
            if (attribute == null)
                return false;
            else
                return removeAttribute(attribute);
        }
        
        /**
         * Removes the first child equal to a, which means the first child with a's name ignoring
         * case.
         */
        public boolean removeAttribute(Attribute a)
        {
            int index;
            if ((index = attributes.indexOf(a)) != -1)
            {
                removeAttribute(index);
                return true;
            }
            return false;
            
        }
        
        /**
         * Matches are gathered first and removed afterwards, so no loop walks a Vector it is
         * shrinking. Each indexOf finds the earliest remaining child with that name, so every
         * match is removed; the count removed is returned.
         */
        public int removeAttributesByName(String name)
        {
            Vector toBeRemoved = new Vector();
            for (Enumeration e = attributes.elements(); e.hasMoreElements();)
            {
                Attribute a = (Attribute) e.nextElement();
                if (a.name.equalsIgnoreCase(name))
                {
                    toBeRemoved.addElement(a);
                }
            }
            int matched = 0;
            for (Enumeration e = toBeRemoved.elements(); e.hasMoreElements();)
            {
                Attribute a = (Attribute) e.nextElement();
                int index;
                if ((index = attributes.indexOf(a)) != -1)
                {
                    attributes.removeElementAt(index);
                    matched++;
                }
            }
            return matched;
        }
        
        /**
         * Repeats until indexOf finds nothing, so every child with a's name, ignoring case, is
         * removed; returns true if at least one was.
         */
        public boolean removeAttributes(Attribute a)
        {
            boolean removed = false;
            int index;
            while ((index = attributes.indexOf(a)) != -1)
            {
                removeAttribute(index);
                removed = true;
            }
            return removed;
        }
        
        public synchronized void removeAttribute(int index)
        {
            attributes.removeElementAt(index);
        }
        
        /**
         * Throws ArrayIndexOutOfBoundsException when index is out of range.
         */
        public synchronized Attribute getAttribute(int index)
        {
            return (Attribute) attributes.elementAt(index);
        }
        
        /**
         * The case-insensitive TreeSet sorts the names and merges names that differ only in case,
         * keeping the first spelling seen. Children named "Port", "port" and "host" give ["host",
         * "Port"].
         */
        public synchronized String[] getAttributeNames()
        {
            Set names = new TreeSet(String.CASE_INSENSITIVE_ORDER);
            for (Enumeration e = attributes.elements(); e.hasMoreElements();)
            {
                Attribute a = (Attribute) e.nextElement();
                names.add(a.name);
            }
            String[] nameArray = new String[names.size()];
            int index = 0;
            for (Iterator i = names.iterator(); i.hasNext();)
            {
                nameArray[index++] = (String) i.next();
            }
            return nameArray;
        }
        
        /**
         * Linear scan returning the first child whose name matches ignoring case, or null.
         */
        public synchronized Attribute getAttribute(String name)
        {
            for (Enumeration e = attributes.elements(); e.hasMoreElements();)
            {
                Attribute a = (Attribute) e.nextElement();
                if (a.name.equalsIgnoreCase(name))
                    return a;
            }
            return null;
        }
        
        /**
         * All matches in child order; an empty array when none match.
         */
        public synchronized Attribute[] getAttributes(String name)
        {
            Vector vector = new Vector();
            for (Enumeration e = this.attributes.elements(); e.hasMoreElements();)
            {
                Attribute a = (Attribute) e.nextElement();
                if (a.name.equalsIgnoreCase(name))
                    vector.addElement(a);
            }
            Attribute[] array = new Attribute[vector.size()];
            vector.copyInto(array);
            return array;
        }
        
        public synchronized int attributesCount()
        {
            return attributes.size();
        }
        
        /**
         * Enumerates the live child Vector, not a copy.
         */
        public synchronized Enumeration attributes()
        {
            return attributes.elements();
        }
        
        /**
         * Throws NumberFormatException for null or unparseable text.
         */
        public synchronized int getInteger()
        {
            return Integer.parseInt(value);
        }
        
        public synchronized long getLong()
        {
            return Long.parseLong(value);
        }
        
        /**
         * Fails on null or malformed text; surrounding whitespace is accepted.
         */
        public synchronized float getFloat()
        {
            return new Float(value).floatValue();
        }
        
        public synchronized double getDouble()
        {
            return new Double(value).doubleValue();
        }
        
        /**
         * Boolean's string constructor gives true only for "true" in any case; any other text,
         * null included, gives false rather than an error.
         */
        public synchronized boolean getBoolean()
        {
            return new Boolean(value).booleanValue();
        }
        
        /**
         * An empty value makes charAt throw StringIndexOutOfBoundsException.
         */
        public synchronized char getChar()
        {
            return value.charAt(0);
        }
        
        /**
         * A missing child makes getAttribute return null, so the .value access throws. Like a
         * parse failure, that is rethrown as NoSuchElementException carrying the cause's text.
         */
        public synchronized int getInteger(String name)
        {
            try
            {
                return Integer.parseInt(getAttribute(name).value);
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        /**
         * On any failure the default is appended as a new child and returned, so a later save
         * writes it. If a child exists but does not parse, a second child with the same name is
         * appended, and later lookups still find the first one.
         */
        public synchronized int getInteger(String name, int defaultValue)
        {
            try
            {
                return Integer.parseInt(getAttribute(name).value);
            }
            catch (Exception ex)
            {
                this.addAttribute(new Attribute(name, String.valueOf(defaultValue)));
                return defaultValue;
            }
        }
        
        public synchronized long getLong(String name)
        {
            try
            {
                return Long.parseLong(getAttribute(name).value);
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        public synchronized long getLong(String name, long defaultValue)
        {
            try
            {
                return Long.parseLong(getAttribute(name).value);
            }
            catch (Exception ex)
            {
                this.addAttribute(new Attribute(name, String.valueOf(defaultValue)));
                return defaultValue;
            }
        }
        
        /**
         * new Float(String) parses like Float.parseFloat, so "NaN" and "Infinity" are accepted; a
         * missing child or bad text becomes NoSuchElementException.
         */
        public synchronized float getFloat(String name)
        {
            try
            {
                return new Float(getAttribute(name).value).floatValue();
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        public synchronized float getFloat(String name, float defaultValue)
        {
            try
            {
                return new Float(getAttribute(name).value).floatValue();
            }
            catch (Exception ex)
            {
                this.addAttribute(new Attribute(name, String.valueOf(defaultValue)));
                return defaultValue;
            }
        }
        
        public synchronized double getDouble(String name)
        {
            try
            {
                return new Double(getAttribute(name).value).doubleValue();
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        public synchronized double getDouble(String name, double defaultValue)
        {
            try
            {
                return new Double(getAttribute(name).value).doubleValue();
            }
            catch (Exception ex)
            {
                this.addAttribute(new Attribute(name, String.valueOf(defaultValue)));
                return defaultValue;
            }
        }
        
        public synchronized boolean getBoolean(String name)
        {
            try
            {
                return new Boolean(getAttribute(name).value).booleanValue();
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        /**
         * Falls back only when the child is missing; a present child with text other than "true"
         * yields false, not the default.
         */
        public synchronized boolean getBoolean(String name, boolean defaultValue)
        {
            try
            {
                return new Boolean(getAttribute(name).value).booleanValue();
            }
            catch (Exception ex)
            {
                this.addAttribute(new Attribute(name, String.valueOf(defaultValue)));
                return defaultValue;
            }
        }
        
        public synchronized char getChar(String name)
        {
            try
            {
                return getAttribute(name).value.charAt(0);
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        /**
         * An empty value counts as a failure, so the default is appended and returned.
         */
        public synchronized char getChar(String name, char defaultValue)
        {
            try
            {
                return getAttribute(name).value.charAt(0);
            }
            catch (Exception ex)
            {
                this.addAttribute(new Attribute(name, String.valueOf(defaultValue)));
                return defaultValue;
            }
        }
        
        public synchronized String getString(String name)
        {
            try
            {
                return getAttribute(name).value;
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        /**
         * Falls back only when the child is missing; a present child whose value is null returns
         * null.
         */
        public synchronized String getString(String name, String defaultValue)
        {
            try
            {
                return getAttribute(name).value;
            }
            catch (Exception ex)
            {
                this.addAttribute(new Attribute(name, defaultValue));
                return defaultValue;
            }
        }
        
        /**
         * No matching children gives an empty array, and one unparseable value fails the whole
         * call.
         */
        public synchronized int[] getIntegers(String name)
        {
            try
            {
                Attribute[] attrs = getAttributes(name);
                int[] array = new int[attrs.length];
                for (int i = 0; i < attrs.length; i++)
                {
                    array[i] = Integer.parseInt(attrs[i].value);
                }
                return array;
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        public synchronized String[] getStrings(String name)
        {
            try
            {
                Attribute[] attrs = getAttributes(name);
                String[] array = new String[attrs.length];
                for (int i = 0; i < attrs.length; i++)
                {
                    array[i] = attrs[i].value;
                }
                return array;
            }
            catch (Exception ex)
            {
                throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
            }
        }
        
        /**
         * Serializes this node and its children as XML; indent is the number of spaces before this
         * node's own open tag.
         */
        public String toString(int indent)
        {
            return toString(this, indent);
        }
        
        /**
         * A node's tags are written only when it has children or real text, meaning text that is
         * non-empty and not just an empty CDATA section. With children, the open tag sits on its
         * own line and the CDATA-wrapped text goes on the next line two spaces deeper, followed by
         * the children and then the close tag. A leaf is written on one line. Example: metadata
         * with a child port "80" at indent 0 gives "<metadata>", "  <port>80</port>" and
         * "</metadata>", each ending in CRLF.
         */
        protected static String toString(Attribute attribute, int indent)
        {
            if (attribute == null)
                return "";
            // indent now holds the level for this node's text and children; the node's own tags
            // use indent - 2.
            indent += 2;
            StringBuffer sb = new StringBuffer();
            // Nonempty, any attribute inside complex one should be on
            // "indent" level of spaces
            if (attribute.attributes.size() > 0
                    || (attribute.value.length() > 0 && !attribute.value.equals(CDATA_PRE
                            + CDATA_SUF)))
            {
                sb.append(indentedString("<" + attribute.name + ">", indent - 2));
                if (attribute.attributes.size() > 0)
                {
                    sb.append("\r\n");
                    if (attribute.value.length() > 0 && !attribute.value.equals(CDATA_PRE
                            + CDATA_SUF))
                    {
                        // Text of a node with children is always CDATA-wrapped, while leaf text is
                        // wrapped only when it contains '<' or '&'.
                        sb.append(indentedString(cdata(attribute.value) + "\r\n", indent));
                    }
                }
                else
                {
                    if (attribute.value.length() > 0 && !attribute.value.equals(CDATA_PRE
                            + CDATA_SUF))
                    {
                        // a value with markup characters goes in a CDATA section
                        sb.append(attribute.value.indexOf('<') != -1
                                || attribute.value.indexOf('&') != -1 ? cdata(attribute.value)
                                : attribute.value);
                    }
                }
            }
            
            // Runs even when this node's tags were skipped, so an empty wrapper still writes its
            // children.
            for (Enumeration enumeration = attribute.attributes(); enumeration.hasMoreElements();)
            {
                sb.append(toString((Attribute) enumeration.nextElement(), indent));
            }
            
            if (attribute.attributes.size() > 0
                    || (attribute.value.length() > 0 && !attribute.value.equals(CDATA_PRE
                            + CDATA_SUF)))
            {
                if (attribute.attributes.size() > 0)
                {
                    sb.append(indentedString("</" + attribute.name + ">\r\n", indent - 2));
                }
                else
                {
                    if (attribute.value.length() > 0 && !attribute.value.equals(CDATA_PRE
                            + CDATA_SUF))
                    {
                        sb.append("</" + attribute.name + ">\r\n");
                    }
                }
            }
            return sb.toString();
        }
        
        /**
         * Prefixes indent spaces; zero or a negative count returns the string unchanged.
         */
        protected static String indentedString(String string, int indent)
        {
            StringBuffer output = new StringBuffer();
            for (int i = 0; i < indent; i++)
            {
                output.append(' ');
            }
            return output.toString() + string;
        }
        
        /**
         * Writes one CDATA-wrapped leaf element on its own line, with two more spaces than indent.
         */
        protected static String encode(String name, String value, int indent)
        {
            StringBuffer output = new StringBuffer();
            for (int i = 0; i < indent; i++)
            {
                output.append(' ');
            }
            return output.toString() + "  <" + name + ">" + cdata(value) + "</" + name + ">\r\n";
        }
        
    }
    
    /**
     * The first child of the hidden holder is the document element. When the tree is empty, a
     * "metadata" node with an empty value is created so callers always get a node; this add
     * bypasses addAttribute, so no event fires.
     */
    public synchronized Attribute getRoot()
    {
        if (root.attributes.size() == 0)
        {
            Attribute attribute = new Attribute("metadata", "");
            root.addAttribute(attribute);
        }
        return root.getAttribute(0);
    }
    
    public synchronized Attribute getAttribute(String name)
    {
        return getAttribute((Attribute) null, name);
    }
    
    public synchronized Attribute getAttribute(Attribute parent, String name)
    {
        if (parent == null)
        {
            parent = getRoot();
        }
        return parent.getAttribute(name);
    }
    
    public synchronized Attribute getAttribute(String name, Attribute defaultValue)
    {
        return getAttribute((Attribute) null, name, defaultValue);
    }
    
    /**
     * When the child is missing, the caller's defaultValue object itself is added under parent,
     * firing an event, and returned. Later changes to that object therefore change the tree.
     */
    public synchronized Attribute getAttribute(Attribute parent, String name,
            Attribute defaultValue)
    {
        if (parent == null)
        {
            parent = getRoot();
        }
        Attribute a = parent.getAttribute(name);
        if (a == null)
        {
            addAttribute(parent, defaultValue);
            a = defaultValue;
        }
        return a;
    }
    
    /**
     * Walks one level per path entry, starting at the document element and taking the first child
     * with each name ignoring case. Returns null as soon as a step is missing, and the document
     * element itself for an empty path. Example: {"db", "port"} finds the first db child, then
     * that node's first port child.
     */
    public synchronized Attribute getAttribute(String[] path)
    {
        Attribute parent = getRoot();
        for (int i = 0; i < path.length; i++)
        {
            Attribute a = parent.getAttribute(path[i]);
            if (a != null)
            {
                parent = a;
            }
            else
            {
                return null;
            }
        }
        return parent;
    }
    
    public synchronized Attribute[] getAttributes(String name)
    {
        return getAttributes((Attribute) null, name);
    }
    
    public synchronized Attribute[] getAttributes(Attribute parent, String name)
    {
        if (parent == null)
        {
            parent = getRoot();
        }
        return parent.getAttributes(name);
    }
    
    public synchronized Attribute getAnyAttribute(String name)
    {
        return getAnyAttribute(getRoot(), name);
    }
    
    /**
     * Depth-first in document order. The method checks parent itself, then each child by name,
     * then descends into that child before trying the next sibling; it returns the first match or
     * null.
     */
    public synchronized Attribute getAnyAttribute(Attribute parent, String name)
    {
        Attribute attr = parent;
        if (attr.name.equalsIgnoreCase(name))
        {
            return attr;
        }
        else
        {
            for (Enumeration e = parent.attributes(); e.hasMoreElements();)
            {
                attr = (Attribute) e.nextElement();
                if (attr.name.equalsIgnoreCase(name))
                {
                    return attr;
                }
                else
                {
                    // The recursive call re-checks this child's own name, which the test above
                    // already did, and then searches its descendants.
                    attr = getAnyAttribute(attr, name);
                    if (attr != null)
                    {
                        return attr;
                    }
                }
            }
        }
        return null;
    }
    
    public synchronized int getInteger(String name)
    {
        return getInteger((Attribute) null, name);
    }
    
    /**
     * A null parent means the document element from getRoot. A missing child and an unparseable
     * value both become NoSuchElementException.
     */
    public synchronized int getInteger(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return Integer.parseInt(parent.getAttribute(name).value);
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized int getInteger(String name, int defaultValue)
    {
        return getInteger((Attribute) null, name, defaultValue);
    }
    
    /**
     * On failure the default is appended under parent, firing an "attribute" event, and returned.
     * The null check sits before the parse, so by the time the catch runs parent is already the
     * document element and the default lands there.
     */
    public synchronized int getInteger(Attribute parent, String name, int defaultValue)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return Integer.parseInt(parent.getAttribute(name).value);
        }
        catch (Exception ex)
        {
            addAttribute(parent, new Attribute(name, String.valueOf(defaultValue)));
            return defaultValue;
        }
    }
    
    public synchronized long getLong(String name)
    {
        return getLong((Attribute) null, name);
    }
    
    public synchronized long getLong(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return Long.parseLong(parent.getAttribute(name).value);
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized long getLong(String name, long defaultValue)
    {
        return getLong((Attribute) null, name, defaultValue);
    }
    
    public synchronized long getLong(Attribute parent, String name, long defaultValue)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return Long.parseLong(parent.getAttribute(name).value);
        }
        catch (Exception ex)
        {
            addAttribute(parent, new Attribute(name, String.valueOf(defaultValue)));
            return defaultValue;
        }
    }
    
    public synchronized float getFloat(String name)
    {
        return getFloat((Attribute) null, name);
    }
    
    public synchronized float getFloat(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return new Float(parent.getAttribute(name).value).floatValue();
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized float getFloat(String name, float defaultValue)
    {
        return getFloat((Attribute) null, name, defaultValue);
    }
    
    public synchronized float getFloat(Attribute parent, String name, float defaultValue)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return new Float(parent.getAttribute(name).value).floatValue();
        }
        catch (Exception ex)
        {
            addAttribute(parent, new Attribute(name, String.valueOf(defaultValue)));
            return defaultValue;
        }
    }
    
    public synchronized double getDouble(String name)
    {
        return getDouble((Attribute) null, name);
    }
    
    public synchronized double getDouble(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return new Double(parent.getAttribute(name).value).doubleValue();
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized double getDouble(String name, double defaultValue)
    {
        return getDouble((Attribute) null, name, defaultValue);
    }
    
    public synchronized double getDouble(Attribute parent, String name, double defaultValue)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return new Double(parent.getAttribute(name).value).doubleValue();
        }
        catch (Exception ex)
        {
            addAttribute(parent, new Attribute(name, String.valueOf(defaultValue)));
            return defaultValue;
        }
    }
    
    public synchronized boolean getBoolean(String name)
    {
        return getBoolean((Attribute) null, name);
    }
    
    public synchronized boolean getBoolean(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return new Boolean(parent.getAttribute(name).value).booleanValue();
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized boolean getBoolean(String name, boolean defaultValue)
    {
        return getBoolean((Attribute) null, name, defaultValue);
    }
    
    /**
     * Only a missing child yields the default; a present child with text other than "true" returns
     * false.
     */
    public synchronized boolean getBoolean(Attribute parent, String name, boolean defaultValue)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return new Boolean(parent.getAttribute(name).value).booleanValue();
        }
        catch (Exception ex)
        {
            addAttribute(parent, new Attribute(name, String.valueOf(defaultValue)));
            return defaultValue;
        }
    }
    
    public synchronized char getChar(String name)
    {
        return getChar((Attribute) null, name);
    }
    
    public synchronized char getChar(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return parent.getAttribute(name).value.charAt(0);
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized char getChar(String name, char defaultValue)
    {
        return getChar((Attribute) null, name, defaultValue);
    }
    
    public synchronized char getChar(Attribute parent, String name, char defaultValue)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return parent.getAttribute(name).value.charAt(0);
        }
        catch (Exception ex)
        {
            addAttribute(parent, new Attribute(name, String.valueOf(defaultValue)));
            return defaultValue;
        }
    }
    
    /**
     * Passes getRoot directly, unlike the other single-name overloads that pass null.
     */
    public synchronized String getString(String name)
    {
        return getString(getRoot(), name);
    }
    
    public synchronized String getString(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return parent.getAttribute(name).value;
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized String getString(String name, String defaultValue)
    {
        return getString((Attribute) null, name, defaultValue);
    }
    
    /**
     * Falls back only on a missing child; a present child with a null value returns null without
     * adding anything.
     */
    public synchronized String getString(Attribute parent, String name, String defaultValue)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            return parent.getAttribute(name).value;
        }
        catch (Exception ex)
        {
            addAttribute(parent, new Attribute(name, defaultValue));
            return defaultValue;
        }
    }
    
    public synchronized int[] getIntegers(String name)
    {
        return getIntegers(getRoot(), name);
    }
    
    /**
     * Returns an empty array when no child has the name; any value that fails to parse fails the
     * whole call.
     */
    public synchronized int[] getIntegers(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            Attribute[] attrs = parent.getAttributes(name);
            int[] array = new int[attrs.length];
            for (int i = 0; i < attrs.length; i++)
            {
                array[i] = Integer.parseInt(attrs[i].value);
            }
            return array;
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized String[] getStrings(String name)
    {
        return getStrings(getRoot(), name);
    }
    
    public synchronized String[] getStrings(Attribute parent, String name)
    {
        try
        {
            if (parent == null)
            {
                parent = getRoot();
            }
            Attribute[] attrs = parent.getAttributes(name);
            String[] array = new String[attrs.length];
            for (int i = 0; i < attrs.length; i++)
            {
                array[i] = attrs[i].value;
            }
            return array;
        }
        catch (Exception ex)
        {
            throw new NoSuchElementException("Attribute " + name + " is not found: " + ex);
        }
    }
    
    public synchronized void addAttribute(Attribute attribute)
    {
        addAttribute(getRoot(), attribute);
    }
    
    /**
     * Every add through here fires "attribute" with old value null and the new child's name; adds
     * made directly on an Attribute fire nothing.
     */
    public synchronized void addAttribute(Attribute parent, Attribute attribute)
    {
        if (parent == null)
        {
            parent = getRoot();
        }
        parent.addAttribute(attribute);
        this.pcs.firePropertyChange("attribute", null, attribute.name);
    }
    
    public synchronized boolean removeAttribute(Attribute attribute)
    {
        return removeAttribute(null, attribute);
    }
    
    /**
     * Removes the first child with the attribute's name ignoring case. The event fires whether or
     * not anything was removed, with the name as old value and null as new.
     */
    public synchronized boolean removeAttribute(Attribute parent, Attribute attribute)
    {
        if (parent == null)
        {
            parent = getRoot();
        }
        boolean result = parent.removeAttribute(attribute);
        this.pcs.firePropertyChange("attribute", attribute.name, null);
        return result;
    }
    
    public synchronized boolean removeAttributes(Attribute attribute)
    {
        return removeAttributes(null, attribute);
    }
    
    /**
     * Removes every child with the attribute's name ignoring case, then fires the same event as
     * removeAttribute.
     */
    public synchronized boolean removeAttributes(Attribute parent, Attribute attribute)
    {
        if (parent == null)
        {
            parent = getRoot();
        }
        boolean result = parent.removeAttributes(attribute);
        this.pcs.firePropertyChange("attribute", attribute.name, null);
        return result;
    }
    
    public synchronized void addPropertyChangeListener(final PropertyChangeListener l)
    {
        this.pcs.addPropertyChangeListener(l);
    }
    
    public synchronized void removePropertyChangeListener(final PropertyChangeListener l)
    {
        this.pcs.removePropertyChangeListener(l);
    }
    
    /**
     * Listeners registered by name receive only events with that name, which from this class are
     * "xml" or "attribute".
     */
    public synchronized void addPropertyChangeListener(final String propName,
            final PropertyChangeListener l)
    {
        this.pcs.addPropertyChangeListener(propName, l);
    }
    
    public synchronized void removePropertyChangeListener(final String propName,
            final PropertyChangeListener l)
    {
        this.pcs.removePropertyChangeListener(propName, l);
    }
    
    public synchronized boolean hasListeners(final String propName)
    {
        return this.pcs.hasListeners(propName);
    }
    
    /**
     * Writes one subtree and returns the number of characters written; print(PrintWriter) uses
     * that count to detect an empty document.
     */
    protected static int print(PrintWriter w, Attribute attribute, int indent)
    {
        String str = attribute.toString(indent);
        w.print(str);
        w.flush();
        return str.length();
    }
    
    /**
     * Writes indent spaces, then str followed by CRLF.
     */
    protected static void println(PrintWriter w, String str, int indent)
    {
        for (int i = 0; i < indent; i++)
        {
            w.print(' ');
        }
        w.print(str + "\r\n");
    }
    
    /**
     * Reloads from filename, replacing the whole tree; the "xml" event then carries "old" as its
     * old value, and nodes obtained earlier are no longer part of the tree.
     */
    protected synchronized void init() throws Exception
    {
        init(load(this.filename, ioLayer));
    }
    
    /**
     * Resets all parse state, so a reload starts from an empty holder. With a null reader the tree
     * stays empty, and getRoot later supplies a metadata node.
     */
    protected synchronized void init(Reader reader) throws Exception
    {
        attributeStack = new Stack();
        // The old value is null on the first call and "old" on reloads; either differs from "new",
        // so PropertyChangeSupport always fires.
        String oldState =  (parser != null) ? "old" : null;
        // create XML parser
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // Non-validating and namespace aware, so startElement receives local names without
        // prefixes.
        spf.setValidating(false);
        spf.setNamespaceAware(true);
        // do not resolve external entities
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        buffer = new StringBuffer();
        root = new Attribute("", "");
        this.parser = spf.newSAXParser();
        if (reader != null)
        {
            parser.parse(new InputSource(reader), this);
        }
        // During construction no listener can be registered yet, so this first event reaches
        // nobody.
        this.pcs.firePropertyChange("xml", oldState, "new");
    }
    
    /**
     * Returns a buffered reader, or null when the file is not found; the constructors pass that
     * null to init as an empty document, and other I/O errors propagate. With an I/O layer, only a
     * FileNotFoundException from its getReader is turned into null.
     */
    protected static Reader load(String filename, PersistLayerI ioLayer) throws IOException
    {
        try
        {
            
            Reader reader = null;
            if (ioLayer == null)
            {
                reader = new FileReader(filename);
            }
            else
            {
                reader = ioLayer.getReader(filename);
            }
            return new BufferedReader(reader);
        }
        catch (FileNotFoundException ex)
        {
            // assuming that first time--file not found
            return null;
        }
    }
    
    /**
     * Reverses format by trimming, MIME-decoding and building a String with the platform default
     * charset. The MIME decoder skips line breaks and other characters outside the alphabet. Null
     * gives ""; malformed Base64 surfaces as IllegalArgumentException from the decoder, not
     * IOException.
     */
    public static String unformat(String string) throws IOException
    {
        if (string == null)
            return "";
        string = string.trim();
        synchronized (decoder)
        {
            return new String(decoder.decode(string));
        }
    }
    
    /**
     * Trims, takes the bytes in the platform default charset and MIME-encodes them, which inserts
     * CRLF after every 76 output characters; "ab" becomes "YWI=". Null gives "".
     */
    public static String format(String string)
    {
        if (string == null)
            return "";
        string = string.trim();
        byte[] bytes = string.getBytes();
        synchronized (encoder)
        {
            return encoder.encodeToString(bytes);
        }
    }
    
    /**
     * Strips any existing wrapper pairs before wrapping once, so already wrapped text is not
     * wrapped twice. Each pass keeps the text between the last "<![CDATA[" and the first "]]>".
     * Example: "<![CDATA[x]]>" has the opener at 0 and the closer at 10, reduces to "x", and is
     * returned as "<![CDATA[x]]>".
     */
    protected static String cdata(String s)
    {
        int clb, lb;
        String value = s;
        while (true)
        {
            clb = value.lastIndexOf(CDATA_PRE);
            lb = value.indexOf(CDATA_SUF);
            if (clb == -1 || lb == -1)
                return CDATA_PRE + value + CDATA_SUF;
            else
                value = value.substring(clb + CDATA_PRE.length(), lb);
        }
    }
    
    /**
     * Uses the same stripping as cdata but returns the bare text; text without both markers comes
     * back unchanged.
     */
    protected static String uncdata(String s)
    {
        int clb, lb;
        String value = s;
        while (true)
        {
            clb = value.lastIndexOf(CDATA_PRE);
            lb = value.indexOf(CDATA_SUF);
            if (clb == -1 || lb == -1)
                return value;
            else
                value = value.substring(clb + CDATA_PRE.length(), lb);
        }
    }
    
    /**
     * Reads argv[0] and prints it to standard output. With three or more arguments, a key is built
     * from argv[2]'s bytes and an encrypted copy is saved to argv[1]; with exactly two, argv[1] is
     * not used.
     */
    public static void main(String[] argv) throws Exception
    {
        XmlMetaData xmldata = new XmlMetaData(argv[0], null);
        xmldata.print(new PrintWriter(new OutputStreamWriter(System.out)));
        if (argv.length > 2)
        {
            SecretKey k = CryptoUtil.makeSecretKey(argv[2].getBytes());
            xmldata.save(argv[1], k);
        }
    }
    
    /**
     * True when the file.encoding system property is exactly CP1252 or ISO8859_1.
     */
    protected static boolean DEF_ENC = System.getProperty("file.encoding").equals("CP1252")
            || System.getProperty("file.encoding").equals("ISO8859_1");
    /**
     * Shared by unformat and format, which each synchronize on their instance while using it.
     */
    private static Base64.Decoder decoder = Base64.getMimeDecoder();
    private static Base64.Encoder encoder = Base64.getMimeEncoder();
}
