/*
 * Drives LicenseManager with keys no vendor signed, at start-up, at registration, from a stored
 * licence, from a licence file and through export. startUp calls the private constructor by
 * reflection, as a program start does. It rethrows the constructor's own exception, so tests can
 * expect IllegalLicenseException. wellFormedKey builds Base64 fields, a dot and a Base64 block, so
 * a key parses but does not verify. Listener events can come late, so tests poll for up to five
 * seconds. STORED is deleted after each test, so a licence one test writes can't reach the next.
 */
package com.telnorix.fcrypt.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.event.ErrorEvent;
import com.telnorix.fcrypt.event.ErrorListener;
import com.telnorix.fcrypt.event.LicenseEvent;
import com.telnorix.fcrypt.event.LicenseListener;
import com.telnorix.license.IllegalLicenseException;
import com.telnorix.license.LicenseKey;
import com.telnorix.util.IOHelper;

/** No valid key exists: every key here is one the vendor did not sign. */
public class LicenseManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final File STORED = new File(System.getProperty("user.home"),
			".plexobjects/plexcrypt.license");

	/** The check that runs when the program starts. */
	static LicenseManager startUp() throws Throwable {
		Constructor constructor = LicenseManager.class.getDeclaredConstructor(new Class[0]);
		constructor.setAccessible(true);
		try {
			return (LicenseManager) constructor.newInstance(new Object[0]);
		} catch (InvocationTargetException ex) {
			// Unwraps the reflection wrapper, so a failing start throws what the constructor
			// threw.
			throw ex.getCause();
		}
	}

	static String wellFormedKey(String fields) {
		// For "x" this gives "eA==", a dot, then the 172-character Base64 of the 128 zero bytes
		// that stand where a signature goes.
		return Base64.getEncoder().encodeToString(fields.getBytes()) + "."
				+ Base64.getEncoder().encodeToString(new byte[128]);
	}

	@After
	public void removeStoredLicence() {
		STORED.delete();
	}

	@Test
	public void withNoStoredLicenceTheProgramIsADemoAndTheEventSaysNotValid() throws Throwable {
		final List events = new ArrayList();
		DispatcherSupport.getInstance().addLicenseListener(new LicenseListener() {
			public void licenseChecked(LicenseEvent event) {
				events.add(Boolean.valueOf(event.valid));
			}
		});
		LicenseManager manager = startUp();
		// With no stored licence, both the key and the user name are empty.
		assertEquals("", manager.getLicense().getLicenseKey());
		assertEquals("", manager.getUser().getName());
		assertTrue(LicenseManager.isDemoLicense());
		// Polls up to 50 times, 100 ms apart, because the licence event may be sent after the
		// constructor returns.
		for (int i = 0; i < 50 && events.isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertFalse(events.isEmpty());
		// Every event received must report valid false.
		assertFalse(events.contains(Boolean.TRUE));
	}

	@Test
	public void registrationRefusesKeysTheVendorDidNotSignAndStoresNothing() throws Throwable {
		final List errors = new ArrayList();
		DispatcherSupport.getInstance().addErrorListener(new ErrorListener() {
			public void handleError(ErrorEvent event) {
				errors.add(event.message);
			}
		});
		LicenseManager manager = startUp();
		// One key that can't be parsed, and one well-formed key whose expiry is a day ahead, so
		// only its signature can cause the refusal.
		String[] keys = { "not a key", wellFormedKey("PlexCrypt\nOrg\nAnn\na@b.org\nhost\n"
				+ (System.currentTimeMillis() + 86400000L) + "\n0") };
		for (int i = 0; i < keys.length; i++) {
			manager.update(keys[i], "Org", "Ann", "a@b.org", "", "", "", "", "", "", "", "host");
		}
		assertFalse(STORED.exists());
		assertTrue(manager.getLicense().getLicenseKey().length() == 0);
		// Waits for two errors, one for each refused key.
		for (int i = 0; i < 50 && errors.size() < 2; i++) {
			Thread.sleep(100);
		}
		assertTrue(errors.toString(), errors.toString().indexOf("not issued by the vendor") != -1);
		assertTrue(errors.toString(), errors.contains("Registration refused: Malformed licence key"));
	}

	@Test(expected = IllegalLicenseException.class)
	public void aStoredLicenceThatDoesNotVerifyStopsTheStart() throws Throwable {
		STORED.getParentFile().mkdirs();
		// Writes the stored licence in key=value form with an unsigned key, so the constructor
		// must throw while loading it.
		IOHelper.save(("licenseKey=" + wellFormedKey("PlexCrypt\nOrg\nAnn\na@b.org\nhost\n"
				+ (System.currentTimeMillis() + 86400000L) + "\n101")).getBytes(), STORED);
		startUp();
	}

	@Test
	public void aLicenceFileIsVerifiedWhenItIsLoaded() throws Throwable {
		LicenseManager manager = startUp();
		File file = folder.newFile("license.xml");
		// Saving an unverified key to XML still works, and the name field appears in the file.
		new LicenseKey(manager, "PlexCrypt", "Org", "Ann", "a@b.org", "1 Road", "555",
				"ST", "12345", "Town", "XX", "host", wellFormedKey("x")).save(file);
		assertTrue(IOHelper.loadString(file).indexOf("<name>Ann</name>") != -1);
		try {
			// Loading the same file checks the key, so this constructor must throw.
			new LicenseKey(manager, file);
			fail("accepted " + IOHelper.loadString(file));
		} catch (IllegalLicenseException expected) {
		}
	}

	@Test
	public void exportSaysKeysComeFromTheVendor() throws Throwable {
		try {
			// export refuses outright, and its message says keys are issued by the vendor.
			startUp().export("Org", "Ann", "a@b.org", "host", System.currentTimeMillis(), 0);
			fail();
		} catch (UnsupportedOperationException expected) {
			assertTrue(expected.getMessage().indexOf("issued by") != -1);
		}
	}
}
