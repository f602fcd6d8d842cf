/*
 * Passes reads through from the wrapped stream and hands every byte actually returned to the
 * Signature, so the Signature has seen exactly the bytes the caller received.
 */
package com.telnorix.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Signature;
import java.security.SignatureException;

public class SignatureInputStream extends FilterInputStream {
	/**
	 * The Signature must already be initialised for signing or verifying; otherwise update throws
	 * SignatureException, which each read turns into an IOException.
	 */
	private Signature sig = null;

	public SignatureInputStream(InputStream in, Signature sig) {
		super(in);
		this.sig = sig;
	}

	public int read() throws IOException {
		int ch = in.read();

		if (ch > -1) {
			try {
				sig.update((byte) ch);
			} catch (SignatureException e) {
				// Only the message is carried over; the SignatureException is not attached as the
				// cause.
				throw new IOException(e.getMessage());
			}
		}

		return ch;
	}

	public int read(byte[] b) throws IOException {
		int bytes = in.read(b);

		if (bytes > -1) {
			try {
				sig.update(b, 0, bytes);
			} catch (SignatureException e) {
				throw new IOException(e.getMessage());
			}
		}

		return bytes;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		int bytes = in.read(b, off, len);

		if (bytes > -1) {
			try {
				sig.update(b, off, bytes);
			} catch (SignatureException e) {
				throw new IOException(e.getMessage());
			}
		}

		return bytes;
	}

}
