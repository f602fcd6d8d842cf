/*
 * Supplies Metal's three primary colours from fixed blue-green RGB values; every other colour
 * comes from DefaultMetalTheme, and getName gives the label "Aqua".
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * AquaTheme is a Metal theme in shades of blue-green.
 */
public class AquaTheme extends DefaultMetalTheme {
	/**
	 * The three primaries run from darkest to lightest, each channel rising from primary1 to
	 * primary3.
	 */
	private final ColorUIResource primary1 = new ColorUIResource(102, 153, 153);
	private final ColorUIResource primary2 = new ColorUIResource(128, 192, 192);
	private final ColorUIResource primary3 = new ColorUIResource(159, 235, 235);

	public String getName() {
		return "Aqua";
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
}
