/*
 * Supplies Metal's three primary colours from fixed red RGB values; every other colour comes from
 * DefaultMetalTheme, and getName gives the label "Ruby".
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * RubyTheme is a Metal theme in shades of red.
 */
public class RubyTheme extends DefaultMetalTheme {
	/**
	 * Red rises from primary1 to primary3 while green stays fixed at 10.
	 */
	private final ColorUIResource primary1 = new ColorUIResource(80, 10, 22);
	private final ColorUIResource primary2 = new ColorUIResource(193, 10, 44);
	private final ColorUIResource primary3 = new ColorUIResource(244, 10, 66);

	public String getName() {
		return "Ruby";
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
