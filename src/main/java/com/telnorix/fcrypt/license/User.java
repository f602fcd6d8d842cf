/*
 * Read-only view of the registered user's details. Each value is read on demand from the
 * Properties object the class was built with, which LicenseManager loads and updates, so changes
 * there show here at once.
 */
package com.telnorix.fcrypt.license;

import java.util.Properties;

/**
 * The registered user, as the licence properties hold it.
 */
public class User {
	private Properties properties;

	User(Properties properties) {
		this.properties = properties;
	}

	private String get(String key) {
		// A missing key yields an empty string, never null, so an unregistered user has every
		// field empty.
		return properties.getProperty(key, "");
	}

	public String getName() {
		return get("name");
	}

	public String getEmail() {
		return get("email");
	}

	public String getCompany() {
		return get("company");
	}

	public String getStreetAddress() {
		return get("street");
	}

	public String getDayPhone() {
		return get("phone");
	}

	public String getCity() {
		return get("city");
	}

	public String getState() {
		return get("state");
	}

	public String getZipcode() {
		return get("zip");
	}

	public String getCountry() {
		return get("country");
	}

	public String getUrl() {
		return get("url");
	}

	public String getHost() {
		return get("host");
	}
}
