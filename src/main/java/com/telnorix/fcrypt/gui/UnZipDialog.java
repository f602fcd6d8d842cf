/*
 * Provides a Swing panel for extracting a zip archive: the user picks an archive and an existing
 * output directory, sees the archive's entries listed by name and size, and then runs the
 * extraction. Choosing or typing an input path calls InputFiles.refresh, which reads the entries
 * through getData and swaps in a new table model. The unzip button checks both fields, calls
 * Archiver.unzip with a new OverridePrompter that decides on existing files, and then closes the
 * dialog. showDialog creates and stores the dialog that the unzip button closes and that refresh
 * repacks, so it has to be called before an extraction can close the window.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.ReTextField;
import com.telnorix.util.Archiver;
import com.telnorix.util.Overrider;

import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This class provides UI for Unzipping the file
 * 
 */
public class UnZipDialog extends JPanel {
    /**
     * this instance makes decisions about overwriting the files by prompting
     * the user
     */
    public static class OverridePrompter implements Overrider {
        /**
         * Starts at 0, which matches none of the OVERWRITE_ constants, so the first conflict
         * always prompts with "yes" as the default. It then holds the last answer: YES and NO only
         * move the default button, while ALL and NONE answer every later call without asking.
         */
        private int overwrite;
        private String              title = ConfigManager.getInstance()
                                            .getString("plexcrypt.gui.duplicateFileError");

        /**
         * Returns true to overwrite f. For example, after the user picks "no to all" on the first
         * conflict, overwrite becomes OVERWRITE_NONE, and every later file returns false at once
         * with no dialog.
         */
        public boolean override(File f) {
            if (overwrite == OVERWRITE_ALL)
                return true;
            else if (overwrite == OVERWRITE_NONE)
                return false;
            String msg = ConfigManager
                    .getInstance()
                    .messageFormatWithKey(
                            "plexcrypt.gui.duplicateFileQuestion",
                            new Object[] { f.getAbsolutePath() });

            // Index into OVERWRITE_OPTIONS of the preselected button; 0 (yes) unless the previous
            // answer was "no".
            int defaultVal = 0;
            if (overwrite == OVERWRITE_YES) {
                defaultVal = 0;
            } else if (overwrite == OVERWRITE_NO) {
                defaultVal = 1;
            }
            // x is the index of the chosen entry in OVERWRITE_OPTIONS, or
            // JOptionPane.CLOSED_OPTION (-1) if the dialog is dismissed, which falls through every
            // branch below.
            int x = JOptionPane.showOptionDialog(null, msg, title,
                                                 JOptionPane.DEFAULT_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null, OVERWRITE_OPTIONS,
                                                 OVERWRITE_OPTIONS[defaultVal]);
            if (x == 0) {
                overwrite = OVERWRITE_YES;
                return true;
            } else if (x == 1) {
                overwrite = OVERWRITE_NO;
                return false;
            } else if (x == 2) {
                overwrite = OVERWRITE_ALL;
                return true;
            } else if (x == 3) {
                overwrite = OVERWRITE_NONE;
                return false;
            }
            // closed without an answer: the file is kept
            return false;
        }
    }

    /**
     * The four answer states are distinct non-zero values, so the prompter's initial 0 is never
     * mistaken for a remembered answer.
     */
    public static final int OVERWRITE_ALL  = 101;

    public static final int OVERWRITE_NONE = 102;

    public static final int OVERWRITE_YES  = 103;

    public static final int OVERWRITE_NO   = 104;

    /**
     * The order here must match the index checks in override: 0 yes, 1 no, 2 yes to all, 3 no to
     * all.
     */
    static final Object[]   OVERWRITE_OPTIONS           = {
        ConfigManager.getInstance()
                .getString("plexcrypt.gui.yes"), ConfigManager.
            getInstance().getString("plexcrypt.gui.no"), ConfigManager.
            getInstance().
            getString("plexcrypt.gui.yesToAll"), ConfigManager.getInstance().
            getString("plexcrypt.gui.noToAll")
                                                        };

