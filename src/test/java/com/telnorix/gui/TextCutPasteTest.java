/*
 * Checks that Shift+Insert in a ReTextField pastes the system clipboard at the caret exactly once.
 * The test puts "abc.zip" on the clipboard and sets the caret after "/tmp/", then sends one
 * KEY_PRESSED on the event thread.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class TextCutPasteTest {
	@Test
	public void shiftInsertPastesTheClipboardOnce() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final ReTextField field = new ReTextField(null, "/tmp/");
		StringSelection text = new StringSelection("abc.zip");
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Position 5 is the end of "/tmp/".
				field.setCaretPosition(5);
				// Redispatching hands the key event straight to the field, without needing
				// keyboard focus.
				KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(field,
						new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
								InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_INSERT, KeyEvent.CHAR_UNDEFINED));
			}
		});
		// One paste gives "/tmp/abc.zip"; a double paste would give "/tmp/abc.zipabc.zip".
		assertEquals("/tmp/abc.zip", field.getText());
	}
}
