package com.telnorix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.junit.Test;

public class GenericActionTest {
	static class TestAction extends GenericAction {
		public void actionPerformed(ActionEvent e) {
		}
	}

	@Test
	public void mnemonicIsTheKeyCodeOfTheUpperCaseLetter() {
		TestAction action = new TestAction();
		action.setMnemonic('x');
		assertEquals(Integer.valueOf(KeyEvent.VK_X), action
				.getValue(Action.MNEMONIC_KEY));
	}

	@Test
	public void acceleratorIsTheLetterWithTheMenuShortcutModifier() {
		// the menu shortcut modifier needs a display
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestAction action = new TestAction();
		action.setAccelerator('t');
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask()), action
				.getValue(Action.ACCELERATOR_KEY));
	}
}
