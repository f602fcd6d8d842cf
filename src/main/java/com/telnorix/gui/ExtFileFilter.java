package com.telnorix.gui;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * ExtFileFilter accepts folders and the files with one of its extensions,
 * ignoring case. The extension "*" accepts any file.
 */
public class ExtFileFilter extends FileFilter {
	/**
	 * Extensions without the dot, e.g. "dig"; duplicates are kept and listed twice.
	 */
	private final ArrayList extensions = new ArrayList();

	public void addExtension(String extension) {
		extensions.add(extension);
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// A name with no dot has no extension and matches only "*"; "a.tar.gz" gives "gz", and
		// "a." gives "".
		String ext = dot < 0 ? null : name.substring(dot + 1);
		for (int i = 0; i < extensions.size(); i++) {
			String e = (String) extensions.get(i);
			if (e.equals("*") || e.equalsIgnoreCase(ext))
				return true;
		}
		return false;
	}

	/**
	 * Lists the extensions, e.g. "*.dig, *".
	 */
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < extensions.size(); i++) {
			String e = (String) extensions.get(i);
			if (i > 0)
				sb.append(", ");
			sb.append(e.equals("*") ? "*" : "*." + e);
		}
		return sb.toString();
	}
}
