/*
 * Makes a dark Metal theme by overriding all three primaries and all three secondaries, and by
 * swapping black and white. Any colour Metal takes from getBlack is light grey here, and any
 * colour it takes from getWhite is pure black, so text is light on the dark secondaries.
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * CharcoalTheme is a dark Metal theme: light text on dark grey, with black
 * and white swapped.
 */
public class CharcoalTheme extends DefaultMetalTheme {
	private final ColorUIResource primary1 = new ColorUIResource(66, 33, 66);
	private final ColorUIResource primary2 = new ColorUIResource(90, 86, 99);
	private final ColorUIResource primary3 = new ColorUIResource(99, 99, 99);

	/**
	 * Secondaries go from black to a mid grey, giving dark backgrounds.
	 */
	private final ColorUIResource secondary1 = new ColorUIResource(0, 0, 0);
	private final ColorUIResource secondary2 = new ColorUIResource(51, 51, 51);
	private final ColorUIResource secondary3 = new ColorUIResource(102, 102, 102);

	/**
	 * Deliberately light: getBlack returns this grey and getWhite returns black.
	 */
	private final ColorUIResource black = new ColorUIResource(222, 222, 222);
	private final ColorUIResource white = new ColorUIResource(0, 0, 0);

	public String getName() {
		return "Charcoal";
	}

	protected ColorUIResource getPrimary1() {
		return primary1;
	}

	protected ColorUIResource getPrimary2() {
		return primary2;
	}

	protected ColorUIResource getPrimary3() {
		return primary3;
	}

	protected ColorUIResource getSecondary1() {
		return secondary1;
	}

	protected ColorUIResource getSecondary2() {
		return secondary2;
	}

	protected ColorUIResource getSecondary3() {
		return secondary3;
	}

	protected ColorUIResource getBlack() {
		return black;
	}

	protected ColorUIResource getWhite() {
		return white;
	}
}
