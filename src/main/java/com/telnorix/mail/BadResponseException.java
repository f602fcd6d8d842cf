/*
 * Checked I/O exception type, built with or without a detail message.
 */
package com.telnorix.mail;

import java.io.IOException;

public class BadResponseException extends IOException {
	public BadResponseException() {
		super();
	}

	public BadResponseException(String message) {
		super(message);
	}
}
