/*
 * Read-only, word-wrapped text area painted like a label, with its text repeated as the tooltip.
 */
package com.telnorix.gui;

import javax.swing.JTextArea;
import javax.swing.LookAndFeel;

public class MultiLineArea extends JTextArea {

	public MultiLineArea(String text) {
		super(text);
		setToolTipText(text);
	}

	public MultiLineArea(String text, int rows, int cols) {
		super(text, rows, cols);
		setToolTipText(text);
	}

	@Override
	public void updateUI() {
		// Settings are reapplied after each look-and-feel change, which would otherwise reset
		// them.
		super.updateUI();
		setLineWrap(true);
		setWrapStyleWord(true);
		setHighlighter(null);
		setEditable(false);
		LookAndFeel.installColors(this, "Label.background", "Label.foreground");
		LookAndFeel.installBorder(this, "Label.border");
	}
}
