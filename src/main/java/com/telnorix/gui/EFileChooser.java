package com.telnorix.gui;

import com.telnorix.util.PersistLayerI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

/**
 * EFileChooser is a file chooser that starts in the folder the user last
 * chose. The folder is kept as the first line under persistKey in the layer.
 */
public class EFileChooser extends JFileChooser {
	/**
	 * Choosers built with the same key share the remembered folder.
	 */
	private final String persistKey;
	private final PersistLayerI layer;

	public EFileChooser(String persistKey, PersistLayerI layer) {
		this.persistKey = persistKey;
		this.layer = layer;
		try {
			BufferedReader in = new BufferedReader(layer.getReader(persistKey));
			try {
				String folder = in.readLine();
				if (folder != null)
					setCurrentDirectory(new File(folder));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// nothing kept yet: start in the default folder
		}
	}

	/**
	 * Keeps the current folder, then approves.
	 */
	public void approveSelection() {
		try {
			BufferedWriter out = new BufferedWriter(layer.getWriter(persistKey));
			try {
				// The folder is kept, not the chosen file; the constructor reads back this first
				// line.
				out.write(getCurrentDirectory().getPath());
				out.newLine();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// the folder is not kept; the selection still counts
		}
		// Approve last, whatever the write did, so a failed save never blocks the selection.
		super.approveSelection();
	}
}
