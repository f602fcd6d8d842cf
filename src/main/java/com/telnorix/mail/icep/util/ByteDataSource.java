/*
 * Wraps a caller-given byte array and content type as an activation DataSource, so in-memory bytes
 * can back a DataHandler; every getInputStream call reads the same stored array.
 */
package com.telnorix.mail.icep.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * DataSource to allow simple byte array mapping to a javax.activation.DataSource
 * 
 */
public class ByteDataSource implements DataSource {
	private byte[] value;
	private String contentType;

	public ByteDataSource(byte[] value, String contentType) {
		this.value = value;
		this.contentType = contentType;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public InputStream getInputStream() {
		// Each call returns a new stream positioned at the first byte, so the content can be read
		// repeatedly.
		return new ByteArrayInputStream(this.value);
	}

	@Override
	public String getName() {
		// No toString override exists here, so the name is Object's default class-and-hash string.
		return toString();
	}

	@Override
	public OutputStream getOutputStream() {
		return null;
	}
}
