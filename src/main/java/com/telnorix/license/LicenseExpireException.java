package com.telnorix.license;

/**
 * A licence whose time is over.
 */
public class LicenseExpireException extends IllegalLicenseException {
	/**
	 * A subclass, so handlers of illegal licences also catch expired ones.
	 */
	public LicenseExpireException(String message) {
		super(message);
	}
}
