/*
 * Checks how Archiver.archive names zip entries, and that Archiver.unzip refuses an entry whose
 * name climbs out of the target folder.
 */
package com.telnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void entriesAreNamedFromTheParentFolderOrElseFromTheirOwn() throws Exception {
		File parent = folder.newFolder("parent");
		new File(parent, "docs/sub").mkdirs();
		IOHelper.save("x".getBytes(), new File(parent, "docs/sub/x.txt"));
		File elsewhere = folder.newFile("elsewhere.txt");
		File zip = new File(folder.getRoot(), "a.zip");
		// docs lies under parent, so its file is named relative to parent with the folder path
		// kept; elsewhere.txt lies outside and keeps only its own name. Folders get no entries of
		// their own.
		Archiver.archive(zip, parent, Arrays.asList(new File[] {
				new File(parent, "docs"), elsewhere }));
		List names = new ArrayList();
		ZipFile zipFile = new ZipFile(zip);
		for (Enumeration en = zipFile.entries(); en.hasMoreElements();) {
			names.add(en.nextElement().toString());
		}
		zipFile.close();
		// Sorted because the order of the entries is not part of the check.
		Collections.sort(names);
		assertEquals("[docs/sub/x.txt, elsewhere.txt]", names.toString());
	}

	@Test
	public void unzipWritesNothingOutsideTheFolder() throws Exception {
		File zip = new File(folder.getRoot(), "up.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// This name resolves to the folder root, next to out, which is where the check below
		// looks.
		out.putNextEntry(new ZipEntry("../up.txt"));
		out.write("x".getBytes());
		out.close();
		try {
			Archiver.unzip(zip, folder.newFolder("out"), null);
			fail("unzipped outside the folder");
		} catch (IOException expected) {
		}
		// The file must also be absent afterwards, so throwing only after writing it would still
		// fail.
		assertFalse(new File(folder.getRoot(), "up.txt").exists());
	}
}
