/*
 * Checks PrefProperties key listing and byte array storage on an instance whose init returns
 * false.
 */
package com.telnorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/** PrefProperties without a backing store (as where java.util.prefs cannot save). */
public class PrefPropertiesTest {
	static PrefProperties withoutStore(Properties defaults) {
		return new PrefProperties(defaults, "com/telnorix/test") {
			// Answers false for any node name.
			protected boolean init(String node) {
				return false;
			}
		};
	}

	@Test
	public void prefsKeysListsTheDefaultsToo() {
		Properties defaults = new Properties();
		defaults.setProperty("a", "1");
		defaults.setProperty("b", "2");
		PrefProperties props = withoutStore(defaults);
		props.setProperty("c", "3");
		// Both defaults and the key set directly must be listed; sorted, since the order is not
		// checked.
		String[] keys = props.prefsKeys();
		Arrays.sort(keys);
		assertEquals("[a, b, c]", Arrays.asList(keys).toString());
	}

	@Test
	public void byteArraysComeBackAsTheyWereStored() {
		PrefProperties props = withoutStore(new Properties());
		// Several bytes are cast from values above 127 and so are negative as Java bytes; each
		// must come back unchanged.
		byte[] bytes = { 0, (byte) 0x80, (byte) 0xc3, 0x28, (byte) 0xff };
		props.putByteArray("bytes", bytes);
		assertArrayEquals(bytes, props.getByteArray("bytes", new byte[0]));
	}
}
