package com.telnorix.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Archiver {
    /**
     * Zips the files and folders (with all they hold). Each entry is named by
     * its path relative to parentDir, or, for a file that is not under
     * parentDir, relative to its own folder.
     */
    public static void archive(File zipFile, File parentDir, List files)
            throws IOException {
        // The trailing separator keeps "/a/bc.txt" from counting as under "/a/b". With parentDir
        // "/a/b", "/a/b/c/d.txt" becomes "c/d.txt".
        String parent = parentDir == null ? null : parentDir.getAbsolutePath()
                + File.separator;
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile)));
        try {
            for (Iterator it = files.iterator(); it.hasNext();) {
                File file = ((File) it.next()).getAbsoluteFile();
                String name = file.getName();
                // A file outside parentDir keeps only its own name, so a folder given this way
                // lands at the zip's root under its name.
                if (parent != null && file.getPath().startsWith(parent)) {
                    name = file.getPath().substring(parent.length());
                }
                // Zip entry names always use '/', whatever the platform separator is.
                add(out, file, name.replace(File.separatorChar, '/'));
            }
        } finally {
            out.close();
        }
    }

    /**
     * Recurses into folders. A folder gets an entry of its own only when it is empty, because its
     * files' names already carry it.
     */
    private static void add(ZipOutputStream out, File file, String name)
            throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children.length == 0) {
                // The trailing '/' marks the entry as a folder, so an empty folder survives the
                // round trip.
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
            }
            for (int i = 0; i < children.length; i++) {
                add(out, children[i], name + "/" + children[i].getName());
            }
        } else {
            ZipEntry entry = new ZipEntry(name);
            entry.setTime(file.lastModified());
            out.putNextEntry(entry);
            // copy closes the file stream but leaves the zip stream open for the next entry.
            copy(new FileInputStream(file), out);
            out.closeEntry();
        }
    }

    /**
     * Unpacks the zip into the folder. The overrider is asked before a file
     * that exists is replaced; without one, files are replaced. An entry that
     * would land outside the folder stops the unzip with an IOException.
     */
    public static void unzip(File zipFile, File dir, Overrider overrider)
            throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            for (Enumeration en = zip.entries(); en.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) en.nextElement();
                File target = new File(dir, entry.getName());
                // Canonical paths resolve ".." and links. The separator keeps "/x/out2" from
                // passing for "/x/out", and an entry naming the folder itself fails too.
                if (!target.getCanonicalPath().startsWith(
                        dir.getCanonicalPath() + File.separator))
                    throw new IOException("Entry outside the folder: "
                            + entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else if (!target.exists() || overrider == null
                        || overrider.override(target)) {
                    // Parents are made here because a zip need not list folder entries before
                    // their files.
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        copy(zip.getInputStream(entry), out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    /** Copies the stream to its end and closes it. */
    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
