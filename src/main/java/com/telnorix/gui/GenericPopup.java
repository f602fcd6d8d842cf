package com.telnorix.gui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;

/**
 * GenericPopup is a popup menu that shows itself when the popup trigger
 * (usually the right mouse button) is used on its invoker.
 */
public class GenericPopup extends JPopupMenu {
	public GenericPopup(Component invoker) {
		// Both press and release are watched, as which one is the popup trigger differs by
		// platform.
		invoker.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	/**
	 * Shows the popup at the mouse. On a table or tree, a row under the mouse
	 * that is not selected is selected first, so the actions act on it.
	 */
	private void showPopup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		Component c = e.getComponent();
		if (c instanceof JTable) {
			JTable table = (JTable) c;
			int row = table.rowAtPoint(e.getPoint());
			// A row of -1 means none under the mouse; a row already selected keeps the whole
			// selection, so the actions apply to every selected row.
			if (row >= 0 && !table.isRowSelected(row))
				table.setRowSelectionInterval(row, row);
		} else if (c instanceof JTree) {
			JTree tree = (JTree) c;
			int row = tree.getRowForLocation(e.getX(), e.getY());
			if (row >= 0 && !tree.isRowSelected(row))
				tree.setSelectionRow(row);
		}
		show(c, e.getX(), e.getY());
	}
}
