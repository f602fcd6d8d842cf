/*
 * Checks localised texts. Every literal key that the main sources pass to getString, getChar or
 * messageFormatWithKey must have a German text, and a missing key falls back to the key itself
 * while patterns fill in their arguments. scan walks the source tree recursively and adds each
 * matched key, duplicates included.
 */
package com.telnorix.fcrypt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.telnorix.util.IOHelper;

public class StringsTest {
	static void scan(File dir, Pattern call, List keys) throws Exception {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				scan(files[i], call, keys);
			} else if (files[i].getName().endsWith(".java")) {
				Matcher m = call.matcher(IOHelper.loadString(files[i]));
				while (m.find()) {
					keys.add(m.group(1));
				}
			}
		}
	}

	@Test
	public void everyKeyTheCodeReadsHasAText() throws Exception {
		List keys = new ArrayList();
		scan(new File("src/main/java"), Pattern
				.compile("(?:getString|getChar|messageFormatWithKey)\\(\\s*\"([^\"]+)\""), keys);
		// A count this low would show that the pattern or the folder no longer finds the calls.
		assertTrue(keys.size() > 400);
		ConfigManager config = ConfigManager.getInstance();
		config.setLocale(Locale.GERMANY);
		List missing = new ArrayList();
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			// A key counts as missing if getString just echoes it back or getChar gives a space.
			if (config.getString(key).equals(key) || config.getChar(key) == ' ') {
				missing.add(key);
			}
		}
		// Comparing with "[]" makes a failure list every missing key.
		assertEquals("[]", missing.toString());
	}

	@Test
	public void aMissingKeyFallsBackToTheKeyAndPatternsTakeTheirArguments() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		assertEquals("plexcrypt.gui.nothing", config.getString("plexcrypt.gui.nothing"));
		String text = config.messageFormatWithKey("plexcrypt.gui.duplicateFileQuestion",
				new Object[] { "/tmp/it's.txt" });
		assertTrue(text.indexOf("/tmp/it's.txt") != -1);
	}
}
