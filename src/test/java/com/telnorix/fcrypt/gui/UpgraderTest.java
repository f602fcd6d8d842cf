/*
 * Runs an upgrade in a JVM of its own, then checks what that JVM printed and that the jar in a
 * scratch app folder now equals the jar the server hands out. The test builds that app folder with
 * a jar that holds only the Marker class. The child's main loads Marker from that jar into
 * Upgrader.upgraderClass, then upgrades twice. During the first upgrade a second thread waits for
 * the download dialog and clicks Cancel. The second upgrade runs to the end.
 */
package com.telnorix.fcrypt.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.JavaProcess;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.util.IOHelper;

/** Upgrade against the update stand-in (stubs/web.py, started by stubs/start). */
public class UpgraderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Upgrader's folder is that of this class, loaded from "my app/plexcrypt.jar". */
	public static class Marker {
	}

	@Test
	public void theNewestJarReplacesTheOldOneAndCancelLeavesIt() throws Exception {
		// The child shows the download dialog, and the run clicks its Cancel button, so a display
		// is needed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		File hosts = new File("stubs/run/hosts");
		// The child JVM resolves host names through this file via jdk.net.hosts.file.
		Assume.assumeTrue("stubs/start not run", hosts.exists());
		byte[] served;
		try {
			// These bytes are what the app's jar must equal once the second upgrade is done; if
			// they can't be fetched, the test is skipped, not failed.
			served = IOHelper.load(new URL("http://127.0.0.1/software/plexcrypt/dist/V4/"
					+ Upgrader.JARNAME).openStream());
		} catch (IOException ex) {
			Assume.assumeNoException("no update stand-in with a jar on port 80", ex);
			// assumeNoException always throws; the return only lets the compiler see served as
			// assigned.
			return;
		}
		File app = folder.newFolder("my app");
		// The resource path of Marker, such as com/telnorix/fcrypt/gui/UpgraderTest$Marker.class.
		String marker = Marker.class.getName().replace('.', '/') + ".class";
		ZipOutputStream jar = new ZipOutputStream(new FileOutputStream(new File(app,
				Upgrader.JARNAME)));
		jar.putNextEntry(new ZipEntry(marker));
		jar.write(IOHelper.load(getClass().getResourceAsStream("/" + marker)));
		jar.close();
		// A separate user.home keeps the child's ConfigManager settings, last patch among them, in
		// the scratch folder.
		String output = new JavaProcess(app, new String[] {
				"-Duser.home=" + folder.newFolder("home"),
				"-Djdk.net.hosts.file=" + hosts.getAbsolutePath(), "-cp",
				System.getProperty("java.class.path"), getClass().getName(), app.getPath() }).output;
		// The three lines must appear together and in this order; indexOf lets other output come
		// before or after them.
		assertTrue(output, output.indexOf("available true\ncancelled, upgraded false, jar kept true\n"
				+ "upgraded true, last patch 12\n") != -1);
		assertArrayEquals(served, IOHelper.load(new FileInputStream(new File(app,
				Upgrader.JARNAME))));
	}

	/** The job in a JVM of its own: upgrade and cancel, then upgrade again. */
	public static void main(String[] args) throws Exception {
		final File jar = new File(args[0], Upgrader.JARNAME);
		// A null parent makes the jar's own loader define Marker, rather than the loader of the
		// test classpath.
		Upgrader.upgraderClass = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)
				.loadClass(Marker.class.getName());
		ConfigManager.getInstance().setLastPatch(0);
		Upgrader upgrader = Upgrader.getInstance();
		new Timer(true).schedule(new TimerTask() { // a dialog left open ends the run
			public void run() {
				System.exit(1);
			}
		}, 120000);
		System.out.println("available " + upgrader.upgradeAvailable());
		// upgrade() below holds the main thread until the dialog is cancelled, so the Cancel click
		// has to come from a second thread.
		new Thread() {
			public void run() {
				try {
					final Window[] dialog = new Window[1];
					CryptDesktopTest.waitFor("the download", new CryptDesktopTest.Condition() {
						public boolean holds() {
							Window[] windows = Window.getWindows();
							for (int i = 0; i < windows.length; i++) {
								if (windows[i].isShowing() && windows[i] instanceof Dialog
										&& Upgrader.TITLE.equals(((Dialog) windows[i]).getTitle())) {
									dialog[0] = windows[i];
								}
							}
							// Waiting for the ".new" file as well as the dialog makes Cancel land
							// while the download is under way.
							return dialog[0] != null && new File(jar.getPath() + ".new").exists();
						}
					});
					final AbstractButton cancel = CryptDesktopTest.item(dialog[0], "Cancel");
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							cancel.doClick();
						}
					});
					// This must print before upgrade() returns on the main thread, or the expected
					// "cancelled, upgraded false" order breaks.
					System.out.print("cancelled, ");
				} catch (Exception ex) {
					ex.printStackTrace(System.out);
				}
			}
		}.start();
		System.out.print("upgraded " + upgrader.upgrade());
		Thread.sleep(1000); // the download thread ends after its next read
		System.out.println(", jar kept " + jar.exists());
		// Nothing cancels this call, so it runs to the end and replaces the jar.
		boolean upgraded = upgrader.upgrade();
		System.out.println("upgraded " + upgraded + ", last patch "
				+ ConfigManager.getInstance().getLastPatch());
		System.exit(0);
	}
}
