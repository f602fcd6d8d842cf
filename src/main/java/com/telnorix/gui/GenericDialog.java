package com.telnorix.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * GenericDialog is the base of the application's dialogs. A dialog shown
 * before it has a size is packed and centred on its owner.
 */
public class GenericDialog extends JDialog {
	private Component focusComponent;

	public GenericDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		init();
	}

	public GenericDialog(Frame owner, boolean modal) {
		super(owner, modal);
		init();
	}

	/**
	 * The component gets the focus when the dialog opens.
	 */
	public void setFocusComponent(Component c) {
		focusComponent = c;
	}

	/**
	 * setVisible(true) comes here too.
	 */
	public void show() {
		// A zero size means nobody sized or packed it; a dialog already sized keeps its size and
		// place.
		if (getWidth() == 0 || getHeight() == 0) {
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.show();
	}

	private void init() {
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// Runs at the first opening only, when the window is showing and can take the
				// focus.
				if (focusComponent != null)
					focusComponent.requestFocusInWindow();
			}
		});
	}
}
