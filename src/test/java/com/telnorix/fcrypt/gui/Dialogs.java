package com.telnorix.fcrypt.gui;

import static com.telnorix.fcrypt.gui.CryptDesktopTest.find;
import static com.telnorix.fcrypt.gui.CryptDesktopTest.item;
import static com.telnorix.fcrypt.gui.CryptDesktopTest.onScreen;
import static com.telnorix.fcrypt.gui.CryptDesktopTest.waitFor;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper: drives the main window's dialogs as the user does. */
class Dialogs {
	/** What the clicks threw into the event thread. */
	static final List thrown = Collections.synchronizedList(new ArrayList());

	/** The item of the main window's menus with that text. */
	static AbstractButton menu(String text) {
		return item(CryptDesktopTest.frame.getJMenuBar(), text);
	}

	/** Clicks as the user does: the dialogs it opens do not hold the test up. */
	static void press(final AbstractButton button) {
		// invokeLater returns at once, so a modal dialog opened by the click does not block the
		// test. Anything the click throws on the event thread is kept in thrown, where closeAll
		// reports it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					button.doClick();
				} catch (Throwable t) {
					thrown.add(t);
				}
			}
		});
	}

	/** Types into the text field with that index, then Enter. */
	static void type(Container dialog, int field, final String text) throws Exception {
		// The index counts the dialog's text fields in the order find returns them.
		final JTextField f = (JTextField) find(dialog, JTextField.class, new ArrayList()).get(field);
		onScreen(new Runnable() {
			public void run() {
				f.setText(text);
				// Fires the field's action listeners as pressing Enter would.
				f.postActionEvent();
			}
		});
	}

	/** Waits for the dialog whose title starts so and that shows a panel or message of that type. */
	static JDialog dialog(final String title, final Class type) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor(title, new CryptDesktopTest.Condition() {
			public boolean holds() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (windows[i].isShowing() && windows[i] instanceof JDialog
							&& ((JDialog) windows[i]).getTitle().startsWith(title)) {
						List panes = find((JDialog) windows[i], JOptionPane.class, new ArrayList());
						// Matches either a dialog of that class or an option pane whose message
						// has that type. Only the first option pane is looked at.
						if (type.isInstance(windows[i]) || panes.size() > 0
								&& type.isInstance(((JOptionPane) panes.get(0)).getMessage())) {
							found[0] = (JDialog) windows[i];
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/**
	 * Text of the dialog's first option pane. A JTextArea message gives its text; any other
	 * non-String message throws ClassCastException.
	 */
	static String message(JDialog dialog) {
		Object message = ((JOptionPane) find(dialog, JOptionPane.class, new ArrayList()).get(0)).getMessage();
		return message instanceof JTextArea ? ((JTextArea) message).getText() : (String) message;
	}

	static void closed(final Window dialog) throws Exception {
		waitFor("the dialog to close", new CryptDesktopTest.Condition() {
			public boolean holds() {
				return !dialog.isShowing();
			}
		});
	}

	/** Closes the dialogs a test left; returns what its clicks threw. */
	static String closeAll() throws Exception {
		onScreen(new Runnable() {
			public void run() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					// TipsDialog windows stay open. Every other dialog is disposed, whether it is
					// showing or not.
					if (windows[i] instanceof JDialog && !(windows[i] instanceof TipsDialog)) {
						windows[i].dispose();
					}
				}
			}
		});
		// Cleared after reading, so what one test's clicks threw is not reported again for the
		// next.
		String errors = thrown.toString();
		thrown.clear();
		return errors;
	}
}
