/*
 * Checks a remote list for patch numbers newer than the last one recorded in the configuration,
 * and if there are any, downloads the full current jar next to the running one and swaps it in
 * while a modal progress dialog is shown. init runs once, from upgradeAvailable or upgrade: it
 * finds the local jar, reads the patch list, picks the newer patches and builds the dialog
 * contents. upgrade starts a worker thread that runs doUpgrade, then blocks on the dialog. The
 * worker and the dialog's Cancel button coordinate through the shared cancel and completed flags,
 * and the dialog is hidden and disposed on the Swing event thread. After a successful swap, the
 * highest patch number is saved as the last applied patch.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.ApplicationI;
import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.util.StringHelper;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for upgrading fcrypt from the repository
 */
public class Upgrader {
    /**
     * The dialog's only button, so any value the option pane reports means the user cancelled.
     */
    static final Object[] options = {
        ConfigManager.getInstance().getString("plexcrypt.gui.cancel") };

    public static final String TITLE = "Upgrading PlexCrypt 4.2.4";

    /**
     * Base location, keyed by the major version; both the patch list and the full jar are fetched
     * from under it.
     */
    public static final String DOWNLOAD_URL = "http://updates.example/software/plexcrypt/dist/V"
            + ApplicationI.MAJOR_VERSION + "/";

    public static final String PATCH_FILES_URL = DOWNLOAD_URL + "PlexCryptPatchFiles.list";

    public static final String JARNAME = "plexcrypt.jar";

    /** Orders patch files by their number, the text after the last dot. */
    static final Comparator PATCH_ORDER = new Comparator() {
        // Compares the trailing numbers as integers, so "a.jar.patch.9" sorts before
        // "a.jar.patch.12", although plain string order would put them the other way round. A
        // TreeSet built with this comparator treats two names with the same number as duplicates
        // and keeps only the first; a non-numeric suffix throws NumberFormatException.
        public int compare(Object a, Object b) {
            String s = (String) a, t = (String) b;
            return Integer.valueOf(s.substring(s.lastIndexOf('.') + 1)).compareTo(
                    Integer.valueOf(t.substring(t.lastIndexOf('.') + 1)));
        }
    };

    /**
     * Every patch name read from the remote list, in list order, before it is filtered by number.
     */
    private String[] remoteFiles;

    /**
     * The running application jar, found by exact name in the directory that holds this class's
     * code source.
     */
    private File localFile;

    /**
     * Patches numbered above the recorded last patch, in ascending order; a non-empty array is
     * what upgradeAvailable reports as an available upgrade.
     */
    private String[] patches;

    /**
     * Set by cancel(); the download loop stops on it, and a set flag makes doUpgrade skip the swap
     * and delete the partial download.
     */
    private boolean cancel;

    private String downloadUrl;

    private String patchUrl;

    private String mainjar;

    private Frame frame;

    JProgressBar progressBar;

    private JCheckBox upgradeCB;

    private JTextField messageL;

    private String title;

    private Exception exception;

    private JOptionPane pane;

    private JDialog dialog;

    private Thread thread;

    /**
     * Together with initLock, makes the setup in init run only once per instance.
     */
    private boolean initialized;

    /**
     * Set by cancel, done, failed and upgraded. The first call to upgraded after it is set returns
     * at once, and ProgressUpdater keeps running until it is set.
     */
    private boolean completed;

    private ProgressUpdater updaterThread;

    private Object initLock = new Object();

    /**
     * True only while upgrade() is running, which includes the whole time its modal dialog is
     * open.
     */
    private boolean upgrading;

    private static Upgrader instance = new Upgrader();

    /**
     * Cached lazily by init and reused for later lookups of the code source.
     */
    static Class upgraderClass;

    private Upgrader() {
    }

    public static Upgrader getInstance() {
        return instance;
    }

