package com.telnorix.gui;

import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

/**
 * GenericInternalFrame is the base of the desktop's movable windows; the
 * desktop places and sizes them.
 */
public class GenericInternalFrame extends JInternalFrame {
	public GenericInternalFrame(String title, boolean resizable,
			boolean closable, boolean maximizable, boolean iconifiable) {
		super(title, resizable, closable, maximizable, iconifiable);
	}

	/**
	 * Shown again (the Windows menu), the frame comes to the front and is
	 * selected, as JInternalFrame.show() did before Java 1.5.
	 */
	public void show() {
		// Order matters: shown, then raised, then selected.
		super.show();
		toFront();
		// A vetoed selection is ignored; the frame stays in front.
		try {
			setSelected(true);
		} catch (PropertyVetoException e) {
		}
	}
}
