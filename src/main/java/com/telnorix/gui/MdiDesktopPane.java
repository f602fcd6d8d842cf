/*
 * Extends the Swing desktop pane with window-management commands over its internal frames: iconify
 * or restore all, two cascade and two tile layouts, and cycling the selection forward. Frames
 * whose FIXED_FRAME client property is Boolean.TRUE are skipped by closeAll, openAll, _tile and
 * _cascade, while FixedInternalFrame instances are refitted whenever the pane is resized. Each
 * frame added here is first given a size that fits the pane, then handed to the normal layered
 * add. The pane installs its own desktop manager, which flags frames with the RESIZING client
 * property while the user resizes them.
 */
package com.telnorix.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyVetoException;

import javax.swing.DefaultDesktopManager;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

/**
 * MdiDesktopPane, implementing JDesktop Pane
 * 
 * 
 */
@SuppressWarnings("serial")
public class MdiDesktopPane extends JDesktopPane implements ComponentListener {
	/**
	 * Client-property key; only a Boolean.TRUE value marks a frame as fixed.
	 */
	public static final String FIXED_FRAME = "FIXED_FRAME";

	/**
	 * Client-property key that MdiDesktopManager sets to TRUE when a user resize begins and to
	 * FALSE when it ends.
	 */
	static final String RESIZING = "RESIZING";

	/**
	 * Creates the desktop pane with the default offsets.
	 * 
	 */
	public MdiDesktopPane() {
		this(20, 20);
	}

	public MdiDesktopPane(int xOffset, int yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		nextXPos = xOffset;
		nextYPos = yOffset;
		// Install the custom manager before any frame is added, so resizes started by the user go
		// through it.
		this.setDesktopManager(new MdiDesktopManager(this));

		// The pane listens to its own size changes so componentResized can refit fixed frames.
		this.addComponentListener(this);
	}

	public int getXoffset() {
		return xOffset;
	}

	public void setXoffset(int offset) {
		xOffset = offset;
	}

	public int getYoffset() {
		return yOffset;
	}

	public void setYoffset(int offset) {
		yOffset = offset;
	}