    /**
     * Header for the entries table; its two columns line up with the two-element rows that getData
     * builds.
     */
    private static final Object[] COLS = { ConfigManager.getInstance()
                                               .getString("plexcrypt.gui.filename"),
                                          ConfigManager.getInstance()
                                               .getString("plexcrypt.gui.size") };

    /**
     * Holds the archive path; the unzip button reads it back as the input file.
     */
    private ReTextField                    inFileF;

    /**
     * Holds the target directory path, either typed or filled in by the chooser.
     */
    private JTextField                     outFileF;

    private InputFiles inputFiles;

    /**
     * Stays null until showDialog runs, so the constructor's initial refresh skips the pack.
     */
    private javax.swing.JDialog dialog;

    private File[] initialFiles;

    /**
     * Builds one {name, size} row per entry, in the order the zip lists them. A file that is not a
     * zip makes the ZipFile constructor throw an IOException. An entry whose size is unknown
     * reports -1, and a size above Integer.MAX_VALUE is truncated by the int cast.
     */
    private static Object[][] getData(File inFile) throws IOException {
        ZipFile in = new ZipFile(inFile);
        Enumeration zipEntries = in.entries();
        List tmp = new ArrayList();
        while (zipEntries.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) zipEntries.nextElement();
            tmp.add(new Object[] { ze.getName(),
                                   new Integer((int) ze.getSize()) });
        }
        in.close();
        // DefaultTableModel takes an Object[][], so the list of rows is copied into a sized array.
        Object data[][] = new Object[tmp.size()][];
        for (int i = 0; i < tmp.size(); i++) {
            data[i] = (Object[]) tmp.get(i);
        }
        return data;
    }

    /**
     * Table of archive entries; it keeps its owner so it can repack the owner's dialog once the
     * row count changes.
     */
    private static class InputFiles extends javax.swing.JTable {
        private final UnZipDialog owner;

        private InputFiles(UnZipDialog owner) {
            this.owner = owner;
        }

        /**
         * On failure it logs and shows the error without rethrowing, so the table keeps whatever
         * model it had before.
         */
        public synchronized void refresh(File f) {
            try {
                setModel(new javax.swing.table.DefaultTableModel(getData(f),
                                                                 COLS));
                // Repacking lets the dialog grow or shrink to fit the new rows.
                if (owner.dialog != null)
                    owner.dialog.pack();
            } catch (Exception e) {
                CryptMain.getInstance()
                        .log("Failed to read zip file " + f, e);
                JOptionPane.showMessageDialog(null, e.getMessage(), e.getMessage(),
                                              JOptionPane.ERROR_MESSAGE);

            }
        }
    }

    /**
     * Constructs UnZipDialog with initial set of files
     * @param initialFiles
     * @exception Exception
     */
    public UnZipDialog(File initialFiles[]) throws Exception {
        this.initialFiles = initialFiles;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // add infile
        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.CENTER));
            JButton b = new JButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.infile")
                    + ":");
            p.add(b);
            inFileF = new ReTextField(p, "", 30);
            try {
                // Runs when the field's text is set: empty text is ignored, a missing path shows
                // an error, and an existing path reloads the table. If the listener cannot be
                // registered, the exception is swallowed and typed paths no longer refresh the
                // table.
                inFileF.addTextListener(new ReTextField.TextListener() {
                    public void setText(String text) {
                        if (text.length() == 0)
                            return;
                        java.io.File f = new java.io.File(text);
                        if (!f.exists()) {
                            JOptionPane.showMessageDialog(null, "No Such File "
                                                                + text,
                                    "No Such File " + text,
                                    JOptionPane.ERROR_MESSAGE);
                        } else {
                            // inputFiles is only created later in the constructor, so the check
                            // covers text set before that point.
                            if (inputFiles != null)
                                inputFiles.refresh(f);
                        }
                    }

                    public void becameNonEmpty() {
                    }

                    public void becameEmpty() {
                    }

                }, false);
            } catch (java.util.TooManyListenersException e) {
                // ignore
            }
            p.add(inFileF);
            // Input chooser: it opens in the last used directory, saves the browsed directory
            // back, and broadcasts it as a DirSelectionEvent before the chosen file is used.
            b.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        javax.swing.JFileChooser fd = new javax.swing.JFileChooser();
                        File selectedDir = ConfigManager.getInstance()
                                .getLastLoadDir();
                        if (selectedDir != null)
                            fd.setCurrentDirectory(selectedDir);
                        fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        ExtFileFilter filter = new ExtFileFilter();
                        filter.addExtension("zip");
                        filter.addExtension("*");
                        fd.setFileFilter(filter);
                        fd.setDialogTitle(ConfigManager.getInstance()
                                .getString("plexcrypt.gui.infile"));
                        int c = fd
                                .showDialog(null, ConfigManager.getInstance()
                                        .getString("plexcrypt.gui.infile"));
                        if (c != JFileChooser.APPROVE_OPTION)
                            return;
                        // The directory is saved as soon as the chooser is approved, before the
                        // selected file is checked for null.
                        ConfigManager.getInstance().setLastLoadDir(
                                fd.getCurrentDirectory());

                        // notify everyone
                        try {
                            DirSelectionEvent dse = new DirSelectionEvent(this,
                                    new File[] { fd.getCurrentDirectory() });
                            DispatcherSupport.getInstance()
                                    .fireDirSelectionEvent(dse);
                        } catch (Throwable ta) {
                            ta.printStackTrace();
                        }
                        File f = fd.getSelectedFile();
                        if (f == null)
                            return;
                        inFileF.setText(f.getAbsolutePath());
                        if (inputFiles != null)
                            inputFiles.refresh(f);
                    } catch (Exception ex) {
                        CryptMain.getInstance().log(
                                "Failed to select input file", ex);
                        JOptionPane.showMessageDialog(null, ex.getMessage(),
                                ex.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            add(p);
        }
        // files table
        {
            JPanel buttons = new JPanel();
            buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
            inputFiles = new InputFiles(this);
            add(new JScrollPane(inputFiles));
            JButton outB = new JButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.outdir")
                    + ":");
            buttons.add(outB);
            outFileF = new JTextField(30);
            buttons.add(outFileF);
            // Output chooser: it accepts only directories and is parented to the main frame.
            // Unlike the input chooser, it fills the field first and then broadcasts and saves the
            // directory.
            outB.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        javax.swing.JFileChooser fd = new javax.swing.JFileChooser();
                        File selectedDir = ConfigManager.getInstance()
                                .getLastLoadDir();
                        if (selectedDir != null)
                            fd.setCurrentDirectory(selectedDir);
                        fd.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        int c = fd.showSaveDialog(CryptMain.getInstance()
                                .getFrame());
                        if (c != JFileChooser.APPROVE_OPTION)
                            return;
                        File f = fd.getSelectedFile();
                        if (f == null)
                            return;
                        outFileF.setText(f.getAbsolutePath());
                        try {
                            DirSelectionEvent dse = new DirSelectionEvent(this,
                                    new File[] { fd.getCurrentDirectory() });
                            DispatcherSupport.getInstance()
                                    .fireDirSelectionEvent(dse);
                        } catch (Throwable ta) {
                            ta.printStackTrace();
                        }
                        ConfigManager.getInstance().setLastLoadDir(
                                fd.getCurrentDirectory());
                    } catch (Exception ex) {
                        CryptMain.getInstance().log(
                                "Failed to select output file", ex);
                        JOptionPane.showMessageDialog(null, ex.getMessage(),
                                ex.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            JButton doB = new JButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.unzip"));
            doB.setIcon(new ImageIcon(getClass().getResource("/resources/images/FolderOut.gif")));
            // Checks run in order (input set, output set, output is a directory) and each throws
            // an IOException whose message goes to the error dialog. Every Throwable is caught, so
            // a failed extraction leaves the dialog open for another try.
            doB.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        if (inFileF.getText().length() == 0) {
                            throw new IOException("No input file is specified");
                        }
                        if (outFileF.getText().length() == 0) {
                            throw new IOException("No output file is specified");
                        }
                        File outDir = new File(outFileF.getText());
                        // isDirectory is also false for a path that does not exist, so the output
                        // directory has to exist already.
                        if (!outDir.isDirectory()) {
                            throw new IOException("Output file "
                                    + outFileF.getText()
                                    + " is not directory");
                        }
                        // A new prompter for each run means "yes to all" and "no to all" last only
                        // for this extraction.
                        Archiver.unzip(new File(inFileF.getText()), outDir,
                                new OverridePrompter());
                        // Closes the dialog that showDialog created, but only once the extraction
                        // has returned without an exception.
                        dialog.setVisible(false);
                        dialog.dispose();
                    } catch (Throwable e2) {
                        CryptMain.getInstance().log(
                                "Failed to unzip file", e2);
                        JOptionPane.showMessageDialog(null, e2.getMessage(),
                                e2.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            buttons.add(doB);
            add(buttons);
        }
        // Preselects an input from the files passed in: first pass, the first name ending in "zip"
        // in any case (for example "DATA.ZIP", or "xzip" with no dot); otherwise the first regular
        // file that opens as a zip.
        if (initialFiles != null && initialFiles.length > 0) {
            try {
                // Tells the second pass whether the first pass already loaded a file.
                boolean refreshed = false;
                for (int i = 0; i < initialFiles.length; i++) {
                    if (initialFiles[i].getName().toLowerCase().
                        endsWith("zip")) {
                        inFileF.setText(initialFiles[i].getAbsolutePath());
                        inputFiles.refresh(initialFiles[i]);
                        refreshed = true;
                        break;
                    }
                }

                if (!refreshed) {
                    for (int i = 0; i < initialFiles.length; i++) {
                        if (initialFiles[i].isFile()) {
                            // Works as a probe: refresh handles its own errors, but getData throws
                            // for a non-zip file, which jumps to the catch with the field still
                            // empty and no later file tried.
                            getData(initialFiles[i]);
                            inFileF.setText(initialFiles[i].getAbsolutePath());
                            inputFiles.refresh(initialFiles[i]);
                            break;
                        }
                    }
                }
            } catch (Exception e3) {
                // Only the first regular file is probed, so a non-zip there leaves the panel empty
                // and is only logged.
                CryptMain.getInstance().log("Failed to refresh file", e3);
            }
        }
    }

    /**
     * shows JDialog
     */
    public void showDialog() {
        // create dialog
        Object[] options = { ConfigManager.getInstance()
                              .getString("plexcrypt.gui.cancel") };
        // Wraps this panel as the message of an option pane whose only button is Cancel; choosing
        // it closes the dialog.
        JOptionPane optionPane = new JOptionPane(this,
                                                 JOptionPane.PLAIN_MESSAGE,
                                                 JOptionPane.DEFAULT_OPTION,
                                                 null, options, options[0]);
        // Stores the dialog in the field that the unzip button closes and that refresh repacks.
        dialog = optionPane.createDialog(null, ConfigManager.getInstance().
                                         getString("plexcrypt.gui.unzip"));
        // Together with the empty windowClosing, this means the title-bar close button does
        // nothing, so the window closes only through Cancel or a successful unzip.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new java.awt.event.WindowAdapter() {
            // closing through the window frame is ignored
            public void windowClosing(java.awt.event.WindowEvent e) {
            }
        });
        // Sizes the window to the panel, including any rows loaded from the initial files.
        dialog.pack();
        dialog.setModal(true);
        // Since the dialog is modal, this call blocks the caller until the dialog is hidden.
        dialog.show();
    }

}
