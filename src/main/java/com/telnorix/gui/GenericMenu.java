package com.telnorix.gui;

import javax.swing.JMenu;

/**
 * GenericMenu is the base of the application's menus.
 */
public class GenericMenu extends JMenu {
	/**
	 * Adds nothing to JMenu beyond the shared base type.
	 */
	public GenericMenu(String text) {
		super(text);
	}
}
