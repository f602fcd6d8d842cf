/*
 * Supplies Metal's three primary colours from fixed green RGB values; every other colour comes
 * from DefaultMetalTheme, and getName gives the label "Emerald".
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * EmeraldTheme is a Metal theme in shades of green.
 */
public class EmeraldTheme extends DefaultMetalTheme {
	/**
	 * Each primary adds 51 to every channel of the one before, from darkest to lightest.
	 */
	private final ColorUIResource primary1 = new ColorUIResource(51, 142, 71);
	private final ColorUIResource primary2 = new ColorUIResource(102, 193, 122);
	private final ColorUIResource primary3 = new ColorUIResource(153, 244, 173);

	public String getName() {
		return "Emerald";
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
