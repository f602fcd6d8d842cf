/*
 * Runs TipManager's main in a child JVM and checks that it exits with 0 and prints every tip in
 * the bundled TIPS.xml.
 */
package com.telnorix.fcrypt;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.telnorix.util.IOHelper;

public class TipManagerTest {
	@Test
	public void mainPrintsEveryTipAndEnds() throws Exception {
		JavaProcess run = JavaProcess.main(new File("."), TipManager.class.getName(),
				new String[] { "x" });
		assertEquals(0, run.exitCode);
		String xml = IOHelper.loadString(TipManager.class
				.getResourceAsStream("/resources/PlexCrypt/TIPS.xml"));
		// Splitting on a tag and subtracting one counts its occurrences:
		// "x<Description>y<Description>z" gives three parts, so two tips.
		int tips = xml.split("<Description>").length - 1;
		assertEquals(tips, run.output.split("<Description>").length - 1);
		assertEquals(tips, run.output.split("\\[").length - 1);
	}
}
