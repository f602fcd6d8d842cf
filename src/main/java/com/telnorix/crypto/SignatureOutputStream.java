/*
 * Each write passes the bytes to the Signature first and then to the wrapped stream, so a failed
 * update stops those bytes from being written at all.
 */
package com.telnorix.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Signature;
import java.security.SignatureException;

public class SignatureOutputStream extends FilterOutputStream {
	private Signature sig = null;

	public SignatureOutputStream(OutputStream out, Signature sig) {
		super(out);
		this.sig = sig;
	}

	public void write(int ch) throws IOException {
		try {
			sig.update((byte) ch);
		} catch (SignatureException e) {
			throw new IOException(e.getMessage());
		}

		out.write(ch);
	}

	public void write(byte[] b) throws IOException {
		try {
			// The Signature must be initialised before the first write, or update throws and the
			// write is reported as an IOException.
			sig.update(b);
		} catch (SignatureException e) {
			throw new IOException(e.getMessage());
		}
		// Calling out directly keeps the bytes from going through write(b, off, len) and reaching
		// the Signature twice.
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		try {
			sig.update(b, off, len);
		} catch (SignatureException e) {
			throw new IOException(e.getMessage());
		}
		out.write(b, off, len);
	}

}
