package com.telnorix.license;

import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.xml.XmlMetaData;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.security.Signature;
import java.util.Base64;
import java.util.Date;

/**
 * A licence: who it is for, and the key that the vendor signed. A key is
 * "fields.signature", both Base64; the fields are the product, organization,
 * name, email, host, expiry (milliseconds) and type, one a line, and the
 * signature is the vendor's SHA1withRSA signature of them.
 */
public class LicenseKey {
	public static final int TYPE_BUSINESS = 101;

	/**
	 * Same order as setFields and save; the key stays last.
	 */
	private static final String[] TAGS = { "product", "organization", "name",
			"email", "street", "phone", "state", "zip", "city", "country",
			"host", "key" };

	private LicenseManager manager;
	private String product, organization, name, email, street, phone, state,
			zip, city, country, host, licKey;
	private long expires;
	private int type;

	/** Reads a licence file and verifies its key. */
	public LicenseKey(LicenseManager manager, File xmlFile) throws Exception {
		this(manager, new FileReader(xmlFile));
	}

	/** Reads a licence file from the url and verifies its key. */
	public LicenseKey(LicenseManager manager, URL url) throws Exception {
		this(manager, new InputStreamReader(url.openStream(), "UTF-8"));
	}

	private LicenseKey(LicenseManager manager, Reader reader) throws Exception {
		this.manager = manager;
		XmlMetaData xml;
		try {
			xml = new XmlMetaData(reader);
		} finally {
			reader.close();
		}
		String[] values = new String[TAGS.length];
		for (int i = 0; i < TAGS.length; i++) {
			values[i] = xml.getString(TAGS[i], null);
		}
		setFields(values);
		// The key is verified for expiry and type, but the fields read from the file are the ones
		// kept.
		verify(licKey);
	}

	/** Parses the key and verifies it; it throws if the key is not valid. */
	public LicenseKey(LicenseManager manager, String keyData) {
		this.manager = manager;
		// Only five fields come from the key; the address fields stay null.
		String[] fields = verify(keyData);
		product = fields[0];
		organization = fields[1];
		name = fields[2];
		email = fields[3];
		host = fields[4];
		// Kept trimmed, as it was verified.
		licKey = keyData.trim();
	}

	/** A licence of the given fields, as the vendor saves it in a file. */
	public LicenseKey(LicenseManager manager, String product, String org,
			String name, String email, String street, String phone,
			String state, String zip, String city, String country,
			String host, String licKey) {
		this.manager = manager;
		// Not verified here: expires and type stay 0, so isBusiness is false.
		setFields(new String[] { product, org, name, email, street, phone,
				state, zip, city, country, host, licKey });
	}

	private void setFields(String[] values) {
		product = values[0];
		organization = values[1];
		name = values[2];
		email = values[3];
		street = values[4];
		phone = values[5];
		state = values[6];
		zip = values[7];
		city = values[8];
		country = values[9];
		host = values[10];
		licKey = values[11];
	}

	/**
	 * Checks the vendor's signature, the product and the expiry of the key,
	 * and returns its fields.
	 */
	private String[] verify(String keyData) {
		if (keyData == null) {
			throw new IllegalLicenseException("No licence key");
		}
		int dot = keyData.trim().indexOf('.');
		String[] fields;
		try {
			// A key without a dot fails here and is reported as malformed.
			byte[] data = Base64.getDecoder().decode(keyData.trim().substring(0, dot));
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initVerify(manager.getVendorKey());
			signature.update(data);
			if (!signature.verify(Base64.getDecoder().decode(keyData.trim()
					.substring(dot + 1)))) {
				throw new IllegalLicenseException(
						"The licence key was not issued by the vendor");
			}
			// Limit -1 keeps trailing empty fields so indexes stay fixed; fewer than seven fields
			// makes the key malformed.
			fields = new String(data, "UTF-8").split("\n", -1);
			// Index 5 is the expiry in milliseconds since the epoch, index 6 the type.
			expires = Long.parseLong(fields[5]);
			type = Integer.parseInt(fields[6]);
		} catch (IllegalLicenseException ex) {
			// Passed on unchanged so the signature message is not replaced by "Malformed".
			throw ex;
		} catch (Exception ex) {
			throw new IllegalLicenseException("Malformed licence key");
		}
		if (!fields[0].equals(manager.getProduct())) {
			throw new IllegalLicenseException("The licence key is for "
					+ fields[0] + ", not for " + manager.getProduct());
		}
		// Checked after signature and product, so an expired key for another product reports the
		// product.
		if (expires < System.currentTimeMillis()) {
			throw new LicenseExpireException("The licence expired on "
					+ new Date(expires));
		}
		return fields;
	}

	/** Writes the licence as an XML file. */
	public void save(File file) throws Exception {
		String[] values = { product, organization, name, email, street, phone,
				state, zip, city, country, host, licKey };
		XmlMetaData.Attribute license = new XmlMetaData.Attribute("license", "");
		for (int i = 0; i < TAGS.length; i++) {
			license.addAttribute(new XmlMetaData.Attribute(TAGS[i],
					values[i] == null ? "" : values[i]));
		}
		new XmlMetaData(license, file.getPath(), null).save();
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getOrganization() {
		return organization;
	}

	public String getStreet() {
		return street;
	}

	public String getPhone() {
		return phone;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getCountry() {
		return country;
	}

	public String getHost() {
		return host;
	}

	/** The key text; getLicKey and getLicenseKey are the same value. */
	public String getLicKey() {
		return licKey;
	}

	public String getLicenseKey() {
		return licKey;
	}

	public long getExpires() {
		return expires;
	}

	public boolean isBusiness() {
		return type == TYPE_BUSINESS;
	}
}
