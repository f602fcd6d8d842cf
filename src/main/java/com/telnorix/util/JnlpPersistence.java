/*
 * Stores and loads Properties sets through the JNLP PersistenceService, one entry per URL under
 * the application's code base, and mirrors each set to a local file in the user's home directory.
 * The constructor looks up PersistenceService and BasicService once. The String-id overloads
 * resolve the id against the code base from BasicService and hand off to the URL overloads.
 * Reading tries a length-prefixed binary layout, then the text format of Properties.load, then the
 * local file. Writing saves to preferences and the local file first, then replaces the persistence
 * entry. The read and write paths call createContents to make a missing entry before going on.
 */
package com.telnorix.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class JnlpPersistence {
    public static final String BASE_URL = "http://www.vendor.example";
    /**
     * Maximum size in bytes requested from PersistenceService.create for each new entry.
     */
    public static final int MAX_SIZE = 65536;

    private PersistenceService ps;
    private BasicService bs;
    /**
     * Shared by all instances and set on the first getLocalFile call.
     */
    private static File plexDir;

    private static final String homeDir =
            System.getProperty("user.home");

    /**
     * Throws JnlpException when either service is unavailable, for instance when the code runs
     * outside a JNLP launcher.
     */
    public JnlpPersistence() throws JnlpException {
        try {
        ps = (PersistenceService)
                ServiceManager.lookup(PersistenceService.class.getName());
        bs = (BasicService)
                ServiceManager.lookup(BasicService.class.getName());
        } catch(UnavailableServiceException e) {
            throw new JnlpException("Unable to lookup JNLP", e);
        }
    }

    public Properties getContents(String uid)
            throws JnlpException {
        try {
            URL baseURL = bs.getCodeBase();
            URL url = new URL(baseURL, uid);
            return getContents(url);
        } catch(MalformedURLException e) {
            throw new JnlpException("Unable to create URL for id " + uid, e);
        }
    }

    public Properties getContents(URL url)
            throws JnlpException {
        String file = url.getFile();
        if (file == null)
            file = "";
        // The preference path is "com/telnorix" followed by the URL's file part with backslashes
        // turned into slashes, so a file part of "/app/prefs" gives "com/telnorix/app/prefs".
        Properties props = new com.telnorix.util.PrefProperties(
                "com/telnorix" + file.replace('\\', '/'));
        try {
            FileContents contents = ps.get(url);
            try {
                DataInputStream dis =
                    new DataInputStream(contents.getInputStream());
                // Binary layout: an int count, then that many key and value pairs, each written as
                // a modified UTF string.
                int size = dis.readInt();
                for (int i = 0; i < size; i++) {
                    props.setProperty(dis.readUTF(), dis.readUTF());
                }
                dis.close();
            } catch (Exception old_format) {
                // Any failure in the binary read drops the pairs read so far and rereads the entry
                // from the start with Properties.load, which reads the text format that
                // setContents writes.
                props.clear();
                InputStream is = ps.get(url).getInputStream();
                props.load(is);
                is.close();
            }
        } catch (FileNotFoundException e) {
            // This is thrown if the URL isn't found by JNLP Persistence
            createContents(url);

            // Since the Profile wasn't available as a persistence service,
            // we check the local properties
            try {
                // When the entry is missing, createContents makes one for later writes, and the
                // local mirror file is read only if props still has no entries; a read error
                // leaves props as it is.
                if (props.size() == 0) {
                    InputStream is = new FileInputStream(getLocalFile(url));
                    props.load(is);
                    is.close();
                }
            } catch (Exception e2) {
            }
        } catch (MalformedURLException e) {
            throw new JnlpException("Unable to create URL " + url, e);
        } catch (IOException e) {
            // Since the URL may have been removed from the profile,
            // we'll recreate it, and then load from local file
            createContents(url);

            // Since the Profile wasn't available as a persistence service,
            // we check the local properties
            try {
                // Same fallback as above, for any other I/O failure.
                if (props.size() == 0) {
                    InputStream is = new FileInputStream(getLocalFile(url));
                    props.load(is);
                    is.close();
                }
            } catch (Exception e2) {
            }
        }
        return props;
    }

    public synchronized File getLocalFile(URL url) {
        if (plexDir == null) {
            plexDir = new File(homeDir, ".plexobjects");
        }
        
        if (!plexDir.exists()) {
            plexDir.mkdirs();
        }
        
        // The file name comes from URL.hashCode, which can be negative, so a hash of -42 gives
        // "prop_-42.properties"; setContents writes the same file that this read path loads.
        return new File(plexDir, "prop_" + url.hashCode() + ".properties");
    }
    
    /**
     * Returns one Properties per entry name found under the code base, in the order getNames
     * returns them. Entries tagged DIRTY are marked CACHED before they are read.
     */
    public Properties[] getAllContents()
            throws JnlpException {
        ArrayList allProps = new ArrayList(3);
        try {
            URL baseURL = bs.getCodeBase();

            String[] names = ps.getNames(baseURL);
            int[] tags = new int[names.length];
            URL[] urls = new URL[names.length];
            for (int i = 0; i < names.length; i++) {
                // The name is appended directly to the code base string with no separator added,
                // unlike the String-id methods, which resolve through new URL(base, uid).
                urls[i] =
                        new URL(baseURL.toString() + names[i]);
                tags[i] = ps.getTag(urls[i]);
                if (tags[i] == PersistenceService.DIRTY) {
                    ps.setTag(urls[i], PersistenceService.CACHED);
                }
                allProps.add(getContents(urls[i]));
            }
            Properties[] allPropsArr = new Properties[allProps.size()];
            for (int i = 0; i < allProps.size(); i++)
                allPropsArr[i] = (Properties) allProps.get(i);
            return allPropsArr;
        } catch(MalformedURLException e) {
            throw new JnlpException("Unable to create URL", e);
        } catch(IOException e) {
            throw new JnlpException("Unable to read contents", e);
        }
    }

    public void setContents(String uid, Properties props)
        throws JnlpException {
        try {
            URL baseURL = bs.getCodeBase();
            URL url = new URL(baseURL, uid);
            setContents(url, props);
        } catch(MalformedURLException e) {
            throw new JnlpException("Unable to create URL for id " + uid, e);
        } catch(IOException e) {
            throw new JnlpException("Unable to set contents for id " + uid, e);
        }
    }

    public void setContents(URL url, Properties props)
        throws JnlpException {
        setContents(url, props, false);
    }
    
    /**
     * retrying limits the recursion. A first FileNotFoundException or EOFException creates the
     * entry and calls again with true. The same error on that second call becomes a JnlpException,
     * so there is at most one retry.
     */
    public void setContents(URL url, Properties props, boolean retrying)
            throws JnlpException {
        OutputStream os = null;
        try {
            String file = url.getFile();
            if (file == null)
                file = "";
            // The preference copy and the local file are written first, and any failure there is
            // ignored so the persistence write still runs.
            PrefProperties temp = new PrefProperties(props,
                    "com/telnorix" + file.replace('\\', '/'));
            temp.flush();
             os = new FileOutputStream(getLocalFile(url));
            props.store(os,
                "");
            os.close();
        } catch (Exception e) {
        }
        try {
            // Delete the URL, and create it again
            try {
                // Deleting and then creating gives the write below a fresh entry; errors here are
                // ignored, and a missing entry then shows up in the get or the write below.
                deleteContents(url);
                createContents(url);
            } catch (Exception e) {
            }
            FileContents contents = null;
            try {
                contents = ps.get(url);
            } catch (RuntimeException re) {
                System.out.println("JnlpPersistence: Unable to get ps(" + url +
                    "): " + re);
                // A RuntimeException from get leads to one new service lookup and a second get; a
                // failure of that second get is not caught here.
                try {
                    ps = (PersistenceService)
                            ServiceManager.lookup(PersistenceService.class.getName());
                } catch(Exception ex) {
                }
                contents = ps.get(url);
            }
            // Written with Properties.store, so the stored entry is text rather than the binary
            // layout that getContents tries first.
            os = contents.getOutputStream(false);
            props.store(os, "");
            os.close();
        } catch(FileNotFoundException e) {
            if (retrying)
                throw new JnlpException("Unable to set contents for URL " + url, e);
            createContents(url);
            setContents(url, props, true);
        } catch(EOFException e) {
            if (retrying)
                throw new JnlpException("Unable to set contents for URL " + url, e);
            createContents(url);
            setContents(url, props, true);
        } catch(MalformedURLException e) {
            throw new JnlpException("Unable to create URL " + url, e);
        } catch(IOException e) {
            throw new JnlpException("Unable to set contents for URL " + url,
                                    e);
        }
    }

    public void deleteContents(String uid)
        throws JnlpException {
        try {
            URL baseURL = bs.getCodeBase();
            URL url = new URL(baseURL, uid);
            deleteContents(url);
        } catch(MalformedURLException e) {
            throw new JnlpException("Unable to create URL for id " + uid, e);
        }
    }

    public void deleteContents(URL url)
        throws JnlpException {
        try {
            ps.delete(url);
        } catch(MalformedURLException e) {
            throw new JnlpException("Unable to create URL " + url, e);
        } catch(IOException e) {
            throw new JnlpException("Unable to delete URL " + url, e);
        }
    }

    /**
     * Returns the size the service granted. An IOException, such as one for an entry that already
     * exists, yields 0 instead of an error, so callers can call this before every retry.
     */
    public long createContents(URL url)
            throws JnlpException {
        try {
            return ps.create(url, MAX_SIZE);
        } catch (MalformedURLException e) {
            throw new JnlpException("Unable to create URL " + url, e);
        } catch (IOException e) {
            return 0;
        }
    }
}
