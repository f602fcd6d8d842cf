/*
 * Runs CryptCommand in separate JVMs with the in folder as working directory, on a short text
 * file, a 70000-byte random file and a nested folder. Each test does a round trip and compares
 * results byte for byte: zip then unzip, digest then verify, signature then verify with the carol
 * certificate, and encrypt then decrypt. Flipping a single byte is then expected to make each
 * check fail.
 */
package com.telnorix.fcrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.util.IOHelper;

/** CryptCommand as its users run it, in a folder of a few files. */
public class CryptCommandTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	File dir;

	@BeforeClass
	public static void createCertificate() throws Exception {
		// Runs once for the class; the certificate is generated only when the key store lacks the
		// alias, so later runs reuse it.
		createCertificate("carol");
	}

	/** A certificate with its key in the key store the command reads. */
	public static void createCertificate(String alias) throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		if (!config.hasCertificate(alias)) {
			// Self-signed with a 1024-bit key and SHA256withRSA, valid from now for 86400000 ms,
			// one day.
			config.getKeyStoreManager().generateSelfSignedCertificate(alias,
					"CN=" + alias, config.getKeyStorePassword(), 1024,
					"SHA256withRSA", new Date(),
					new Date(System.currentTimeMillis() + 86400000L));
		}
	}

	@Before
	public void makeFiles() throws Exception {
		dir = folder.newFolder("in");
		IOHelper.save("alpha".getBytes(), new File(dir, "a.txt"));
		byte[] data = new byte[70000];
		// Seed 7 gives the same bytes on every run.
		new java.util.Random(7).nextBytes(data);
		IOHelper.save(data, new File(dir, "b.bin"));
		new File(dir, "docs/sub").mkdirs();
		IOHelper.save("inner".getBytes(), new File(dir, "docs/sub/inner.txt"));
	}

	JavaProcess run(String args) throws Exception {
		// Arguments are split at single spaces, so no path passed here may contain a space.
		return JavaProcess.main(dir, CryptCommand.class.getName(), args.split(" "));
	}

	static void assertSameFile(File expected, File actual) throws Exception {
		assertArrayEquals(actual.getPath(), IOHelper.load(new FileInputStream(expected)),
				IOHelper.load(new FileInputStream(actual)));
	}

	void assertTreeCameBack(File out) throws Exception {
		assertSameFile(new File(dir, "a.txt"), new File(out, "a.txt"));
		assertSameFile(new File(dir, "b.bin"), new File(out, "b.bin"));
		assertSameFile(new File(dir, "docs/sub/inner.txt"), new File(out, "docs/sub/inner.txt"));
	}

	public static void changeOneByte(File file, long at) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(at);
		int b = raf.read();
		raf.seek(at);
		// XOR with 1 flips the lowest bit, so the byte always differs from what was there.
		raf.write(b ^ 1);
		raf.close();
	}

	@Test
	public void zipAndUnzipBringTheTreeBack() throws Exception {
		String zip = folder.getRoot() + "/files.zip";
		// Inputs are relative to dir, the child's working folder; the output path is absolute.
		assertEquals(0, run("-a zip -i a.txt,b.bin,docs -o " + zip).exitCode);
		File out = new File(folder.getRoot(), "out");
		assertEquals(0, run("-a unzip -i " + zip + " -o " + out).exitCode);
		assertTreeCameBack(out);
	}

	@Test
	public void digestMatchesUntilTheFileChanges() throws Exception {
		assertEquals(0, run("-a digest -i b.bin -o b.dig").exitCode);
		assertTrue(run("-a vdigest -i b.bin -o b.dig").output.indexOf(" matches ") != -1);
		changeOneByte(new File(dir, "b.bin"), 100);
		assertTrue(run("-a vdigest -i b.bin -o b.dig").output.indexOf("does not match") != -1);
	}

	@Test
	public void signatureMatchesUntilTheFileChanges() throws Exception {
		assertEquals(0, run("-a signature -c carol -i b.bin -o b.sig").exitCode);
		assertTrue(run("-a vsignature -c carol -i b.bin -o b.sig").output.indexOf(" matches ") != -1);
		changeOneByte(new File(dir, "b.bin"), 100);
		assertTrue(run("-a vsignature -c carol -i b.bin -o b.sig").output.indexOf("does not match") != -1);
	}

	@Test
	public void encryptAndDecryptBringTheFilesBackAndADamagedFileFails() throws Exception {
		File ecp = new File(folder.getRoot(), "files.ecp");
		assertEquals(0, run("-a encrypt -c carol -i a.txt,b.bin,docs -o " + ecp).exitCode);
		File out = new File(folder.getRoot(), "out");
		assertEquals(0, run("-a decrypt -c carol -i " + ecp + " -o " + out).exitCode);
		assertTreeCameBack(out);

		// Flips a byte halfway through the encrypted file; decrypt must then exit with 1, report a
		// MAC mismatch and create no output folder.
		changeOneByte(ecp, ecp.length() / 2);
		File out2 = new File(folder.getRoot(), "out2");
		JavaProcess damaged = run("-a decrypt -c carol -i " + ecp + " -o " + out2);
		assertEquals(1, damaged.exitCode);
		assertTrue(damaged.output.indexOf("MAC does not match") != -1);
		assertFalse(out2.exists());
	}
}
