package com.telnorix.gui;

import java.awt.Toolkit;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * GenericAction is the base of the menu, toolbar and popup actions: it sets
 * the action's standard values. Subclasses implement actionPerformed.
 */
public abstract class GenericAction extends AbstractAction {
	public void setName(String name) {
		putValue(NAME, name);
	}

	public void setCommand(String command) {
		putValue(ACTION_COMMAND_KEY, command);
	}

	public void setIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	public void setToolTipText(String text) {
		putValue(SHORT_DESCRIPTION, text);
	}

	/**
	 * Key codes are those of the upper-case letters, so the char is upper-cased.
	 */
	public void setMnemonic(char c) {
		// 'a' becomes 65, the key code of VK_A; digits keep their own code.
		putValue(MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(c)));
	}

	/**
	 * The accelerator is the char's key with the platform's menu shortcut
	 * modifier (Ctrl, or Command on the Mac).
	 */
	public void setAccelerator(char c) {
		// The int cast picks the key-code overload; the upper-cased char serves as the letter's
		// key code.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
				(int) Character.toUpperCase(c), Toolkit.getDefaultToolkit()
						.getMenuShortcutKeyMask()));
	}
}
