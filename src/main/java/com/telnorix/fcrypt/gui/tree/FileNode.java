/*
 * Tree node holding its File both as the Swing user object and as a field, and labelled by the
 * file name, or "?" when the file is null.
 */
package com.telnorix.fcrypt.gui.tree;

import java.io.File;
import java.util.Enumeration;

// Represent abstract file node
public class FileNode extends AbstractSelectorNode {
	protected File file;

	public FileNode(File dir) {
		super(dir);
		file = dir;
		setAllowsChildren(true);
	}

	public File getFile() {
		return file;
	}

	/**
	 * Prints this node's file, then each node of the depth-first enumeration. Every node reached
	 * must be a FileNode, or the cast throws.
	 */
	public void print() {
		System.out.println(file);
		Enumeration enm = depthFirstEnumeration();
		while (enm.hasMoreElements()) {
			FileNode fn = (FileNode) enm.nextElement();
			System.out.println(fn.file);
		}
	}

	protected String indent(int n) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++)
			sb.append(' ');
		return sb.toString();
	}

	public String toString() {
		return file != null ? file.getName() : "?";
	}
}
