package com.telnorix.gui;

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
}
