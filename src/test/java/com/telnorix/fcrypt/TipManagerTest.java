package com.telnorix.fcrypt;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.telnorix.util.IOHelper;

public class TipManagerTest {
	@Test
	public void mainPrintsEveryTipAndEnds() throws Exception {
		Process process = new ProcessBuilder(new String[] {
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), TipManager.class.getName(), "x" })
				.redirectErrorStream(true).start();
		String out = IOHelper.loadString(process.getInputStream());
		assertEquals(0, process.waitFor());
		String xml = IOHelper.loadString(TipManager.class.getResourceAsStream("/resources/PlexCrypt/TIPS.xml"));
		assertEquals(xml.split("<Description>").length - 1, out.split("<Description>").length - 1);
		assertEquals(7, out.split("\\[").length - 1);
	}
}
