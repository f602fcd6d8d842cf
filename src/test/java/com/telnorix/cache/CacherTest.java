package com.telnorix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.util.FolderPersistLayer;

public class CacherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileCacherKeepsTheNewestEntriesAcrossASave() throws Exception {
		FileCacher cacher = new FileCacher(3, "test.cache", 60, 3600, new FolderPersistLayer(folder.getRoot()));
		for (int i = 0; i < 5; i++) {
			cacher.put("KEY " + i, "VALUE " + i);
			Thread.sleep(2);
		}
		cacher.save();
		FileCacher reloaded = new FileCacher(3, "test.cache", 60, 3600, new FolderPersistLayer(folder.getRoot()));
		assertEquals(3, reloaded.size());
		assertNull(reloaded.get("KEY 1"));
		assertEquals("VALUE 4", reloaded.get("KEY 4"));
	}

	@Test
	public void transientCacherExpiresEntriesAndSplitsAddressLists() throws Exception {
		TransientCacher cacher = new TransientCacher(10, 0);
		cacher.put("host", "127.0.0.1, 127.0.0.2;127.0.0.3");
		InetAddress[] addresses = cacher.getInetAddresses("host");
		assertEquals(3, addresses.length);
		assertEquals("127.0.0.3", addresses[2].getHostAddress());
		Thread.sleep(5);
		cacher.expire();
		assertNull(cacher.get("host"));
	}
}
