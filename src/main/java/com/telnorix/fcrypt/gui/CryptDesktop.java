package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.ApplicationI;
import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.FixedInternalFrame;
import com.telnorix.gui.MdiDesktopPane;
import com.telnorix.gui.Nagware;
import com.telnorix.tools.tpool.ThreadPool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * The main window's contents: the menu bar, the toolbar and the desktop that
 * holds the explorer, the status bar and the floating frames. It checks the
 * licence while it is built; an illegal or expired licence stops the start.
 */
public class CryptDesktop extends MdiDesktopPane {
    /** Time between two reminders of the demo licence */
    public static final int NAG_DELAY = 10 * 60 * 1000;

    private JFrame frame;

    /**
     * The splash is removed in the finally block, so it also goes away when a licence check
     * throws.
     */
    public CryptDesktop(JFrame frame) {
        this.frame = frame;
        SplashScreen splash = new SplashScreen();
        try {
            splash.updateProgress(10);
            // the menu applies the saved look and feel, so it comes first
            frame.setJMenuBar(new CryptMenu());
            splash.updateProgress(40);
            Container content = frame.getContentPane();
            content.setLayout(new BorderLayout());
            content.add(new CryptToolbar(), BorderLayout.NORTH);
            content.add(this, BorderLayout.CENTER);
            add(new ExplorerFrame());
            add(new StatusBar());
            splash.updateProgress(70);

            // The first call checks the stored licence and throws for an illegal or expired one,
            // which ends this constructor.
            LicenseManager.getInstance();
            splash.updateProgress(90);

            ConfigManager config = ConfigManager.getInstance();
            Dimension size = config.getAppSize();
            // With no saved size the window is 900 by 650; with no saved location it is centred on
            // the screen.
            frame.setSize(size != null ? size : new Dimension(900, 650));
            Point location = config.getAppLocation();
            if (location != null) {
                frame.setLocation(location);
            } else {
                frame.setLocationRelativeTo(null);
            }
            frame.setVisible(true);
        } finally {
            splash.destroy();
        }
        if (LicenseManager.isDemoLicense()) {
            // The callback is asked again at each reminder, NAG_DELAY = 10 * 60 * 1000 = 600000 ms
            // apart, so registering while running stops the reminders.
            new Nagware(frame, ApplicationI.APP_NAME + " "
                    + ApplicationI.APP_VERSION, "<html>This is an unregistered copy of "
                    + ApplicationI.APP_NAME + ".<br>Please buy a licence at "
                    + ApplicationI.BUY_URL + ".</html>", ApplicationI.BUY_URL,
                    NAG_DELAY, new Nagware.DemoLicenseCallback() {
                        public boolean isDemoLicense() {
                            return LicenseManager.isDemoLicense();
                        }
                    });
        }
        // CryptMain is still being built: what needs it runs after that
        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
                start();
            }
        });
    }

    /** The start-up tasks that run once the main window is built. */
    private void start() {
        try {
            CryptMain.getInstance().updateTitle();
            ConfigManager config = ConfigManager.getInstance();
            if (config.isPasswordProtect()) {
                LockScreen.lock(3, true);
            }
            if (config.showTips()) {
                new TipsDialog();
            }
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(
                    new DefaultEventQueue());
            if (config.isCheckUpgrade()) {
                upgrade(false);
            }
        } catch (Throwable t) {
            DispatcherSupport.getInstance().fireErrorEvent(
                    "Failed to start: " + t.getMessage(), t);
        }
    }

    /** The open floating frames, for the Windows menu. */
    public ArrayList getIframes() {
        // Fixed frames and closed ones are left out; each call builds a new list.
        ArrayList iframes = new ArrayList();
        JInternalFrame[] frames = getAllFrames();
        for (int i = 0; i < frames.length; i++) {
            if (!(frames[i] instanceof FixedInternalFrame)
                    && !frames[i].isClosed()) {
                iframes.add(frames[i]);
            }
        }
        return iframes;
    }

    public void addInternalFrame(JInternalFrame iframe) {
        add(iframe);
        // one layer above the explorer for all, so any of them can come to the front
        setLayer(iframe, PALETTE_LAYER.intValue());
        try {
            // setSelected throws PropertyVetoException when a listener vetoes the selection.
            iframe.setSelected(true);
        } catch (Exception e) {
            // not selectable: it is shown anyway
        }
    }

    /** Shows the log. */
    public void createConsoleFrame() {
        addInternalFrame(new ConsoleFrame());
    }

    /** Shows who the program is licensed to. */
    public void createLicenseFrame() {
        HtmlViewer viewer = new HtmlViewer(ConfigManager.getInstance()
                .getString("plexcrypt.gui.license"));
        viewer.htmlPane.setText(LicenseManager.getInstance().getLicenseInfo());
        addInternalFrame(viewer);
    }

    /**
     * Installs a newer version if there is one, and restarts. Interactive, it
     * says so when there is none.
     */
    public void upgrade(boolean interactive) throws Exception {
        // The program ends only when upgrade returns true; otherwise it keeps running. A call that
        // is not interactive is silent when there is no upgrade.
        Upgrader upgrader = Upgrader.getInstance();
        if (upgrader.upgradeAvailable()) {
            if (upgrader.upgrade()) {
                CryptMain.terminate(true);
            }
        } else if (interactive) {
            JOptionPane.showMessageDialog(frame, "No upgrade is available.",
                    Upgrader.TITLE, JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
