/*
 * Drives key store operations through the ConfigManager singleton. It creates self-signed
 * certificates, then lists, exports, deletes and re-imports one, and writes a PKCS#10 request for
 * another. Both tests share the singleton's key store, so each uses its own alias.
 */
package com.telnorix.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.util.ConfigManager;

public class KeyStoreManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static void createCertificate(String alias) throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		// A 1024-bit key signed with SHA1WithRSAEncryption, valid from now for one day (86400000
		// ms).
		config.getKeyStoreManager().generateSelfSignedCertificate(alias,
				KeyStoreManager.toDN(alias, "Telnorix", "QA", "Oslo", null, "NO"),
				config.getKeyStorePassword(), 1024, "SHA1WithRSAEncryption",
				new Date(), new Date(System.currentTimeMillis() + 86400000L));
	}

	@Test
	public void aSelfSignedCertificateIsListedExportedDeletedAndImported() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		createCertificate("Alice");
		List aliases = Arrays.asList(config.getKeyStoreManager().getAliases());
		// The alias comes back lower-cased, so "Alice" is found as "alice".
		assertTrue(aliases.contains("alice"));
		// The null passed to toDN leaves that component out, giving CN, OU, O, L and C in this
		// order.
		assertEquals("CN=Alice, OU=QA, O=Telnorix, L=Oslo, C=NO", config
				.getCertificate("alice").getSubjectDN().getName());

		File exported = new File(folder.getRoot(), "alice.crt");
		config.exportCertificate("alice", exported.getPath());
		config.deleteCertificate("alice");
		assertFalse(config.hasCertificate("alice"));

		config.importCertificate(exported.getPath());
		// After the import, the certificate is found by its full subject name instead of the old
		// alias.
		assertTrue(config.hasCertificate("CN=Alice, OU=QA, O=Telnorix, L=Oslo, C=NO"));
		// A fresh KeyStoreManager on the file under user.home shows the import was saved, as a
		// certificate entry under the lower-cased subject name.
		KeyStoreManager reopened = new KeyStoreManager(new File(System
				.getProperty("user.home"), ".plexobjects/" + config.getKeyStoreName()),
				config.getKeyStorePassword());
		assertTrue(reopened.getKeyStore().isCertificateEntry(
				"cn=alice, ou=qa, o=telnorix, l=oslo, c=no"));
	}

	@Test
	public void generateCsrWritesASignedPkcs10Request() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		createCertificate("Bob");
		File csrFile = new File(folder.getRoot(), "bob.csr");
		config.generateCsr("bob", csrFile.getPath(), null);
		PEMParser parser = new PEMParser(new FileReader(csrFile));
		PKCS10CertificationRequest csr = (PKCS10CertificationRequest) parser.readObject();
		parser.close();
		// X500Principals built from the encoded bytes compare the names as encoded rather than by
		// their string form.
		assertEquals(config.getCertificate("bob").getSubjectX500Principal(),
				new X500Principal(csr.getSubject().getEncoded()));
		// The request verifies with the certificate's public key, so it was signed with the
		// matching private key.
		assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder()
				.build(config.getCertificate("bob").getPublicKey())));
	}
}
