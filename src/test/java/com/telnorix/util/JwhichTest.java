/*
 * Checks where Jwhich.which finds a class: a jar for JUnit, a classes folder for this project, and
 * the empty string for java.lang.String.
 */
package com.telnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JwhichTest {
	@Test
	public void whichNamesTheJarOrFolderThatHoldsTheClass() throws Exception {
		assertTrue(Jwhich.which("org.junit.Test").endsWith(".jar"));
		assertTrue(Jwhich.which("com.telnorix.util.Jwhich").endsWith("/classes/"));
		assertEquals("", Jwhich.which("java.lang.String"));
	}
}
