/*
 * Storage addressed by string keys, opened per key as byte streams or as character readers and
 * writers, each of which can throw IOException.
 */
package com.telnorix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface PersistLayerI {

    public OutputStream getOutputStream(String key) throws IOException;

    public InputStream getInputStream(String key) throws IOException;

    public Writer getWriter(String key) throws IOException;

    public Reader getReader(String key) throws IOException;
}
