/*
 * Renders file tree cells, choosing text, tooltip and icon from the node's user object. A null
 * object gets the computer icon, and a File gets the drive, folder or file icon. Strings and other
 * objects get the file icon plus a line on standard error.
 */
package com.telnorix.fcrypt.gui.tree;

import java.awt.Component;
import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FileTreeRenderer extends DefaultTreeCellRenderer {

	public FileTreeRenderer() {
		super();
		setHorizontalAlignment(DefaultTreeCellRenderer.CENTER);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The superclass call sets selection colours and its default text and icon first, and the
		// branches below replace them.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		setText(node.toString());
		if (node.getUserObject() == null) {
			setToolTipText(node.toString());
			setIcon(JExplorer.computerIcon);
		} else if (node.getUserObject() instanceof File) {
			File file = (File) node.getUserObject();
			setToolTipText(file.getAbsolutePath());
			// An empty name marks a file system root: new File("C:\\").getName() returns "", so
			// that root gets the drive icon.
			if (file.getName() == null || file.getName().length() == 0) {
				setIcon(JExplorer.driveIcon);
			} else {
				// isDirectory checks the file system each time the cell is painted.
				if (file.isDirectory())
					setIcon(JExplorer.folderIcon);
				else
					setIcon(JExplorer.fileIcon);
			}
		} else if (node.getUserObject() instanceof String) {
			String s = (String) node.getUserObject();
			System.err.println("FileTreeRenderer(" + row + ") String node " + s);
			setText(s);
			setToolTipText(s);
			setIcon(JExplorer.fileIcon);
		} else {
			// Unknown user objects fall back to the tree's own text conversion.
			String s = tree.convertValueToText(value, sel, expanded, leaf, row,
					hasFocus);
			setText(s);
			setToolTipText(s);
			setIcon(JExplorer.fileIcon);
			System.err
					.println("FileTreeRenderer("
							+ row
							+ ") Unknown tree node object "
							+ node.getUserObject()
							+ ":"
							+ (node.getUserObject() != null ? node
									.getUserObject().getClass().getName()
									: "null"));
		}

		return this;
	}
}
