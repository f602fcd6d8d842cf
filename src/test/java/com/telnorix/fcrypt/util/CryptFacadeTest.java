/*
 * Checks that CryptFacade refuses to decrypt when the certificate, the signed data, the signer or
 * the mode doesn't match, and that it writes no output then. Two certificates are created once for
 * the class. Each test gets plain.zip holding 20000 seeded random bytes. assertRefused runs HMAC
 * or signature decryption, expects GeneralSecurityException, and then checks that the output file
 * was never created.
 */
package com.telnorix.fcrypt.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.GeneralSecurityException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.CryptCommandTest;
import com.telnorix.util.IOHelper;

/** The checks that refuse bad input. */
public class CryptFacadeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File plain;

	@BeforeClass
	public static void createCertificates() throws Exception {
		CryptCommandTest.createCertificate("carol");
		CryptCommandTest.createCertificate("dave");
	}

	@Before
	public void makeFile() throws Exception {
		plain = folder.newFile("plain.zip");
		byte[] data = new byte[20000];
		// A fixed seed of 3 gives the same bytes on every run.
		new java.util.Random(3).nextBytes(data);
		IOHelper.save(data, plain);
	}

	File file(String name) {
		return new File(folder.getRoot(), name);
	}

	void assertRefused(CryptFacade.Cryption cryption, boolean hmac, File in, String alias)
			throws Exception {
		File out = file("refused.zip");
		try {
			if (hmac) {
				cryption.hmacDecrypt(in, out, alias);
			} else {
				cryption.sigDecrypt(in, out, alias);
			}
			fail("decrypted " + in);
		} catch (GeneralSecurityException expected) {
		}
		// A refused decryption must leave no partial output file.
		assertFalse(out.exists());
	}

	@Test
	public void anotherKeyOrAChangedSignedFileIsRefused() throws Exception {
		File hmacEcp = file("hmac.ecp");
		// Encrypted for the first alias, then decrypted below with the second, which must be
		// refused.
		CryptFacade.HMAC_CRYPTION[0].hmacEncrypt(plain, hmacEcp, "carol", false, null);
		assertRefused(CryptFacade.HMAC_CRYPTION[0], true, hmacEcp, "dave");
		File sigEcp = file("sig.ecp");
		CryptFacade.SIG_CRYPTION[0].sigEncrypt(plain, sigEcp, "carol", "dave", false, null);
		// Changes one byte 100 bytes before the end of the signed file; the changed file must fail
		// to decrypt.
		CryptCommandTest.changeOneByte(sigEcp, sigEcp.length() - 100);
		assertRefused(CryptFacade.SIG_CRYPTION[0], false, sigEcp, "carol");
	}

	@Test
	public void aFileSignedByACertificateNotInTheKeyStoreIsRefused() throws Exception {
		CryptCommandTest.createCertificate("mallory");
		File sigEcp = file("sig.ecp");
		CryptFacade.SIG_CRYPTION[0].sigEncrypt(plain, sigEcp, "carol", "mallory", false, null);
		// The signer's certificate is deleted only after encrypting, so the signer is unknown at
		// decryption time.
		ConfigManager.getInstance().deleteCertificate("mallory");
		assertRefused(CryptFacade.SIG_CRYPTION[0], false, sigEcp, "carol");
	}

	@Test
	public void aFileIsDecryptedOnlyInTheModeAndAlgorithmItWasEncryptedWith() throws Exception {
		File ecp = file("aes.ecp");
		CryptFacade.HMAC_CRYPTION[0].hmacEncrypt(plain, ecp, "carol", false, null);
		try {
			// An HMAC file opened in signature mode fails with an IOException whose message names
			// HMAC.
			CryptFacade.SIG_CRYPTION[0].sigDecrypt(ecp, file("x.zip"), "carol");
			fail();
		} catch (java.io.IOException expected) {
			assertTrue(expected.getMessage().indexOf("HMAC") != -1);
		}
		try {
			// Password-based decryption of the same HMAC file must fail too.
			CryptFacade.decryptFile(ecp, file("y.zip"), CryptFacade.PBE_ALGORITHMS[0], "secret123");
			fail();
		} catch (java.io.IOException expected) {
		}
	}
}
