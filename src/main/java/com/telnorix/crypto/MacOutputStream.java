/*
 * Feeds each byte written into the Mac before handing it to the wrapped stream, so the Mac already
 * includes bytes whose write then fails.
 */
package com.telnorix.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Mac;

public class MacOutputStream extends FilterOutputStream {
	private Mac mac = null;

	public MacOutputStream(OutputStream out, Mac mac) {
		super(out);
		this.mac = mac;
	}

	public void write(int ch) throws IOException {
		mac.update((byte) ch);
		out.write(ch);
	}

	public void write(byte[] b) throws IOException {
		mac.update(b);
		// Writing to out directly keeps the bytes from passing through write(b, off, len) and
		// reaching the Mac twice.
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		mac.update(b, off, len);
		out.write(b, off, len);
	}

}
