/*
 * Passes reads through from the wrapped stream and feeds each byte actually returned into the Mac,
 * so the Mac covers exactly what the caller consumed.
 */
package com.telnorix.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Mac;

public class MacInputStream extends FilterInputStream {
	private Mac mac = null;

	public MacInputStream(InputStream in, Mac mac) {
		super(in);
		this.mac = mac;
	}

	public int read() throws IOException {
		int ch = in.read();

		// End of stream (-1) adds nothing to the Mac.
		if (ch > -1) {
			mac.update((byte) ch);
		}

		return ch;
	}

	public int read(byte[] b) throws IOException {
		int bytes = in.read(b);

		if (bytes > -1) {
			mac.update(b, 0, bytes);
		}

		return bytes;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int bytes = in.read(b, off, len);

		if (bytes > -1) {
			// Only the count really read is fed, starting at off, not the requested len.
			mac.update(b, off, bytes);
		}

		return bytes;
	}

}
