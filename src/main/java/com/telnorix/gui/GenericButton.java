package com.telnorix.gui;

import javax.swing.JButton;

/**
 * GenericButton is the base of the dialogs' buttons.
 */
public class GenericButton extends JButton {
	/**
	 * Adds nothing to JButton beyond the shared base type.
	 */
	public GenericButton(String text) {
		super(text);
	}
}
