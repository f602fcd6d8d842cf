/*
 * Checks that Shredder removes named files, and every file in a folder tree while keeping the
 * folder itself.
 */
package com.telnorix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShredderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainShredsEachFileNamed() throws Exception {
		File a = folder.newFile("a.txt");
		IOHelper.save("secret".getBytes(), a);
		File b = folder.newFile("b.txt");
		// b.txt is empty and the third path does not exist; main must get past both, since both
		// existing files must be gone.
		Shredder.main(new String[] { a.getPath(), b.getPath(),
				new File(folder.getRoot(), "missing").getPath() });
		assertFalse(a.exists());
		assertFalse(b.exists());
	}

	@Test
	public void shredOfAFolderRemovesEveryFileBelowIt() throws Exception {
		File dir = folder.newFolder("dir");
		File sub = new File(dir, "sub");
		sub.mkdir();
		File inner = new File(sub, "inner.txt");
		IOHelper.save("inner".getBytes(), inner);
		File top = new File(dir, "top.txt");
		IOHelper.save("top".getBytes(), top);
		// Files in nested folders go too, but dir itself stays.
		Shredder.shred(dir, 3);
		assertFalse(inner.exists());
		assertFalse(top.exists());
		assertTrue(dir.exists());
	}
}
