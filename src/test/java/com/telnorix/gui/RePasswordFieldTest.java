/*
 * Checks that a password the field's pattern rejects appears neither in getInput's exception nor
 * in the message dialog that verify shows. verify runs on the event thread. The test polls for up
 * to ten seconds for a showing JDialog whose content starts with a JOptionPane, reads its message
 * and then disposes of it on the event thread.
 */
package com.telnorix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class RePasswordFieldTest {
	@Test
	public void aPasswordThatFailsThePatternIsShownNowhere() throws Exception {
		final RePasswordField field = new RePasswordField(null, "Secret99");
		// "Secret99" has a capital and digits, so it fails [a-z]+.
		field.setPattern("[a-z]+");
		try {
			field.getInput();
			fail("the pattern let it through");
		} catch (IllegalArgumentException e) {
			assertEquals(-1, e.getMessage().indexOf("Secret99"));
		}
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Posted to the event thread, so the dialog that verify opens doesn't hold up this thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				field.verify();
			}
		});
		final JDialog[] shown = new JDialog[1];
		// Up to 100 rounds of 100 ms while no dialog is found.
		for (int i = 0; i < 100 && shown[0] == null; i++) {
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int w = 0; w < windows.length; w++) {
				if (windows[w].isShowing() && windows[w] instanceof JDialog
						&& ((JDialog) windows[w]).getContentPane().getComponent(0) instanceof JOptionPane) {
					shown[0] = (JDialog) windows[w];
				}
			}
		}
		String message = (String) ((JOptionPane) shown[0].getContentPane().getComponent(0)).getMessage();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shown[0].dispose();
			}
		});
		// The message names the pattern but not the password.
		assertTrue(message, message.startsWith("Illegal Format [[a-z]+]"));
		assertEquals(-1, message.indexOf("Secret99"));
	}
}