	public void closeAll() {
		JInternalFrame[] frames = getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			// Iconifies every non-fixed frame that is not already an icon; a frame that vetoes the
			// change simply stays open.
			if (!isFixedFrame(frames[i]) && !frames[i].isIcon()) {
				try {
					frames[i].setIcon(true);
				} catch (PropertyVetoException e) {
				}
			}
		}
	}

	public void openAll() {
		JInternalFrame[] frames = getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (!isFixedFrame(frames[i])) {
				if (frames[i].isIcon()) {
					try {
						frames[i].setIcon(false);
					} catch (PropertyVetoException e) {
					}
				}
			}
		}
	}

	/**
	 * Places non-iconified frames diagonally, frameDistance apart, and leaves their sizes
	 * unchanged; cascade() does not check the fixed-frame property.
	 */
	public void cascade() {
		JInternalFrame[] frames = getAllFrames();
		int topY = 0;
		int topX = 0;
		int halfW = getWidth() / 2;
		int halfH = getHeight() / 2;

		for (int i = 0; i < frames.length; i++) {
			if (!frames[i].isIcon()) {
				try {
					frames[i].setLocation(topX, topY);
					topX += frameDistance;
					topY += frameDistance;
					// y wraps back to the top once a frame would start in the lower half. Example:
					// height 600 gives halfH 300, so frames go at y 0, 10 … 300, and the next one
					// returns to y 0 while x keeps growing.
					if (topY + halfH > getHeight()) {
						topY = 0;
					}
				} catch (Exception e) {
				}
			}
		}
	}

	public void tile() {
		JInternalFrame[] frames = getAllFrames();
		int noSelected = 0;
		int i;
		for (i = 0; i < frames.length; i++) {
			if (!frames[i].isIcon()) {
				noSelected++;
			}
		}
		if (noSelected == 0)
			return;
		// Columns are filled top to bottom, and the last `extra` columns get one more row.
		// Example: 5 open frames gives rows 2, cols 2, extra 1: two frames of H/2 in column 0,
		// then three frames of H/3 in column 1.
		int rows = (int) Math.sqrt(noSelected);
		int cols = noSelected / rows;
		int extra = noSelected % rows; // number of columns with an extra row
		int width = getWidth() / cols;
		int height = getHeight() / rows;
		int r = 0;
		int c = 0;

		for (i = 0; i < frames.length; i++) {
			if (frames[i].isIcon())
				continue;

			try {
				frames[i].setBounds(c * width, r * height, width, height);
				r++;
				if (r == rows) {
					r = 0;
					c++;
					// From this column on, every column holds one more row, so the cell height
					// shrinks to match.
					if (c == cols - extra) {
						rows++;
						height = getHeight() / rows;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Moves selection to the next non-iconified frame after the selected one, in getAllFrames
	 * order and wrapping at the end; nothing happens if no frame is selected or every other frame
	 * is an icon.
	 */
	public void selectNextWindow() {
		JInternalFrame[] frames = getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].isSelected()) {
				try {
					int sNum = i;
					int newNum = (i + 1) % frames.length;

					while (newNum != sNum) {
						if (frames[newNum].isIcon()) {
							newNum = (newNum + 1) % frames.length;
						} else {
							break;
						}
					}

					if (newNum == sNum) {
						return;
					}
					frames[newNum].setSelected(true);
					frames[newNum].toFront();

					return;
				} catch (java.beans.PropertyVetoException e) {
				}
			}
		}
	}

	//
	// This method arranges all the windows in an orderly tile fashion. It
	// respects any Fixed Frames.
	//
	public void _tile() {
		JInternalFrame[] frames = getAllFrames();
		if (frames.length == 0)
			return;

		// First compute how many rows and columns.
		int rows = (int) Math.sqrt(frames.length);
		// Grid is the smallest near-square that fits all frames. Example: 5 frames gives rows 2,
		// then cols 3 because 4 < 5, so each cell is W/3 by H/2.
		int cols = rows;
		if (rows * cols < frames.length)
			cols++;
		if (rows * cols < frames.length)
			rows++;
		int x = 0, y = 0;
		// the size of one cell, which each frame gets
		Dimension d = new Dimension(getWidth() / cols, getHeight() / rows);
		for (int i = 0; i < rows; i++) {
			for (int k = 0; k < cols; k++) {
				int index = i * cols + k;
				if (index >= frames.length)
					break;
				JInternalFrame f = frames[index];
				// A fixed frame takes up an index but not a cell: x advances only for placed
				// frames, so later frames in that row move left into its place.
				if (!isFixedFrame(f)) {
					if (!f.isClosed() && f.isIcon()) {
						try {
							f.setIcon(false);
						} catch (java.beans.PropertyVetoException e) {
						}
					}
					getDesktopManager().resizeFrame(f, x, y, d.width, d.height);
					x = x + d.width;
				}
			}
			y = y + d.height;
			x = 0;
		}
	}

	public void setToHighestLayer(Component c) {
		// One layer above the highest layer in use, so the component is drawn above everything
		// else.
		setLayer(c, highestLayer() + 1);
	}

	//
	// This method arranges all the windows in a cascading fashion.
	// It respects any Fixed Frames.
	//
	public void _cascade() {
		JInternalFrame[] frames = getAllFrames();
		if (frames.length == 0)
			return;

		// Starts at the origin rather than at the offset, steps by xOffset and yOffset, and keeps
		// each frame's own size.
		int x = 0, y = 0;

		for (int i = 0; i < frames.length; i++) {
			if (isFixedFrame(frames[i]) || frames[i].isIcon())
				continue; // skip fixed and iconified frames
			Dimension d = frames[i].getSize();
			frames[i].setBounds(x, y, d.width, d.height);
			x = x + xOffset;
			y = y + yOffset;
		}
	}

	public void setBackgroundImage(ImageIcon image) {
		JLabel backGround = new JLabel(image);
		backGround.setBounds(0, 0, image.getIconWidth(), image.getIconHeight());
		// Integer.MIN_VALUE puts the label below every frame layer; it keeps the image's own size
		// and is not stretched.
		add(backGround, new Integer(Integer.MIN_VALUE));
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
		JInternalFrame[] frames = getAllFrames();
		if (frames.length == 0)
			return;

		for (int i = 0; i < frames.length; i++) {
			// Only FixedInternalFrame instances react to the new pane size; all other frames keep
			// their bounds.
			if (frames[i] instanceof FixedInternalFrame)
				((FixedInternalFrame) frames[i]).refit(getSize());
		}
	}

	public void componentShown(ComponentEvent e) {
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		if ((comp instanceof JInternalFrame)
				&& !(comp instanceof FixedInternalFrame)) {
			JInternalFrame jif = (JInternalFrame) comp;
			Dimension d = getSize();

			// Reset on every add, so each size is computed against the same offset and only the
			// size, not the location, is set here.
			nextXPos = xOffset;
			nextYPos = yOffset;

			Dimension dFrame = jif.getSize();
			int preferredWidth = 0;
			// A zero or too-wide size falls back to DEFAULT_WIDTH, capped at the room left after
			// the offset. Example: pane 800 wide, offset 20: 600 fits in 780, so 600; pane 500
			// wide gives 480.
			if (dFrame.width == 0 || dFrame.width > d.width - nextXPos) {
				if (DEFAULT_WIDTH > d.width - nextXPos) {
					preferredWidth = d.width - nextXPos;
				} else {
					preferredWidth = DEFAULT_WIDTH;
				}
			} else {
				preferredWidth = dFrame.width;
			}

			int preferredHeight = 0;
			if (dFrame.height == 0 || dFrame.height > d.height - nextYPos) {
				if (DEFAULT_HEIGHT > d.height - nextYPos) {
					preferredHeight = d.height - nextYPos;
				} else {
					preferredHeight = DEFAULT_HEIGHT;
				}
			} else {
				preferredHeight = dFrame.height;
			}

			nextXPos += xOffset;
			nextYPos += yOffset;
			jif.setSize(new Dimension(preferredWidth, preferredHeight));
		}
		super.addImpl(comp, constraints, index);
	}

	/**
	 * See if this internal frame is a Fixed Frame.
	 * 
	 */
	private boolean isFixedFrame(JComponent comp) {
		boolean test = false;
		Object o = comp.getClientProperty(MdiDesktopPane.FIXED_FRAME);
		// A missing or non-Boolean property counts as not fixed.
		if ((o != null) && (o instanceof Boolean))
			test = ((Boolean) o).booleanValue();
		return test;
	}

	/**
	 * Keeps DefaultDesktopManager behaviour except that resize begin and end only set the RESIZING
	 * property.
	 */
	static class MdiDesktopManager extends DefaultDesktopManager {
		private final MdiDesktopPane pane;

		/**
		 * set up the DesktopManager.
		 * 
		 */
		MdiDesktopManager(MdiDesktopPane app) {
			pane = app;
		}

		/**
		 * Does not call super, so the default begin-resize handling does not run.
		 */
		public void beginResizingFrame(JComponent f, int direction) {
			f.putClientProperty(MdiDesktopPane.RESIZING, Boolean.TRUE);
		}

		public void endResizingFrame(JComponent f, int direction) {
			f.putClientProperty(MdiDesktopPane.RESIZING, Boolean.FALSE);
		}

		/**
		 * Both branches delegate to the default drag handling.
		 */
		public void dragFrame(JComponent f, int newX, int newY) {
			if (!(f instanceof JInternalFrame)) {
				super.dragFrame(f, newX, newY);
				return;
			}
			super.dragFrame(f, newX, newY);
		}
	}

	/**
	 * Diagonal step used by cascade(); xOffset and yOffset drive _cascade and the sizing in
	 * addImpl.
	 */
	private int frameDistance = 10;
	private int nextXPos, nextYPos;
	private int xOffset, yOffset;
	private static final int DEFAULT_WIDTH = 600;
	private static final int DEFAULT_HEIGHT = 400;
}
