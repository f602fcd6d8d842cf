/*
 * Reads one named entry of a jar or zip file fully into memory and returns it as a byte stream.
 */
package com.telnorix.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JarHelper {
    /**
     * Entries are scanned in order and the first exact name match is used; null means no entry
     * matched.
     */
    public static InputStream getResource(File jar, String name)
            throws IOException {
        FileInputStream fin = new FileInputStream(jar);
        BufferedInputStream bin = new BufferedInputStream(fin);
        ZipInputStream zin = new ZipInputStream(bin);
        ZipEntry entry = null;
        while ((entry = zin.getNextEntry()) != null) {
            if (entry.getName().equals(name)) {
                int size = (int) entry.getSize();
                // An unknown size (-1) only sets an 8 KB starting capacity; the buffer grows as
                // needed.
                if (size == -1) {
                    size = 8 * 1024;
                }

                ByteArrayOutputStream out = new ByteArrayOutputStream(size);

                int b = 0;
                while ((b = zin.read()) != -1) {
                    out.write(b);
                }
                // The streams are closed before returning, so the result holds only the copied
                // bytes.
                fin.close();
                bin.close();
                zin.close();
                return new ByteArrayInputStream(out.toByteArray());
            }
        }
        fin.close();
        bin.close();
        zin.close();
        return null;
    }
}
