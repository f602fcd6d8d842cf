/*
 * Packs a folder's files into an encrypted jar by running DecryptMain in a child JVM, then runs
 * that jar with java -jar and checks exit codes, messages and the files it restores. Before each
 * test, makeFiles builds a fresh input folder holding a.txt and docs/inner.txt. The two
 * certificates are created once for the whole class, before any test runs. encrypt runs in the
 * input folder with the test classpath, so names such as a.txt resolve there. runJar starts from
 * an empty folder and passes no classpath, so only what is inside the jar is available to it.
 */
package com.telnorix.fcrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.util.IOHelper;

/** Self-decrypting jars, made by DecryptMain -encrypt and run with java -jar. */
public class DecryptMainTest {
	/**
	 * The rule gives each test a new root folder, so the fixed names "in" and "out" never meet
	 * files left by an earlier test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * This is the input folder set by makeFiles, and it is the working directory of every encrypt
	 * run.
	 */
	File dir;

	@BeforeClass
	public static void createCertificate() throws Exception {
		// The first alias is the key that encrypts in the certificate test, and the second is the
		// key that must fail to decrypt.
		CryptCommandTest.createCertificate("carol");
		CryptCommandTest.createCertificate("dave");
	}

	@Before
	public void makeFiles() throws Exception {
		dir = folder.newFolder("in");
		IOHelper.save("alpha".getBytes(), new File(dir, "a.txt"));
		new File(dir, "docs").mkdir();
		IOHelper.save("inner".getBytes(), new File(dir, "docs/inner.txt"));
	}

	JavaProcess encrypt(String args) throws Exception {
		// Arguments are split on single spaces, so no argument, including any temporary path, may
		// contain a space.
		return JavaProcess.main(dir, DecryptMain.class.getName(), args.split(" "));
	}

	/** Runs the jar in a folder of its own, with nothing but the JDK. */
	JavaProcess runJar(File jar, String args) throws Exception {
		// A fresh empty working folder ensures no file beside the jar can be picked up by name.
		File empty = folder.newFolder();
		return new JavaProcess(empty, ("-jar " + jar + " " + args).split(" "));
	}

	/**
	 * The nested file's check shows that the folder structure came back as well as the top-level
	 * file.
	 */
	void assertFilesCameBack(File out) throws Exception {
		assertEquals("alpha", IOHelper.loadString(new File(out, "a.txt")));
		assertEquals("inner", IOHelper.loadString(new File(out, "docs/inner.txt")));
	}

	@Test
	public void aPassphraseJarGivesTheFilesBackOnlyForItsPassphrase() throws Exception {
		File jar = new File(folder.getRoot(), "files.jar");
		assertEquals(0, encrypt("-encrypt -p secret123 -a PBEWithMD5AndDES -o " + jar
				+ " a.txt docs").exitCode);
		File out = new File(folder.getRoot(), "out");
		// The algorithm is given in lower case here and in mixed case at encryption, so decryption
		// is expected to accept the name whatever its case.
		assertEquals(0, runJar(jar, "-p secret123 -a pbewithmd5anddes -o " + out).exitCode);
		assertFilesCameBack(out);

		// Each failing run writes to its own output folder (out2, out3), so files from the
		// successful run cannot affect it.
		JavaProcess wrong = runJar(jar, "-p secret124 -a PBEWithMD5AndDES -o " + out + "2");
		assertEquals(1, wrong.exitCode);
		assertTrue(wrong.output.indexOf("Wrong passphrase") != -1);
		// Leaving out -a makes the jar answer with exit code 2 and print text beginning with
		// Usage, instead of trying to decrypt.
		JavaProcess missing = runJar(jar, "-p secret123 -o " + out + "3");
		assertEquals(2, missing.exitCode);
		assertTrue(missing.output.startsWith("Usage"));
	}

	@Test
	public void aSwitchGivenLastIsRead() throws Exception {
		File jar = new File(folder.getRoot(), "files.jar");
		// Here -encrypt comes after the file names and is still recognised, because the jar is
		// written.
		assertEquals(0, encrypt("-p secret123 -a PBEWithMD5AndDES -o " + jar
				+ " a.txt -encrypt").exitCode);
		assertTrue(jar.isFile());
	}

	@Test
	public void aCertificateJarGivesTheFilesBackOnlyForItsKey() throws Exception {
		// The key store lives under user.home; JavaProcess passes the same user.home to each
		// child, so encrypt, runJar and this test all use one store.
		String keyStore = new File(System.getProperty("user.home"), ".plexobjects/"
				+ ConfigManager.getInstance().getKeyStoreName()).getPath();
		File jar = new File(folder.getRoot(), "files.jar");
		JavaProcess made = encrypt("-encrypt -f " + keyStore + " -sig -p plexcrypt -s plexcrypt"
				+ " -n carol -a aes -o " + jar + " a.txt docs");
		assertEquals(0, made.exitCode);
		// On success the encrypt run prints only the jar's path; trim removes the line end.
		assertEquals(jar.getPath(), made.output.trim());
		File out = new File(folder.getRoot(), "out");
		assertEquals(0, runJar(jar, "-f " + keyStore + " -sig -p plexcrypt -s plexcrypt -n carol -a AES -o "
				+ out).exitCode);
		assertFilesCameBack(out);

		// Same store and passwords but the second alias: its key cannot open a jar made for the
		// first, so the exit code is 1.
		JavaProcess wrongKey = runJar(jar, "-f " + keyStore + " -sig -p plexcrypt -s plexcrypt -n dave -a AES -o "
				+ out + "2");
		assertEquals(1, wrongKey.exitCode);
	}
}
