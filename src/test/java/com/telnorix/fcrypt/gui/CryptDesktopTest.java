/*
 * Starts the main window once per class through CryptMain, after setting its size, location, tips,
 * password protection and the Motif look and feel in ConfigManager. The tests then check the
 * menus, tree and file table, look and feel and theme switching, the console, the lock screen and
 * the status bar. The static frame is shared by every test here and also by DialogJobsTest, which
 * reuses find, item, onScreen and waitFor. Swing changes go through onScreen, so they run on the
 * event thread; results of background work are polled with waitFor. On a headless system every
 * test is skipped.
 */
package com.telnorix.fcrypt.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.TipManager;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.actions.CDUPAction;
import com.telnorix.fcrypt.gui.tree.FileNode;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.themes.RubyTheme;

/** The main window, started as CryptMain starts it (needs a display). */
public class CryptDesktopTest {
	/**
	 * Set once in start and shared, so look and feel or selection changes made by one test are
	 * still present in the tests that follow.
	 */
	static JFrame frame;

	/**
	 * A condition may throw, so a polled check can itself run work on the event thread, as the
	 * CDUP check does.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Checks before each sleep and polls up to 100 times at 100 ms intervals, about ten seconds;
	 * then it fails, naming what it waited for.
	 */
	static void waitFor(String what, Condition condition) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (condition.holds()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	static List find(Container container, Class type, List found) {
		// A JMenu keeps its items in its popup rather than among its components, so menus are read
		// through getMenuComponents; without this, menu items would never be found.
		Component[] children = container instanceof JMenu ? ((JMenu) container)
				.getMenuComponents() : container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// The search is depth-first and pre-order: a match is added first, and its own
			// children are searched too, so nested matches are also found.
			if (type.isInstance(children[i])) {
				found.add(children[i]);
			}
			if (children[i] instanceof Container) {
				find((Container) children[i], type, found);
			}
		}
		return found;
	}

	/**
	 * Returns the first button, menu item or check box in search order whose text matches exactly;
	 * a missing text fails the test at once.
	 */
	static AbstractButton item(Container container, String text) {
		List items = find(container, AbstractButton.class, new ArrayList());
		for (int i = 0; i < items.size(); i++) {
			if (text.equals(((AbstractButton) items.get(i)).getText())) {
				return (AbstractButton) items.get(i);
			}
		}
		throw new AssertionError("no item " + text);
	}

	static void onScreen(final Runnable runnable) throws Exception {
		// This blocks until the runnable has finished on the event thread, so the lines after it
		// see the result; it must not be called from the event thread itself.
		SwingUtilities.invokeAndWait(runnable);
	}

	@BeforeClass
	public static void start() throws Exception {
		// An assumption failure in a BeforeClass method skips the class instead of failing it.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ConfigManager config = ConfigManager.getInstance();
		// These settings are stored before CryptMain builds the window, so the window starts from
		// them; the size and location are checked in the first test.
		config.setAppSize(new Dimension(812, 612));
		config.setAppLocation(new Point(30, 20));
		config.setShowTips(true);
		// Protection stays off here; the lock-screen test switches it on only for its own run and
		// turns it off again in finally.
		config.setPasswordProtect(false);
		config.setLnf(MOTIF);
		frame = (JFrame) CryptMain.getInstance().getFrame();
		// the window takes the saved look and feel once it is built
		waitFor("the saved look and feel", new Condition() {
			public boolean holds() {
				// The first menu's UI delegate class changes only once the Motif look and feel has
				// been applied to the built menus.
				return frame.getJMenuBar().getMenu(0).getUI().getClass().getName()
						.equals("com.sun.java.swing.plaf.motif.MotifMenuUI");
			}
		});
		// A fixed pause lets the rest of startup settle, since there is no single condition to
		// wait for.
		Thread.sleep(1500);
	}

	/**
	 * The look and feel's full class name, compared as text against both UIManager and the saved
	 * setting.
	 */
	static final String MOTIF = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

