/*
 * Checks that both tile and _tile of MdiDesktopPane lay four internal frames on an 800×600 desktop
 * as a two-by-two grid. Each frame must measure 400×300, lie inside the desktop and overlap no
 * other frame.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JInternalFrame;

import org.junit.Test;

public class MdiDesktopPaneTest {
	/**
	 * Each tiling gets a new pane, so the second one doesn't start from the first one's layout.
	 */
	static MdiDesktopPane desktopOfFour() {
		MdiDesktopPane desktop = new MdiDesktopPane();
		desktop.setSize(800, 600);
		for (int i = 0; i < 4; i++) {
			desktop.add(new JInternalFrame("frame " + i));
		}
		return desktop;
	}

	static void assertTiled(MdiDesktopPane desktop) {
		JInternalFrame[] frames = desktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			// 800/2 by 600/2, one cell of a two-by-two grid.
			assertEquals(new Dimension(400, 300), frames[i].getSize());
			assertTrue(new Rectangle(0, 0, 800, 600).contains(frames[i].getBounds()));
			for (int k = 0; k < i; k++) {
				// Compares each frame only with the earlier ones, so each pair is checked once.
				assertFalse(frames[i].getBounds().intersects(frames[k].getBounds()));
			}
		}
	}

	@Test
	public void bothTilesGiveEachFrameOneCellOfTheDesktop() {
		MdiDesktopPane desktop = desktopOfFour();
		desktop.tile();
		assertTiled(desktop);
		desktop = desktopOfFour();
		desktop._tile();
		assertTiled(desktop);
	}
}
