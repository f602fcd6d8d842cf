/*
 * Checks XmlMetaData twice. Its main, given input path, output path and key, must print the XML
 * and write a copy encrypted with Blowfish under that key, whose decrypted UTF-8 text equals the
 * printed text. Text holding markup, read from CDATA, must come back unchanged after save and
 * reload.
 */
package com.telnorix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.telnorix.util.CollectionMainsTest;
import com.telnorix.util.IOHelper;

public class XmlMetaDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void mainPrintsTheXmlAndSavesItEncryptedWithTheKey() throws Exception {
		File in = folder.newFile("in.xml");
		IOHelper.save(("<?xml version=\"1.0\"?><metadata><account><email>a@b.org</email>"
				+ "</account></metadata>").getBytes(), in);
		File out = new File(folder.getRoot(), "out.enc");
		String printed = CollectionMainsTest.runMain(XmlMetaData.class, new String[] {
				in.getPath(), out.getPath(), "my key" });
		assertTrue(printed.indexOf("<email>a@b.org</email>") != -1);

		// The bare Blowfish transformation with the key's raw bytes must undo what main wrote,
		// byte for byte.
		Cipher cipher = Cipher.getInstance("Blowfish");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("my key".getBytes(), "Blowfish"));
		String saved = new String(cipher.doFinal(IOHelper.load(new FileInputStream(out))), "UTF-8");
		assertEquals(printed, saved);
	}

	@Test
	public void aValueWithMarkupIsSavedSoThatItLoadsAgain() throws Exception {
		// The CDATA section holds <, & and tags, so save must write them in a form that parsing
		// the file again turns back into the same text.
		XmlMetaData xml = new XmlMetaData(new StringReader(
				"<metadata><note><![CDATA[1 < 2 & <b>bold</b>]]></note></metadata>"));
		File file = new File(folder.getRoot(), "saved.xml");
		xml.save(file.getPath());
		assertEquals("1 < 2 & <b>bold</b>", new XmlMetaData(file.getPath(), null).getString("note"));
	}
}
