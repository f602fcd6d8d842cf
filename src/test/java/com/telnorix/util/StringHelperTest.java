package com.telnorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringHelperTest {
	@Test
	public void splitTreatsTheDelimiterAsASetAndSkipsEmptyTokens() {
		assertArrayEquals(new String[] { "a.txt", "b c", "d" }, StringHelper
				.split(",a.txt;;b c,\td;", "\t,;"));
		assertArrayEquals(new String[] { "54452", "11-05-13", "02:41:06" },
				StringHelper.split("  54452 11-05-13\t02:41:06 \n"));
		assertEquals(0, StringHelper.split(null, ".").length);
		assertEquals(0, StringHelper.split(";;", ";").length);
	}

	@Test
	public void joinPutsTheSeparatorBetweenParts() {
		assertEquals("mx1,mx2", StringHelper.join(new String[] { "mx1", "mx2" }, ","));
		assertEquals("", StringHelper.join(null, ","));
	}
}
