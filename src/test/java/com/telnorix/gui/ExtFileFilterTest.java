package com.telnorix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ExtFileFilterTest {
	@Test
	public void acceptsFoldersAndItsExtensionsIgnoringCase() {
		ExtFileFilter filter = new ExtFileFilter();
		filter.addExtension("dig");
		assertTrue(filter.accept(new File("a.dig")));
		assertTrue(filter.accept(new File("a.DIG")));
		assertFalse(filter.accept(new File("a.sig")));
		assertFalse(filter.accept(new File("dig")));
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		assertEquals("*.dig", filter.getDescription());
	}

	@Test
	public void starAcceptsAnyFile() {
		ExtFileFilter filter = new ExtFileFilter();
		filter.addExtension("dig");
		filter.addExtension("*");
		assertTrue(filter.accept(new File("a.sig")));
		assertTrue(filter.accept(new File("noext")));
		assertEquals("*.dig, *", filter.getDescription());
	}
}
