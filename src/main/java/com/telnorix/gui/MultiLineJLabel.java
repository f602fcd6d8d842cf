/*
 * Panel that shows text as a one-column grid of centered labels, one for each piece
 * StringHelper.split returns for the newline separator.
 */
package com.telnorix.gui;

import com.telnorix.util.StringHelper;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MultiLineJLabel extends JPanel {
	private JLabel[] labels;

	public MultiLineJLabel(String text) {
		String[] labelTexts = StringHelper.split(text, "\n");
		labels = new JLabel[labelTexts.length];
		setLayout(new GridLayout(labelTexts.length, 1));
		for (int e = 0; e < labels.length; e++) {
			labels[e] = new JLabel(labelTexts[e], JLabel.CENTER);
			add(labels[e]);
		}
	}

	public JLabel[] getLabels() {
		return labels;
	}

	/**
	 * An index outside the label array throws ArrayIndexOutOfBoundsException.
	 */
	public JLabel getLabels(int index) {
		return labels[index];
	}
}
