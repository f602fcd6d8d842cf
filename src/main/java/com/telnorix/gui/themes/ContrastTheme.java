/*
 * Builds a high-contrast Metal theme from black, white and greys. It overrides the primaries and
 * two secondaries, and it maps focus, text selection, menu selection and accelerator colours
 * straight to getBlack or getWhite. Those two are not overridden here, so they come from the
 * inherited theme; selected items are drawn white on black.
 */
package com.telnorix.gui.themes;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * ContrastTheme is a high-contrast Metal theme: black on white.
 */
public class ContrastTheme extends DefaultMetalTheme {
	private final ColorUIResource primary1 = new ColorUIResource(0, 0, 0);
	private final ColorUIResource primary2 = new ColorUIResource(204, 204, 204);
	private final ColorUIResource primary3 = new ColorUIResource(255, 255, 255);
	/**
	 * Returned from the public getPrimaryControlHighlight, a darker grey than the white primary3.
	 */
	private final ColorUIResource primaryHighlight = new ColorUIResource(102, 102, 102);

	private final ColorUIResource secondary2 = new ColorUIResource(204, 204, 204);
	private final ColorUIResource secondary3 = new ColorUIResource(255, 255, 255);

	public String getName() {
		return "Contrast";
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

	public ColorUIResource getPrimaryControlHighlight() {
		return primaryHighlight;
	}

	protected ColorUIResource getSecondary2() {
		return secondary2;
	}

	protected ColorUIResource getSecondary3() {
		return secondary3;
	}

	/**
	 * Calls super, so it uses DefaultMetalTheme's secondary3 rather than this class's white one.
	 */
	public ColorUIResource getControlHighlight() {
		return super.getSecondary3();
	}

	public ColorUIResource getFocusColor() {
		return getBlack();
	}

	/**
	 * Selected text gets a black background and white text, as getHighlightedTextColor below
	 * gives.
	 */
	public ColorUIResource getTextHighlightColor() {
		return getBlack();
	}

	public ColorUIResource getHighlightedTextColor() {
		return getWhite();
	}

	public ColorUIResource getMenuSelectedBackground() {
		return getBlack();
	}

	public ColorUIResource getMenuSelectedForeground() {
		return getWhite();
	}

	public ColorUIResource getAcceleratorForeground() {
		return getBlack();
	}

	public ColorUIResource getAcceleratorSelectedForeground() {
		return getWhite();
	}
}
