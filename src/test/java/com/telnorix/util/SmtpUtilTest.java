package com.telnorix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job U5: SmtpUtil's main tells good addresses from bad ones. */
public class SmtpUtilTest {
	@Test
	public void mainSaysGoodOrBadPerAddress() throws Exception {
		String out = CollectionMainsTest.runMain(SmtpUtil.class, new String[] {
				"bugs@support.example", "bugs.support.example" });
		assertEquals("good bugs@support.example\nbad bugs.support.example\n", out);
	}
}