    private void init() throws MalformedURLException, IOException {
        if (initialized)
            return;
        synchronized (initLock) {
            if (!initialized) {
                frame = CryptMain.getInstance().getFrame();
                title = TITLE;
                downloadUrl = DOWNLOAD_URL;
                patchUrl = PATCH_FILES_URL;
                mainjar = JARNAME;
                // Turns the code source location of this class into a file and takes its parent,
                // which is the directory that holds the running jar.
                File appDir = new File(URI.create((upgraderClass == null ? (upgraderClass = classForName("com.telnorix.fcrypt.gui.Upgrader"))
                        : upgraderClass)
                                .getProtectionDomain().getCodeSource().getLocation().toString()))
                        .getParentFile();

                // Expects a file named exactly like the main jar in that directory; otherwise this
                // line throws, and upgradeAvailable then answers false.
                File[] files = appDir.listFiles(new JarFilter());
                localFile = files[0];

                BufferedReader in = new BufferedReader(new InputStreamReader(new URL(patchUrl)
                        .openStream()));
                String statusLine = null;
                Vector v = new Vector(16);
                while ((statusLine = in.readLine()) != null) {
                    statusLine = statusLine.trim();
                    // Blank lines and lines starting with # are skipped. Only lines containing
                    // ".jar.patch" count, and only their first whitespace-separated token is kept,
                    // so "x.jar.patch.7  1234" yields "x.jar.patch.7".
                    if (statusLine.length() == 0)
                        continue;
                    if (statusLine.startsWith("#"))
                        continue;
                    if (statusLine.indexOf(".jar.patch") != -1) {
                        String[] gr = StringHelper.split(statusLine, " \t\n");
                        v.add(gr[0]);
                    }
                }
                in.close();
                remoteFiles = new String[v.size()];
                v.copyInto(remoteFiles);
            }
            if (remoteFiles == null) {
                return;
            }
            // Runs under the lock on every pass that gets this far. Only names containing ".jar"
            // whose trailing number exceeds the last patch are kept: with a last patch of 5, the
            // numbers 4, 6 and 7 give patches 6 and 7, sorted by PATCH_ORDER.
            SortedSet patchSet = new TreeSet(PATCH_ORDER);
            int version = ConfigManager.getInstance().getLastPatch();
            for (int i = 0; i < remoteFiles.length; i++) {
                if (remoteFiles[i].indexOf(".jar") != -1) {
                    int idx = remoteFiles[i].lastIndexOf('.');
                    if (Integer.parseInt(remoteFiles[i].substring(idx + 1)) > version) {
                        CryptMain.getInstance().debug(
                                "Upgrade.getNewPatches" + " added " + remoteFiles[i]);
                        patchSet.add(remoteFiles[i]);
                    }
                }
            }

            patches = new String[patchSet.size()];
            Iterator it = patchSet.iterator();
            for (int i = 0; it.hasNext(); i++) {
                patches[i] = (String) it.next();
            }

            progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);
            messageL = new JTextField(title, 65);
            messageL.setEditable(false);
            upgradeCB = new JCheckBox("Check Upgrade at startup");
            upgradeCB.setSelected(ConfigManager.getInstance().isCheckUpgrade());
            upgradeCB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ConfigManager.getInstance().setCheckUpgrade(upgradeCB.isSelected());
                }
            });
            Object[] objects = { messageL, progressBar, upgradeCB };

            // Builds the pane here but creates the dialog only in upgrade, which attaches its own
            // listeners to it.
            pane = new JOptionPane(objects, JOptionPane.PLAIN_MESSAGE,
                    JOptionPane.YES_NO_OPTION, null, options, options[0]);
            initialized = true;
        }
    }

    public boolean upgradeAvailable() {
        try {
            if (LicenseManager.isJnlpEnabled()) {
                // no upgrade when running in JNLP mode
                return false;
            }
            init();
            // Any exception during setup, such as a network failure or a missing local jar, is
            // reported as no upgrade rather than passed on.
            return patches != null && patches.length > 0;
        } catch (Exception ex) {
            return false;
        }
    }
    
    public boolean isUpgrading() {
        return upgrading;
    }

    /**
     * Synchronized so that only one upgrade runs at a time. The worker thread is started before
     * the dialog exists, which is why upgraded() waits for the dialog field to be set.
     */
    public synchronized boolean upgrade() throws Exception {
        try {
            upgrading = true;
            cancel = false;
            completed = false;
            init();
            thread = new UpgraderThread(this);
            thread.start();

            updaterThread = new ProgressUpdater(this);

            dialog = pane.createDialog(frame, title);
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    upgraded();
                }
            });

            // Any change to the pane's value other than the initial UNINITIALIZED_VALUE comes from
            // the single Cancel button, so it cancels the download and marks the upgrade as
            // finished.
            pane.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String prop = e.getPropertyName();

                    if ((prop.equals(JOptionPane.VALUE_PROPERTY)
                            || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))
                            && e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
                        cancel();
                        upgraded();
                    }
                }
            });
            dialog.pack();
            Dimension p = frame.getSize();
            // Offsets the dialog by half the frame's size so that it sits in the middle of that
            // size.
            dialog.setLocation(p.width / 2 - dialog.getSize().width / 2, p.height / 2
                    - dialog.getSize().height / 2);
            // The dialog from createDialog is modal, so this call blocks until the dialog is
            // hidden; only after that are the worker's outcome and exception read.
            dialog.setVisible(true);
            if (exception != null) {
                throw exception;
            }
            // Reports success only if the work finished and was not cancelled.
            return !cancel && completed;
        } finally {
            upgrading = false;
        }
    }

    /**
     * Runs on the worker thread. It downloads the whole jar rather than applying patches one by
     * one, and takes the new version from the last, and therefore highest, patch name.
     */
    protected void doUpgrade() throws Exception {
        try {
            if (!upgradeAvailable()) {
                return;
            }
            cancel = false;
            started();
            File backup = localFile;
            int version = ConfigManager.getInstance().getLastPatch();
            File oldFile = new File(localFile.getAbsolutePath() + ".new");
            // The download is written to the jar's path plus ".new", next to the running jar.
            if (0 < patches.length) {
                if (!cancel) {
                    downloading(localFile.getAbsolutePath() + ".new", 1, 1);
                    // download the whole latest jar
                    File newPatchFile = new File(localFile.getAbsolutePath() + ".new");
                    InputStream in = new BufferedInputStream(new URL(downloadUrl + JARNAME)
                            .openStream());
                    OutputStream out = new BufferedOutputStream(
                            new FileOutputStream(newPatchFile));

                    // Progress is measured against the size of the current jar, so it is only an
                    // estimate: 4096 of 8192 bytes shows 50, and a larger new jar can pass 100.
                    long expectedLength = localFile.length();
                    long totalBytes = 0;
                    int length = 0;
                    byte[] buffer = new byte[8192];
                    CryptMain.getInstance().debug(
                            "Upgrade.upgrade downloading BEGIN oldlength " + expectedLength
                                    + "\n\n\n");
                    while ((length = in.read(buffer)) != -1 && !completed && !cancel) {
                        out.write(buffer, 0, length);
                        totalBytes += length;
                        updaterThread.progress((int) (100d * totalBytes / expectedLength));
                    }
                    in.close();
                    out.close();
                    if (cancel) {
                        cancel();
                    } else {
                        // the newest patch number becomes the last applied version
                        version = Integer.parseInt(patches[patches.length - 1]
                                .substring(patches[patches.length - 1].lastIndexOf('.') + 1));
                        CryptMain.getInstance().debug(
                                "Upgrade.upgrade downloaded new file " + newPatchFile + ", "
                                        + "length " + newPatchFile.length());
                    }
                } else {
                    cancel();
                }
            }
            File patchedFile = new File(localFile.getAbsolutePath() + ".new");
            // An empty or missing download is treated as a failure, and the leftover ".new" file
            // is deleted instead of being installed.
            if (!cancel && patchedFile.exists() && patchedFile.length() != 0) {
                if (!backup.equals(patchedFile)) {
                    CryptMain.getInstance().debug(
                            "Upgrade.upgrade renamed new file " + patchedFile + ", " + "length "
                                    + patchedFile.length() + ", old " + localFile.length());
                    // the old jar stays as .old until the new one is in its place
                    File oldJar = new File(localFile.getAbsolutePath() + ".old");
                    oldJar.delete();
                    localFile.renameTo(oldJar);
                    if (!patchedFile.renameTo(localFile)) {
                        oldJar.renameTo(localFile);
                        throw new IOException("Unable to replace " + localFile + " with " + patchedFile);
                    }
                }
                ConfigManager.getInstance().setLastPatch(version);
                ConfigManager.getInstance().saveProperties();
                CryptMain.getInstance().debug(
                        "Upgrade.upgrade " + localFile + ":" + localFile.length() + ", last ver "
                                + version);
            } else {
                oldFile.delete();
                patchedFile.delete();
            }
            // Removes any ".new0", ".new1", and so on, one for each patch index, left in the jar's
            // directory.
            for (int i = 0; i < patches.length; i++) {
                new File(localFile.getAbsolutePath() + ".new" + i).delete();
            }
            updaterThread.progress(100);
            upgraded();
        } catch (Exception ex) {
            CryptMain.getInstance().log("Upgrade.upgrade failed", ex);
            failed(ex);
            throw ex;
        } finally {
            done();
        }
    }

    /**
     * Works on fixed jar names in the jar's directory. An empty ".new" is deleted; otherwise an
     * existing ".new" replaces the jar, the old jar is kept as ".old", and result records whether
     * the final rename succeeded. Errors while reporting are ignored.
     */
    protected void rename() {
        File dir = localFile.getParentFile();
        File oldFile = new File(dir, "plexcrypt.jar.old");
        File jarFile = new File(dir, "plexcrypt.jar");
        File newFile = new File(dir, "plexcrypt.jar.new");
        File badFile = new File(dir, "plexcrypt.jar.bad");
        boolean result = false;
        if (newFile.exists() && newFile.length() == 0) {
            newFile.delete();
        } else if (newFile.exists()) {
            if (oldFile.exists()) {
                oldFile.delete();
            }
            jarFile.renameTo(oldFile);
            result = newFile.renameTo(jarFile);
        }
        try {
            messageL.setText("Upgraded " + localFile + ":" + localFile.length());
            CryptMain.getInstance().debug(
                    "Upgraded " + localFile + ":" + localFile.length() + ", renamed " + result);
        } catch (Exception ex2) {
        }
    }

    /**
     * Has an effect only on its first call after completed is cleared. It polls every 100 ms until
     * the dialog field is set, because the worker can finish before upgrade() has created the
     * dialog, then fills the bar and disposes of the dialog on the event thread.
     */
    final void upgraded() {
        if (completed) {
            return;
        }
        completed = true;
        while (dialog == null) {
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException ex) {
            }
        }

        if (dialog != null) {
            dialog.pack();
            updateProgress(null, 100);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destroy();
                }
            });
        }
    }

    private void destroy() {
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        }
    }

    /**
     * Runs on the event thread because Swing components are touched. A null or empty text leaves
     * the bar's string as it is and changes only the value.
     */
    private void updateProgress(final String text, final int perc) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (text != null && text.length() > 0) {
                    progressBar.setString(text);
                }
                progressBar.setValue(perc);
            }
        });
    }

    public void started() {
        messageL.setText("Starting to upgrade");
    }

    /**
     * Does nothing once the work is completed or already cancelled. It sets both flags so that the
     * download loop and ProgressUpdater stop, and it removes the partial ".new" download.
     */
    public void cancel() {
        if (completed || cancel)
            return;
        cancel = true;
        completed = true;
        File newFile = new File(localFile.getAbsolutePath() + ".new");
        newFile.delete();
        if (newFile.exists()) {
            System.out.println("Upgrade.cancel() failed to delete " + newFile);
        }
    }

    public void done() {
        completed = true;
    }

    public void downloading(String file, int pos, int total) {
        messageL.setText("Downloading " + file);
    }

    public void patching(String patch, File file, int pos, int total) {
        messageL.setText("Applying patch to " + file);
    }

    public void failed(java.lang.Exception ex) {
        messageL.setText("Failed to upgrade: " + ex);
        completed = true;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so it can be used
     * inside the field initializer expression in init.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    private static class UpgraderThread extends Thread {
        private final Upgrader upgrader;

        private UpgraderThread(Upgrader upgrader) {
            this.upgrader = upgrader;
        }

        /**
         * Resets the shared state before the work starts, keeps any failure for upgrade() to
         * rethrow, and always calls upgraded(), whatever the outcome.
         */
        public void run() {
            try {
                upgrader.exception = null;
                upgrader.completed = false;
                upgrader.cancel = false;
                upgrader.doUpgrade();
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
                upgrader.exception = ex;
            } finally {
                upgrader.upgraded();
            }
        }
    }

    static class ProgressUpdater extends Thread {
        int perc;

        final Upgrader upgrader;

        private ProgressUpdater(Upgrader upgrader) {
            this.upgrader = upgrader;
            this.perc = 0;
        }

        /**
         * Skips repeated values so that the event queue is not flooded with identical updates
         * during the download loop.
         */
        private void progress(final int perc) {
            if (this.perc == perc)
                return;
            this.perc = perc;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    upgrader.progressBar.setValue(perc);
                }
            });
        }

        /**
         * Creeps the bar up by one every interval until it reaches 90, slowing as it goes: every
         * 500 ms below 50 (about 25 s to get there), then every 1 s, 5 s and 10 s for each decade,
         * with 80 and above keeping 10 s. Once completed is set, it shows 100.
         */
        public void run() {
            int sleep = 500;
            while (!upgrader.completed) {
                try {
                    if (perc < 90) {
                        perc++;
                    }
                    upgrader.updateProgress("", perc);
                    if (perc < 50) {
                        sleep = 500;
                    } else if (perc < 60) {
                        sleep = 1000;
                    } else if (perc < 70) {
                        sleep = 5000;
                    } else if (perc < 80) {
                        sleep = 10000;
                    }
                    try {
                        Thread.currentThread().sleep(sleep);
                    } catch (InterruptedException ex) {
                    }
                } catch (Exception ex) {
                    ;
                }
            }
            upgrader.updateProgress("", 100);
        }
    }

    /**
     * An inner class, so that it can read mainjar, which init sets before it lists the directory.
     * Only an exact name match is accepted.
     */
    protected class JarFilter implements FileFilter {
        public boolean accept(File pathname) {
            return pathname != null && pathname.getName().equals(mainjar);
        }
    }
}
