/*
 * Points the log file property at a folder that does not exist and logs a line; the test passes
 * only if log throws nothing.
 */
package com.telnorix.fcrypt;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplicationModelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void logsWhenTheLogFileCannotBeOpened() throws Exception {
		System.setProperty("plexcrypt.log.file", new File(folder.getRoot(),
				"no-folder/plexcrypt.log").getPath());
		try {
			new ApplicationModel() {
			}.log("a line");
		} finally {
			System.clearProperty("plexcrypt.log.file");
		}
	}
}
