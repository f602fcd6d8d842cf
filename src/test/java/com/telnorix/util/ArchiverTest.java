package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipFile;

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
		Archiver.archive(zip, parent, Arrays.asList(new File[] {
				new File(parent, "docs"), elsewhere }));
		List names = new ArrayList();
		ZipFile zipFile = new ZipFile(zip);
		for (Enumeration en = zipFile.entries(); en.hasMoreElements();) {
			names.add(en.nextElement().toString());
		}
		zipFile.close();
		Collections.sort(names);
		assertEquals("[docs/sub/x.txt, elsewhere.txt]", names.toString());
	}
}
