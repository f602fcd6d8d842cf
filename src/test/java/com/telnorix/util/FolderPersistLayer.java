/*
 * Implements PersistLayerI over plain files: each method resolves key as a file name under folder
 * and opens a new stream, which the caller must close.
 */
package com.telnorix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/** Test helper: each key is a file in the folder. */
public class FolderPersistLayer implements PersistLayerI {
	private final File folder;

	public FolderPersistLayer(File folder) {
		this.folder = folder;
	}

	/**
	 * Overwrites any existing file; the folder must already exist.
	 */
	public OutputStream getOutputStream(String key) throws IOException {
		return new FileOutputStream(new File(folder, key));
	}

	public InputStream getInputStream(String key) throws IOException {
		// A key with no file fails with FileNotFoundException.
		return new FileInputStream(new File(folder, key));
	}

	public Writer getWriter(String key) throws IOException {
		// Writer and reader use the platform default charset.
		return new FileWriter(new File(folder, key));
	}

	public Reader getReader(String key) throws IOException {
		return new FileReader(new File(folder, key));
	}
}
