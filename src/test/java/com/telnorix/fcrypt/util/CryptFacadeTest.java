package com.telnorix.fcrypt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.security.GeneralSecurityException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.CryptCommandTest;
import com.telnorix.util.IOHelper;

/** Every algorithm of every list, and the checks that refuse bad input. */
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
		new java.util.Random(3).nextBytes(data);
		IOHelper.save(data, plain);
	}

	File file(String name) {
		return new File(folder.getRoot(), name);
	}

	void assertSame(File expected, File actual) throws Exception {
		assertArrayEquals(IOHelper.load(new FileInputStream(expected)),
				IOHelper.load(new FileInputStream(actual)));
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
		assertFalse(out.exists());
	}

	@Test
	public void certificateEncryptionRoundTripsForEachAlgorithmAndRefusesChanges() throws Exception {
		for (int i = 0; i < CryptFacade.CRYPT_ALGORITHMS.length; i++) {
			CryptFacade.Cryption cryption = CryptFacade.HMAC_CRYPTION[i];
			File hmacEcp = file(i + ".hmac.ecp");
			assertEquals(null, cryption.hmacEncrypt(plain, hmacEcp, "carol", false, null));
			cryption.hmacDecrypt(hmacEcp, file(i + ".hmac.zip"), "carol");
			assertSame(plain, file(i + ".hmac.zip"));

			File sigEcp = file(i + ".sig.ecp");
			CryptFacade.SIG_CRYPTION[i].sigEncrypt(plain, sigEcp, "carol", "dave", false, null);
			CryptFacade.SIG_CRYPTION[i].sigDecrypt(sigEcp, file(i + ".sig.zip"), "carol");
			assertSame(plain, file(i + ".sig.zip"));

			assertRefused(cryption, true, hmacEcp, "dave");
			CryptCommandTest.changeOneByte(hmacEcp, hmacEcp.length() - 100);
			assertRefused(cryption, true, hmacEcp, "carol");
			CryptCommandTest.changeOneByte(sigEcp, sigEcp.length() - 100);
			assertRefused(cryption, false, sigEcp, "carol");
		}
	}

	@Test
	public void passphraseEncryptionRoundTripsForEachAlgorithmAndRefusesAWrongOne() throws Exception {
		for (int i = 0; i < CryptFacade.PBE_ALGORITHMS.length; i++) {
			String alg = CryptFacade.PBE_ALGORITHMS[i];
			File ecp = file(i + ".ecp");
			CryptFacade.encryptFile(plain, ecp, alg, "secret123");
			CryptFacade.decryptFile(ecp, file(i + ".zip"), alg, "secret123");
			assertSame(plain, file(i + ".zip"));
			try {
				CryptFacade.decryptFile(ecp, file(i + ".wrong.zip"), alg, "secret124");
				fail("wrong passphrase accepted for " + alg);
			} catch (GeneralSecurityException expected) {
			}
		}
	}

	@Test
	public void aFileIsDecryptedOnlyInTheModeAndAlgorithmItWasEncryptedWith() throws Exception {
		File ecp = file("aes.ecp");
		CryptFacade.HMAC_CRYPTION[0].hmacEncrypt(plain, ecp, "carol", false, null);
		try {
			CryptFacade.SIG_CRYPTION[0].sigDecrypt(ecp, file("x.zip"), "carol");
			fail();
		} catch (java.io.IOException expected) {
			assertTrue(expected.getMessage().indexOf("HMAC") != -1);
		}
		try {
			CryptFacade.decryptFile(ecp, file("y.zip"), CryptFacade.PBE_ALGORITHMS[0], "secret123");
			fail();
		} catch (java.io.IOException expected) {
		}
	}

	@Test
	public void eachDigestAndSignatureAlgorithmTellsAChangedFile() throws Exception {
		File other = file("other.zip");
		IOHelper.save("other".getBytes(), other);
		for (int i = 0; i < CryptFacade.DIGEST_ALGORITHMS.length; i++) {
			File dig = file(i + ".dig");
			CryptFacade.DIGESTERS[i].createDigest(plain, dig, true);
			assertTrue(CryptFacade.DIGESTERS[i].verifyDigest(plain, dig, true));
			assertFalse(CryptFacade.DIGESTERS[i].verifyDigest(other, dig, true));
		}
		assertEquals(32, IOHelper.loadString(file("0.dig")).length());
		for (int i = 0; i < CryptFacade.SIG_ALGORITHMS.length; i++) {
			File sig = file(i + ".sig");
			CryptFacade.createSignature(plain, sig, CryptFacade.SIG_ALGORITHMS[i], "dave");
			assertTrue(CryptFacade.verifySignature(plain, sig, null, "dave"));
			assertFalse(CryptFacade.verifySignature(other, sig, null, "dave"));
			assertFalse(CryptFacade.verifySignature(plain, sig, null, "carol"));
		}
	}

	@Test
	public void aSelfDecryptingJarNamesTheCommandThatOpensIt() throws Exception {
		File jar = file("files.jar");
		String command = CryptFacade.HMAC_CRYPTION[1].hmacEncrypt(plain, jar, "carol", true, null);
		assertEquals("java -jar " + jar + " -f <key-store-file> -hmac -p <key-password>"
				+ " -s <store-password> -n <alias> -a Blowfish -o <out-dir>", command);
		java.util.jar.JarFile jarFile = new java.util.jar.JarFile(jar);
		assertEquals("com.telnorix.fcrypt.DecryptMain", jarFile.getManifest()
				.getMainAttributes().getValue("Main-Class"));
		assertTrue(jarFile.getEntry("plexcrypt.ecp") != null);
		assertTrue(jarFile.getEntry("com/telnorix/fcrypt/DecryptMain.class") != null);
		jarFile.close();
	}
}
