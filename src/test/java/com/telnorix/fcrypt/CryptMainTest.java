/*
 * Checks that CryptMain.restart starts the launcher jar of the folder the program was loaded from,
 * even when that folder's name has a space. The test writes StartPlexcrypt.jar, holding Launcher,
 * into "my app" and runs main in a separate JVM. It then waits for the marker file that Launcher
 * writes in its working folder.
 */
package com.telnorix.fcrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.util.IOHelper;

public class CryptMainTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The launcher that restart runs: it marks the folder it runs in. */
	public static class Launcher {
		public static void main(String[] args) throws Exception {
			new FileOutputStream("restarted").close();
		}
	}

	/** Restarts as if the program had been loaded from the folder args[0]. */
	public static void main(String[] args) throws Exception {
		// With a null parent loader, Launcher cannot come from the class path, so the class is
		// defined by the jar in args[0].
		CryptMain.applicationModelClass = new URLClassLoader(new URL[] { new File(args[0],
				"StartPlexcrypt.jar").toURI().toURL() }, null).loadClass(Launcher.class.getName());
		try {
			CryptMain.restart();
			// Exit code 0 tells the test that restart returned normally; a failure prints its
			// stack trace to the output and exits with 1.
			System.exit(0);
		} catch (Exception ex) { // the window keeps this JVM alive
			ex.printStackTrace(System.out);
			System.exit(1);
		}
	}

	@Test
	public void restartRunsTheLauncherOfAFolderWithASpace() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File app = folder.newFolder("my app");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Launcher.class.getName());
		String launcher = Launcher.class.getName().replace('.', '/') + ".class";
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(app,
				"StartPlexcrypt.jar")), manifest);
		jar.putNextEntry(new ZipEntry(launcher));
		jar.write(IOHelper.load(getClass().getResourceAsStream("/" + launcher)));
		jar.close();
		JavaProcess run = JavaProcess.main(folder.newFolder("home"), CryptMainTest.class.getName(),
				new String[] { app.getPath() });
		assertEquals(run.output, 0, run.exitCode);
		// Waits up to 100 times at 100 ms, about 10 seconds, for the started launcher, which runs
		// apart from the child JVM, to write its marker.
		for (int i = 0; i < 100 && !new File(app, "restarted").exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(new File(app, "restarted").exists());
	}
}
