/*
 * Base tree node that orders nodes by their toString text, so each subclass's label sets its sort
 * position.
 */
package com.telnorix.fcrypt.gui.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractSelectorNode extends DefaultMutableTreeNode
		implements Comparable {
	public AbstractSelectorNode(Object o) {
		super(o);
	}

	public int compareTo(Object o) {
		return toString().compareTo(o.toString());
	}
}
