package com.telnorix.gui;

import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * FixedInternalFrame is a desktop window whose bounds are fixed percentages
 * (0 to 100) of the desktop's size. MdiDesktopPane refits it on every resize
 * and leaves it out of tiling, cascading, closing and opening.
 */
public class FixedInternalFrame extends JInternalFrame {
	private final float xPct;
	private final float yPct;
	private final float wPct;
	private final float hPct;

	public FixedInternalFrame(String title, boolean resizable,
			boolean closable, boolean maximizable, boolean iconifiable,
			float xPct, float yPct, float wPct, float hPct) {
		super(title, resizable, closable, maximizable, iconifiable);
		this.xPct = xPct;
		this.yPct = yPct;
		this.wPct = wPct;
		this.hPct = hPct;
		putClientProperty(MdiDesktopPane.FIXED_FRAME, Boolean.TRUE);
	}

	/**
	 * Sets the bounds to the percentages of the desktop's size.
	 */
	public void refit(Dimension desktopSize) {
		// The casts truncate: a 1000x600 desktop with 25, 10, 50, 80 gives bounds 250, 60, 500,
		// 480.
		setBounds((int) (desktopSize.width * xPct / 100),
				(int) (desktopSize.height * yPct / 100),
				(int) (desktopSize.width * wPct / 100),
				(int) (desktopSize.height * hPct / 100));
		// Lay out the content again for the new size.
		revalidate();
	}

	/**
	 * A look-and-feel switch installs the title bar again; remove it again.
	 */
	public void updateUI() {
		super.updateUI();
		// Only Basic-derived UIs have a north pane to drop; other UIs keep their title bar.
		if (getUI() instanceof BasicInternalFrameUI)
			((BasicInternalFrameUI) getUI()).setNorthPane(null);
	}
}
