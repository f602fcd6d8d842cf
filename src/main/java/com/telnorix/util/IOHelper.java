/*
 * Reads whole streams or files into memory and writes byte arrays to files; load closes its input,
 * so the loadString overloads and their callers need not.
 */
package com.telnorix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOHelper {
    /** Reads the stream to its end and closes it. */
    public static byte[] load(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of stream; a read of 0 bytes writes nothing and loops
            // on.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static String loadString(InputStream in) throws IOException {
        // The bytes are decoded with the JVM's default charset, so the text depends on that
        // setting.
        return new String(load(in));
    }

    public static String loadString(File file) throws IOException {
        return loadString(new FileInputStream(file));
    }

    public static void save(byte[] data, File file) throws IOException {
        // Creates the file or truncates an existing one; the parent folder must already exist.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
