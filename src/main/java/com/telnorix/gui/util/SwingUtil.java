/*
 * Reports whether each of four named look and feels is in UIManager's list of installed ones,
 * using a single private lookup by full class name.
 */
package com.telnorix.gui.util;

import javax.swing.UIManager;

/**
 * SwingUtil tells which look and feels are installed.
 */
public class SwingUtil {
	public static boolean isMetalAvailable() {
		return isInstalled("javax.swing.plaf.metal.MetalLookAndFeel");
	}

	public static boolean isMacAvailable() {
		return isInstalled("com.sun.java.swing.plaf.mac.MacLookAndFeel");
	}

	public static boolean isMotifAvailable() {
		return isInstalled("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
	}

	public static boolean isWindowsAvailable() {
		return isInstalled("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	}

	/**
	 * Compares exact class names, so a look and feel that is on the class path but not in the
	 * installed list counts as unavailable.
	 */
	private static boolean isInstalled(String className) {
		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		for (int i = 0; i < infos.length; i++) {
			if (infos[i].getClassName().equals(className))
				return true;
		}
		return false;
	}
}
