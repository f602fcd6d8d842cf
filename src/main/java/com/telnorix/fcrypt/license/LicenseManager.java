package com.telnorix.fcrypt.license;

import com.telnorix.fcrypt.ApplicationI;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.license.LicenseKey;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;

/**
 * Keeps the user's registration and licence key (the PersistLayerI key
 * plexcrypt.license) and checks the key when the program starts: with no key
 * stored, PlexCrypt runs as a demo. Keys are verified against the vendor's
 * public key; only the vendor, who holds the private key, can issue them.
 */
public class LicenseManager {
	/**
	 * The name under which ConfigManager keeps the licence properties.
	 */
	private static final String LICENSE = "plexcrypt.license";
	/**
	 * Base64 of an X.509 encoded RSA public key, as getVendorKey decodes it.
	 */
	private static final String VENDOR_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDY1GcyGWljvilFgEbWOOPgs83rM2Io3cI7jLLC6+B2oGVdjYUH246ZQWetLRkmCsWOryBIeaAcym3qfoEwMkmW6jlL8Du05OxfAkJ9T6Krz0zmIfe2VyzXfnFnqrqPPvQ4tlFjKJJMSwk8Nt1zlKlqnYgA0+tChCJ/KBblMYqcDwIDAQAB";

	private static LicenseManager instance;

	/**
	 * The licence manager; the first call checks the stored licence and
	 * throws IllegalLicenseException or LicenseExpireException for one that
	 * does not verify.
	 */
	public static synchronized LicenseManager getInstance() {
		// Synchronized, so one instance is built; when the constructor throws, instance stays null
		// and the next call checks again.
		if (instance == null) {
			instance = new LicenseManager();
		}
		return instance;
	}

	/** True while no licence is registered. */
	public static boolean isDemoLicense() {
		// Calls getInstance, so it can throw the same licence exceptions.
		return getInstance().isDemo();
	}

	/** True when the program runs under Web Start. */
	public static boolean isJnlpEnabled() {
		return System.getProperty("javawebstart.version") != null;
	}

	private Properties properties = new Properties();
	/**
	 * User shares this Properties object, so values stored by update show through getUser at once.
	 */
	private User user = new User(properties);
	private LicenseKey license;

	private LicenseManager() {
		try {
			// FileNotFoundException means nothing was registered and the demo runs; any other
			// IOException stops with IllegalStateException.
			InputStream in = ConfigManager.getInstance().getInputStream(LICENSE);
			properties.load(in);
			in.close();
		} catch (FileNotFoundException ex) {
			// never registered
		} catch (IOException ex) {
			throw new IllegalStateException("Cannot read the licence: " + ex);
		}
		String key = properties.getProperty("licenseKey", "");
		// No key stored: a LicenseKey with blank fields stands for the demo.
		if (key.length() == 0) {
			license = new LicenseKey(this, getProduct(), "", "", "", "", "",
					"", "", "", "", "", "");
		} else {
			license = new LicenseKey(this, key);
		}
		// Listeners learn at start whether the copy is licensed and whether it is a business
		// licence.
		fireLicenseEvent();
	}

	private void fireLicenseEvent() {
		DispatcherSupport.getInstance().fireLicenseEvent(!isDemo(),
				license.isBusiness());
	}

	private boolean isDemo() {
		return license.getLicenseKey().length() == 0;
	}

	public String getProduct() {
		return ApplicationI.APP_NAME;
	}

	/** The vendor's RSA public key, which licence keys are verified with. */
	public PublicKey getVendorKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.getDecoder().decode(VENDOR_KEY)));
	}

	public User getUser() {
		return user;
	}

	public LicenseKey getLicense() {
		return license;
	}

	public Properties getProperties() {
		return properties;
	}

	public String getLicenseInfo() {
		if (isDemo()) {
			return "Unregistered demo version; buy a licence at "
					+ ApplicationI.BUY_URL;
		}
		return user.getName() + ", " + user.getCompany() + ", "
				+ user.getEmail() + ": " + (license.isBusiness() ? "business" : "standard")
				+ " licence until " + new Date(license.getExpires());
	}

	/** Licence keys are issued by the vendor: this copy cannot make them. */
	public String export(String org, String name, String email, String host,
			long expires, int type) throws Exception {
		throw new UnsupportedOperationException("Licence keys are issued by "
				+ ApplicationI.APP_VENDOR + " (" + ApplicationI.APP_EMAIL
				+ "); this copy of " + getProduct() + " cannot make them.");
	}

	/**
	 * Registers the key and the user's data. A key that does not verify is
	 * refused: nothing is stored and the error event tells why.
	 */
	public synchronized void update(String regKey, String org, String name,
			String email, String url, String phone, String street, String city,
			String state, String zip, String country, String host) {
		LicenseKey key;
		try {
			// A key that does not verify throws here, before any property is changed.
			key = new LicenseKey(this, regKey);
		} catch (RuntimeException ex) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Registration refused: " + ex.getMessage(), ex);
			return;
		}
		// Name and value pairs; a null value is stored as "" because Properties rejects null.
		String[] values = { "licenseKey", key.getLicenseKey(), "company", org,
				"name", name, "email", email, "url", url, "phone", phone,
				"street", street, "city", city, "state", state, "zip", zip,
				"country", country, "host", host };
		for (int i = 0; i < values.length; i += 2) {
			properties.setProperty(values[i], values[i + 1] == null ? ""
					: values[i + 1]);
		}
		// When storing fails the error is reported, but the key still takes effect for this run.
		try {
			OutputStream out = ConfigManager.getInstance().getOutputStream(LICENSE);
			properties.store(out, "PlexCrypt licence");
			out.close();
		} catch (IOException ex) {
			DispatcherSupport.getInstance().fireErrorEvent(
					"Cannot store the licence", ex);
		}
		license = key;
		fireLicenseEvent();
	}
}
