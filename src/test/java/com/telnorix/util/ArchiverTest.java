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

	@Test
	public void unzipAsksTheOverriderBeforeReplacingAFile() throws Exception {
		File src = folder.newFolder("src");
		IOHelper.save("new a".getBytes(), new File(src, "a.txt"));
		IOHelper.save("new b".getBytes(), new File(src, "b.txt"));
		File zip = new File(folder.getRoot(), "a.zip");
		Archiver.archive(zip, src, Arrays.asList(src.listFiles()));

		File out = folder.newFolder("out");
		IOHelper.save("old a".getBytes(), new File(out, "a.txt"));
		IOHelper.save("old b".getBytes(), new File(out, "b.txt"));
		final List asked = new ArrayList();
		Archiver.unzip(zip, out, new Overrider() {
			public boolean override(File file) {
				asked.add(file.getName());
				return file.getName().equals("a.txt");
			}
		});
		Collections.sort(asked);
		assertEquals("[a.txt, b.txt]", asked.toString());
		assertEquals("new a", IOHelper.loadString(new File(out, "a.txt")));
		assertEquals("old b", IOHelper.loadString(new File(out, "b.txt")));

		Archiver.unzip(zip, out, null);
		assertEquals("new b", IOHelper.loadString(new File(out, "b.txt")));
	}
}
