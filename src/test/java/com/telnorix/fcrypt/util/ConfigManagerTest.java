/*
 * Checks that ConfigManager writes its settings to .plexobjects/plexcrypt.properties under
 * user.home and that a later instance reads them back, and that each persist key is read and
 * written as a file in its storage folder. freshInstance calls the private constructor by
 * reflection, so each call loads the stored files again, as the next start of the program would.
 */
package com.telnorix.fcrypt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Constructor;

import org.junit.Test;

import com.telnorix.util.IOHelper;

/** user.home is a scratch folder here (see the pom's surefire settings). */
public class ConfigManagerTest {
	/** A new ConfigManager, as the next start of the program makes it. */
	static ConfigManager freshInstance() throws Exception {
		Constructor constructor = ConfigManager.class.getDeclaredConstructor(new Class[0]);
		constructor.setAccessible(true);
		return (ConfigManager) constructor.newInstance(new Object[0]);
	}

	@Test
	public void settingsWrittenByOneInstanceAreReadByTheNext() throws Exception {
		ConfigManager first = freshInstance();
		first.setLastPatch(12);
		first.setShowTips(false);
		first.setPasswordProtect(true);
		first.setAppPassword("open sesame");
		first.saveProperties();
		File settings = new File(System.getProperty("user.home"), ".plexobjects/plexcrypt.properties");
		// The app password is stored, but its plain text must not appear in the settings file.
		assertEquals(-1, IOHelper.loadString(settings).indexOf("open sesame"));

		ConfigManager next = freshInstance();
		assertEquals(12, next.getLastPatch());
		assertFalse(next.showTips());
		assertTrue(next.isPasswordProtect());
		assertTrue(next.isAppPassword("open sesame"));
		// One extra character must fail the password check.
		assertFalse(next.isAppPassword("open sesame!"));
		// shredIterations is never set here, yet it reads "3".
		assertEquals("3", next.getProperties().getProperty("shredIterations"));
	}

	@Test
	public void eachPersistKeyIsAFileInTheStorageFolder() throws Exception {
		ConfigManager config = freshInstance();
		try {
			// A key that has no file must throw FileNotFoundException, not return an empty stream.
			config.getInputStream("plexcrypt.none");
			throw new AssertionError("a missing key must not be found");
		} catch (FileNotFoundException expected) {
		}
		config.getWriter("plexcrypt.log").append("line").close();
		// What the writer stored under the key, the reader returns, starting with 'l'.
		assertEquals('l', config.getReader("plexcrypt.log").read());
	}
}
