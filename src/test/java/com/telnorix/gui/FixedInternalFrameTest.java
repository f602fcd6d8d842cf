package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.junit.Test;

public class FixedInternalFrameTest {
	@Test
	public void refitSetsThePercentageBoundsOfTheDesktop() {
		FixedInternalFrame bottom = new FixedInternalFrame("", false, false,
				false, false, 0f, 95f, 100f, 5f);
		bottom.refit(new Dimension(800, 600));
		assertEquals(new Rectangle(0, 570, 800, 30), bottom.getBounds());

		FixedInternalFrame top = new FixedInternalFrame("", false, false,
				false, false, 0, 0, 100, 95);
		top.refit(new Dimension(800, 600));
		assertEquals(new Rectangle(0, 0, 800, 570), top.getBounds());
	}

	@Test
	public void isMarkedAsAFixedFrame() {
		FixedInternalFrame frame = new FixedInternalFrame("", false, false,
				false, false, 0f, 95f, 100f, 5f);
		assertEquals(Boolean.TRUE, frame
				.getClientProperty(MdiDesktopPane.FIXED_FRAME));
	}
}
