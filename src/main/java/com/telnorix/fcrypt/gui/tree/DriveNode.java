/*
 * Labels a root by its absolute path, since a root's file name is empty.
 */
package com.telnorix.fcrypt.gui.tree;

import java.io.File;

// Represents file system root
public class DriveNode extends FileNode {

	public DriveNode(File dir) {
		super(dir);
	}

	public String toString() {
		return file.getAbsolutePath();
	}
}
