/*
 * Keeps a JKS key store that is loaded from its file if the file exists and otherwise starts
 * empty, and writes it back to the same file with the store password given to the constructor.
 * generateSelfSignedCertificate makes an RSA key pair and a Bouncy Castle signed certificate,
 * stores them as a key entry and saves at once. generateCsr then reads such an entry back, with
 * its own entry password, to write a PKCS#10 request. toDN builds the subject names these methods
 * take.
 */
package com.telnorix.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Opens, or creates, a JKS key store file and keeps the certificates and keys
 * in it.
 */
public class KeyStoreManager {
	protected File file;
	protected char[] password;
	protected KeyStore keyStore;

	public KeyStoreManager(File file, String password) throws Exception {
		this.file = file;
		// The store password is kept as chars; it both opens the file here and protects it in
		// save.
		this.password = password.toCharArray();
		keyStore = KeyStore.getInstance("JKS");
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				keyStore.load(in, this.password);
			} finally {
				in.close();
			}
		} else {
			// A null stream gives an empty store in memory; no file is created until save is
			// called.
			keyStore.load(null, this.password);
		}
	}

	/** Returns a distinguished name of the parts that are given. */
	public static String toDN(String name, String org, String dept,
			String city, String state, String country) {
		// The two arrays are parallel, so dept goes to OU before org goes to O even though the
		// parameters list org first.
		String[] keys = { "CN", "OU", "O", "L", "ST", "C" };
		String[] values = { name, dept, org, city, state, country };
		StringBuffer dn = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			// Null or blank parts are dropped; e.g. ("Build Server", "Example Org", null, "",
			// null, "DE") gives "CN=Build Server, O=Example Org, C=DE".
			if (values[i] != null && values[i].trim().length() > 0) {
				if (dn.length() > 0) {
					dn.append(", ");
				}
				// Values are trimmed and escaped, so a comma or equals sign in a value does not
				// split the name.
				dn.append(keys[i]).append('=').append(Rdn.escapeValue(values[i].trim()));
			}
		}
		return dn.toString();
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public String[] getAliases() throws Exception {
		return Collections.list(keyStore.aliases()).toArray(new String[0]);
	}

	/** Returns the certificate stored under the alias, or null. */
	public X509Certificate getCertificate(String alias) throws Exception {
		return (X509Certificate) keyStore.getCertificate(alias);
	}

	/**
	 * Makes an RSA key pair and a self-signed certificate for it, and keeps
	 * both under the alias, protected by the password.
	 */
	public void generateSelfSignedCertificate(String alias, String dn,
			String password, int keyLength, String sigAlg, Date notBefore,
			Date notAfter) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(keyLength);
		KeyPair pair = generator.generateKeyPair();
		// The same principal is used as issuer and subject, and the new private key signs the
		// certificate, which makes it self-signed.
		X500Principal subject = new X500Principal(dn);
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				subject, BigInteger.valueOf(System.currentTimeMillis()),
				notBefore, notAfter, subject, pair.getPublic());
		X509Certificate certificate = new JcaX509CertificateConverter()
				.getCertificate(builder.build(new JcaContentSignerBuilder(
						sigAlg).build(pair.getPrivate())));
		// The entry has its own password, apart from the store password used by save.
		keyStore.setKeyEntry(alias, pair.getPrivate(), password.toCharArray(),
				new Certificate[] { certificate });
		// Saves at once, so the new entry is on disk when the method returns.
		save();
	}

	/** Writes a PEM PKCS#10 request for the alias's key and certificate. */
	public void generateCsr(String alias, String password, String path,
			String sigAlg) throws Exception {
		X509Certificate certificate = getCertificate(alias);
		// The key must be read with the entry password that was given when the entry was stored.
		PrivateKey key = (PrivateKey) keyStore.getKey(alias, password
				.toCharArray());
		// The request reuses the stored certificate's subject and public key, and it is signed
		// with the matching private key.
		PKCS10CertificationRequest request = new JcaPKCS10CertificationRequestBuilder(
				certificate.getSubjectX500Principal(), certificate
						.getPublicKey()).build(new JcaContentSignerBuilder(
				sigAlg).build(key));
		JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(path));
		try {
			writer.writeObject(request);
		} finally {
			writer.close();
		}
	}

	/** Writes the key store to its file. */
	public void save() throws Exception {
		// Creates any missing parent folders first, so the first save of a new store can create
		// its file.
		file.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			keyStore.store(out, password);
		} finally {
			out.close();
		}
	}
}
