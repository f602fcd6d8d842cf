/*
 * Exercises FileCacher and TransientCacher. It checks that a FileCacher keeps only its newest
 * entries across a save and reload through a FolderPersistLayer in a temporary folder, and that
 * TransientCacher expires entries and splits address lists. It also checks that a second put
 * replaces the value and returns the old one, and that FileCacher's main saves its cache when its
 * process is stopped.
 */
package com.telnorix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.util.FolderPersistLayer;
import com.telnorix.util.IOHelper;

public class CacherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileCacherKeepsTheNewestEntriesAcrossASave() throws Exception {
		FileCacher cacher = new FileCacher(3, "test.cache", 60, 3600, new FolderPersistLayer(folder.getRoot()));
		for (int i = 0; i < 5; i++) {
			cacher.put("KEY " + i, "VALUE " + i);
			// Spaces the puts in time so each later entry is strictly newer than the one before.
			Thread.sleep(2);
		}
		cacher.save();
		FileCacher reloaded = new FileCacher(3, "test.cache", 60, 3600, new FolderPersistLayer(folder.getRoot()));
		// Five puts into cachers built with 3 leave three entries; "KEY 1" is among the oldest and
		// is expected gone, while the newest, "KEY 4", stays.
		assertEquals(3, reloaded.size());
		assertNull(reloaded.get("KEY 1"));
		assertEquals("VALUE 4", reloaded.get("KEY 4"));
	}

	@Test
	public void transientCacherExpiresEntriesAndSplitsAddressLists() throws Exception {
		TransientCacher cacher = new TransientCacher(10, 0);
		// The value mixes ", " and ";" as separators; getInetAddresses is expected to split on
		// both and keep their order, so the third address is 127.0.0.3.
		cacher.put("host", "127.0.0.1, 127.0.0.2;127.0.0.3");
		InetAddress[] addresses = cacher.getInetAddresses("host");
		assertEquals(3, addresses.length);
		assertEquals("127.0.0.3", addresses[2].getHostAddress());
		// Built with 0 as its second argument, the entry is expected to be past its lifetime after
		// a few milliseconds, so expire removes it.
		Thread.sleep(5);
		cacher.expire();
		assertNull(cacher.get("host"));
	}

	@Test
	public void aValuePutAgainReplacesTheOldOneAlsoInTheSavedCache() throws Exception {
		FileCacher cacher = new FileCacher(3, "test.cache", 60, 3600, new FolderPersistLayer(folder.getRoot()));
		cacher.put("KEY", "OLD");
		assertEquals("OLD", cacher.put("KEY", "NEW"));
		// values() holds a single element, so the replaced value left no second entry behind.
		assertEquals("[NEW]", cacher.values().toString());
		cacher.save();
		assertEquals("NEW", new FileCacher(3, "test.cache", 60, 3600, new FolderPersistLayer(folder.getRoot())).get("KEY"));
		TransientCacher transientCacher = new TransientCacher(3, 3600);
		transientCacher.put("KEY", "OLD");
		assertEquals("OLD", transientCacher.put("KEY", "NEW"));
		assertEquals("[NEW]", transientCacher.values().toString());
	}

	@Test
	public void ipv6AddressesComeBackWhole() throws Exception {
		TransientCacher cacher = new TransientCacher(10, 3600);
		cacher.putInetAddresses("host", new InetAddress[] { InetAddress.getByName("::1"),
				InetAddress.getByName("127.0.0.1") });
		InetAddress[] addresses = cacher.getInetAddresses("host");
		assertEquals(2, addresses.length);
		// The IPv6 address must come back as one address in first place, not cut apart at its
		// colons.
		assertEquals(InetAddress.getByName("::1"), addresses[0]);
	}

	@Test
	public void fileCacherMainSavesWhenTheTempFolderIsOnAnotherFileSystem() throws Exception {
		// Skipped where /dev/shm is not writable; used as java.io.tmpdir, it puts the child's temp
		// folder on a different file system from its working folder.
		Assume.assumeTrue(new File("/dev/shm").canWrite());
		File out = new File(folder.getRoot(), "out.txt");
		Process main = new ProcessBuilder(new String[] {
				System.getProperty("java.home") + "/bin/java", "-Djava.io.tmpdir=/dev/shm",
				"-cp", System.getProperty("java.class.path"), FileCacher.class.getName() })
				.directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		// Polls the output file up to 200 times at 100 ms, about 20 seconds, until the child
		// prints "Cache size".
		for (int i = 0; i < 200 && IOHelper.loadString(out).indexOf("Cache size") == -1; i++)
			Thread.sleep(100);
		main.destroy(); // the shutdown hook saves the cache
		main.waitFor();
		// test.cache is expected, not empty, in the child's working folder, the temporary folder.
		assertTrue(new File(folder.getRoot(), "test.cache").length() > 0);
	}
}
