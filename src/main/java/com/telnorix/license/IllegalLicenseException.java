package com.telnorix.license;

/**
 * A licence that does not verify.
 */
public class IllegalLicenseException extends RuntimeException {
	/**
	 * Unchecked, so it passes through constructors without throws clauses.
	 */
	public IllegalLicenseException(String message) {
		super(message);
	}
}
