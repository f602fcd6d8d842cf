/*
 * File tree node whose label comes from a configured text key, not from the wrapped file.
 */
package com.telnorix.fcrypt.gui.tree;

import com.telnorix.fcrypt.util.ConfigManager;

import java.io.File;

// Computer node
public class ComputerNode extends FileNode {
	public ComputerNode(File dir) {
		super(dir);
	}

	public String toString() {
		return ConfigManager.getInstance().getString("plexcrypt.gui.mycomputer");
	}
}