	@Test
	public void startUpShowsTheWholeWindowAsSavedAndTheTips() throws Exception {
		assertTrue(frame.isShowing());
		assertEquals(new Dimension(812, 612), frame.getSize());
		assertEquals(new Point(30, 20), frame.getLocation());
		JMenuBar bar = frame.getJMenuBar();
		// Six menus, and the one at index 4 is the Windows menu that the console test opens later.
		assertEquals(6, bar.getMenuCount());
		assertEquals("Windows", bar.getMenu(4).getText());
		// the menus built before the saved look and feel was read have it too
		assertEquals("com.sun.java.swing.plaf.motif.MotifMenuUI", bar.getMenu(1).getUI()
				.getClass().getName());
		assertEquals(1, find(frame, CryptToolbar.class, new ArrayList()).size());
		assertEquals(1, find(frame, ExplorerFrame.class, new ArrayList()).size());
		assertEquals(1, find(frame, StatusBar.class, new ArrayList()).size());
		// The title is polled because it can be set after the frame is already showing.
		waitFor("the demo title", new Condition() {
			public boolean holds() {
				return "PlexCrypt 4.2.4 (Unregistered)".equals(frame.getTitle());
			}
		});
		// A final list lets the anonymous condition hand back the tips dialog it finds.
		final List tips = new ArrayList();
		waitFor("the tips", new Condition() {
			public boolean holds() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (windows[i] instanceof TipsDialog && windows[i].isShowing()) {
						tips.add(windows[i]);
						return true;
					}
				}
				return false;
			}
		});
		// The saved index is read just before Next Tip is pressed; afterwards it must have moved
		// on by one and wrapped around, so with 10 tips an index of 9 becomes 0.
		final int shown = ConfigManager.getInstance().getLastTipIndex();
		onScreen(new Runnable() {
			public void run() {
				item((TipsDialog) tips.get(0), "Next Tip").doClick();
			}
		});
		assertEquals((shown + 1) % TipManager.getInstance().size(),
				ConfigManager.getInstance().getLastTipIndex());
	}

	@Test
	public void aFolderChosenInTheTreeIsListedAndCdupGoesToItsParent() throws Exception {
		final JTree tree = (JTree) find(frame, JTree.class, new ArrayList()).get(0);
		final FileTable table = (FileTable) find(frame, FileTable.class, new ArrayList()).get(0);
		// The canonical form is needed so that equals can match the file held by each tree node.
		final File tmp = new File(System.getProperty("java.io.tmpdir")).getCanonicalFile();
		onScreen(new Runnable() {
			public void run() {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
				// Only the direct children of the root's first child are searched; if none equals
				// the temporary folder, nothing is selected and the wait below fails.
				DefaultMutableTreeNode drive = (DefaultMutableTreeNode) root.getChildAt(0);
				for (int i = 0; i < drive.getChildCount(); i++) {
					FileNode node = (FileNode) drive.getChildAt(i);
					if (node.getFile().equals(tmp)) {
						tree.setSelectionPath(new TreePath(node.getPath()));
					}
				}
			}
		});
		waitFor("the table to list " + tmp, new Condition() {
			public boolean holds() {
				// The folder is listed again on each poll, so the table must end with as many rows
				// as the folder has entries.
				return table.getRowCount() == tmp.listFiles().length;
			}
		});
		// The toolbar button is found by the type of its action, not by its text.
		final JButton cdup = (JButton) buttonOf(CDUPAction.class);
		// Each poll clicks CDUP on the event thread and waits 300 ms; the check passes once the
		// row count equals the parent folder's entry count.
		waitFor("CDUP to go to the parent", new Condition() {
			public boolean holds() throws Exception {
				onScreen(new Runnable() {
					public void run() {
						cdup.doClick();
					}
				});
				Thread.sleep(300);
				return table.getRowCount() == tmp.getParentFile().listFiles().length;
			}
		});
	}

	/**
	 * Returns the first JButton in the frame whose action is an instance of the given class.
	 */
	static AbstractButton buttonOf(Class actionType) {
		List buttons = find(frame, JButton.class, new ArrayList());
		for (int i = 0; i < buttons.size(); i++) {
			if (actionType.isInstance(((JButton) buttons.get(i)).getAction())) {
				return (AbstractButton) buttons.get(i);
			}
		}
		throw new AssertionError("no button for " + actionType);
	}

	@Test
	public void lookAndFeelAndThemeChangeTheWindowAndAreRemembered() throws Exception {
		// The menu at index 2 holds both the look-and-feel items and the theme items.
		final JMenu view = frame.getJMenuBar().getMenu(2);
		onScreen(new Runnable() {
			public void run() {
				// Metal is chosen first, so the Ruby theme then applies to Metal.
				item(view, "Metal").doClick();
				item(view, "Ruby").doClick();
			}
		});
		// The theme must be current, reach UIManager's colours, and be saved by a name ending in
		// RubyThemeMenu.
		assertTrue(MetalLookAndFeel.getCurrentTheme() instanceof RubyTheme);
		assertEquals(UIManager.getColor("MenuItem.selectionBackground"),
				new RubyTheme().getMenuSelectedBackground());
		assertTrue(ConfigManager.getInstance().getTheme().endsWith("RubyThemeMenu"));
		onScreen(new Runnable() {
			public void run() {
				// Switching back to Motif both applies and saves it, leaving the shared frame in
				// the look and feel that start set up.
				item(view, "Motif").doClick();
			}
		});
		assertEquals(MOTIF, UIManager.getLookAndFeel().getClass().getName());
		assertEquals(MOTIF, ConfigManager.getInstance().getLnf());
		// The second component of the menu at index 1 is the locale submenu; it is selected on the
		// event thread before its items are counted, and at least 14 are expected.
		final JMenu locales = (JMenu) frame.getJMenuBar().getMenu(1).getMenuComponent(1);
		onScreen(new Runnable() {
			public void run() {
				locales.setSelected(true);
			}
		});
		assertTrue(locales.getItemCount() >= 14);
	}

	@Test
	public void theConsoleShowsTheLogAndTheWindowsMenuListsIt() throws Exception {
		// The line is logged before the console exists, so the console must show log lines written
		// before it opened.
		CryptMain.getInstance().log("console test line");
		final CryptDesktop desktop = CryptMain.getInstance().getDesktop();
		onScreen(new Runnable() {
			public void run() {
				desktop.createConsoleFrame();
			}
		});
		// The newest internal frame is the last one in the desktop's list.
		List frames = desktop.getIframes();
		final ConsoleFrame console = (ConsoleFrame) frames.get(frames.size() - 1);
		assertTrue(console.htmlPane.getText().indexOf("console test line") != -1);
		assertTrue(console.isSelected());

		// a frame opened later covers it; the Windows menu brings it back
		final JMenu windows = frame.getJMenuBar().getMenu(4);
		// The license frame opens over the console; the Windows menu is then opened so its entries
		// exist, the entry whose jif is the console is clicked, and the menu is closed, all in one
		// event-thread run.
		onScreen(new Runnable() {
			public void run() {
				desktop.createLicenseFrame();
				windows.setSelected(true);
				List items = find(windows, CryptMenu.WindowFrameMenu.class, new ArrayList());
				for (int i = 0; i < items.size(); i++) {
					if (((CryptMenu.WindowFrameMenu) items.get(i)).jif == console) {
						((CryptMenu.WindowFrameMenu) items.get(i)).doClick();
					}
				}
				windows.setSelected(false);
			}
		});
		assertTrue(console.isSelected());
		// Index 0 in the desktop's order is where the console is expected once it is brought back.
		assertEquals(0, desktop.getIndexOf(console));
	}

	@Test
	public void theLockScreenAsksUntilTheRightPasswordAndKeepsTheSavedBounds() throws Exception {
		final ConfigManager config = ConfigManager.getInstance();
		// The finally block turns protection off again whatever the outcome, so later tests and
		// runs are not locked.
		config.setPasswordProtect(true);
		config.setAppPassword("open sesame");
		final Dimension size = frame.getSize();
		Dialogs.press(Dialogs.menu("Lock Screen"));
		try {
			// A wrong password brings up a Try Again message; after its OK, the password dialog is
			// expected to appear again.
			answerPassword("wrong");
			Dialogs.press(item(Dialogs.dialog("Try Again", String.class), "OK"));
			// These are read while the window is locked: the width is expected to be 1, and the
			// saved size is expected to be unchanged from before the lock.
			int lockedWidth = frame.getWidth();
			Dimension savedWhileLocked = config.getAppSize();
			answerPassword("open sesame");
			// After the right password, the window is polled until it has its size from before the
			// lock again.
			waitFor("the window back", new Condition() {
				public boolean holds() {
					return frame.getSize().equals(size);
				}
			});
			assertEquals(1, lockedWidth);
			assertEquals(size, savedWhileLocked);
		} finally {
			config.setPasswordProtect(false);
		}
	}

	static void answerPassword(final String password) throws Exception {
		// The first password field in the dialog is filled on the event thread; then OK is
		// pressed.
		final JDialog dialog = Dialogs.dialog("", AppPasswordDialog.class);
		onScreen(new Runnable() {
			public void run() {
				((JPasswordField) find(dialog, JPasswordField.class, new ArrayList()).get(0))
						.setText(password);
			}
		});
		Dialogs.press(item(dialog, "OK"));
	}

	@Test
	public void theStatusBarFollowsTheConnectionCheck() throws Exception {
		final StatusBar bar = (StatusBar) find(frame, StatusBar.class, new ArrayList()).get(0);
		// The event is fired on this test thread; the status label is then polled until it reads
		// Offline.
		DispatcherSupport.getInstance().fireNetConnectionEvent(102);
		waitFor("offline", new Condition() {
			public boolean holds() {
				return "Offline".equals(((JLabel) bar.connectionStatus).getText());
			}
		});
	}
}
