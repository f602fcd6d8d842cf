/*
 * Lets the user gather files and directories into a list and shred them, with progress shown while
 * each one is overwritten. InputFiles edits the list held by a shared FileManager through its add,
 * remove and clear buttons. The outer panel's shred button turns the manager's contents into a
 * File array and hands it to a ShredProgress started on a pool thread. The work loop in
 * ShredProgress shreds each file with the configured iteration count and checks a TaskAborter
 * between files, so a cancel stops the run before the next file starts. When the ShredProgress
 * constructor returns, the dialog created in showDialog is hidden and disposed.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.TaskAborter;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.Shredder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.SyncFailedException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ShredDialog extends javax.swing.JPanel {
    /**
     * Shared with InputFiles, so edits made through its buttons are exactly what the shred button
     * reads.
     */
    private FileManager fileMgr;
    private InputFiles inFiles;
    private ReTextField outFileF;
    private JDialog dialog;
    /**
     * Files passed to the constructor, added to the manager once the panel is built.
     */
    private File[] initialFiles;

    /**
     * Progress task for one shred run over a fixed array of files, with work and cancelled tied
     * together through the aborter field.
     */
    public class ShredProgress extends Progresser {
        private File files[];

        /**
         * The aborter field initializer has already run by the time this body starts, because
         * initializers run right after the superclass constructor, so it exists before download is
         * called.
         */
        public ShredProgress(File[] files) throws Exception {
            this.files = files;
            download(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.shred"), false);
        }

        /**
         * The abort flag is raised before the superclass handling, so the work loop sees it at its
         * next check between files.
         */
        public void cancelled() {
            try {
                aborter.setAbort(true);
            } catch (Exception t) {
                CryptMain.getInstance().log("Failed to cancel", t);
                JOptionPane.showMessageDialog(null, t.getMessage(), t
                        .getMessage(), JOptionPane.ERROR_MESSAGE);
            }
            super.cancelled();
        }

        public void work() {
            try {
                // Clears any abort left over from an earlier run before the loop starts testing
                // it.
                aborter.reset();
                int iterations = ConfigManager.getInstance()
                        .getShredIterations();
                // The abort flag is checked only between files, so a file already being shredded
                // is finished first.
                for (int i = 0; i < files.length && !aborter.isAbort(); i++) {
                    // Percent is taken before file i is processed. With 4 files the steps are 0,
                    // 25, 50 and 75, and the finally block brings the bar to 100.
                    double percent = ((double) 100 * i) / files.length;
                    updateProgress("Shredding " + files[i] + " [" + (i + 1)
                            + "/" + files.length + "...", (int) percent);
                    // A failure on one file jumps to the catch blocks and ends the loop, so the
                    // remaining files are not shredded.
                    Shredder.doShred(files[i], iterations);
                }
            } catch (SyncFailedException sfe) {
                CryptMain.getInstance().log("Failed to shred", sfe);
                JOptionPane.showMessageDialog(null, sfe.getMessage(), sfe
                        .getMessage(), JOptionPane.ERROR_MESSAGE);
            } catch (Exception t) {
                CryptMain.getInstance().log("Failed to shred", t);
                JOptionPane.showMessageDialog(null, t.getMessage(), t
                        .getMessage(), JOptionPane.ERROR_MESSAGE);
            } finally {
                // Runs on success, on failure and after an abort alike, so the bar always ends at
                // 100.
                updateProgress("Shred completed.", 100);
            }
        }

        TaskAborter aborter = new TaskAborter();
    }

    /**
     * List panel whose buttons change the FileManager, with the FileListModel built on that
     * manager showing the result; button enabling follows list size and selection.
     */
    private static class InputFiles extends JPanel implements ActionListener,
            ListSelectionListener {
        /**
         * Holds the shortest-path directory from which files were added.
         */
        private File cwd;
        private FileManager fileManager;
        private FileListModel fileModel;
        private JList fileList;
        private JButton addButton;
        private JButton removeButton;
        private JButton clearButton;

        private InputFiles(FileManager fileManager) {
            this.fileManager = fileManager;
            this.fileModel = new FileListModel(fileManager);
            this.fileList = new JList();
            this.addButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.add"));
            this.removeButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.remove"));
            this.clearButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.clear"));
            setLayout(new BorderLayout());
            JScrollPane scrollPane = new JScrollPane(fileList);
            add(scrollPane, BorderLayout.CENTER);

            fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            fileList.setModel(fileModel);
            fileList.addListSelectionListener(this);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout());
            buttonPanel.add(addButton);
            buttonPanel.add(removeButton);
            buttonPanel.add(clearButton);
            add(buttonPanel, BorderLayout.SOUTH);
            addButton.addActionListener(this);
            removeButton.addActionListener(this);
            clearButton.addActionListener(this);

            removeButton.setEnabled(false);
            clearButton.setEnabled(false);

            setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexcrypt.gui.infiles")));
        }

        /**
         * Removal only goes through the manager, and the list model built on it is what the JList
         * shows.
         */
        public synchronized void remove() {
            int selected[] = fileList.getSelectedIndices();
            if (selected == null || selected.length == 0)
                return;
            // remove from the highest index down so earlier removals don't shift later ones
            for (int i = selected.length - 1; i >= 0; i--) {
                fileManager.remove(selected[i]);
            }
        }

        /**
         * Always removes index 0, so the loop ends only when removal through the manager brings
         * the model size down to zero.
         */
        public synchronized void clear() {
            while (fileModel.getSize() > 0) {
                fileManager.remove(0);
            }
            clearButton.setEnabled(fileModel.getSize() > 0);
        }

        /**
         * Dispatches on which of the three buttons fired, since this one listener serves all of
         * them.
         */
        public void actionPerformed(ActionEvent ae) {
            if (ae.getSource() == removeButton) {
                remove();
            } else if (ae.getSource() == clearButton) {
                clear();
            } else if (ae.getSource() == addButton) {
                try {
                    JFileChooser chooser = new JFileChooser();
                    // Reopens the chooser in the last directory used, if one was saved.
                    File lastDir = ConfigManager.getInstance()
                            .getLastLoadDir();
                    if (lastDir != null) {
                        chooser.setCurrentDirectory(lastDir);
                    }
                    chooser
                            .setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    chooser.setMultiSelectionEnabled(true);
                    chooser
                            .setDialogTitle(ConfigManager.getInstance()
                                    .getString("plexcrypt.gui.addFile"));
                    if (chooser.showDialog(null, ConfigManager.getInstance()
                            .getString("plexcrypt.gui.add")) != JFileChooser.APPROVE_OPTION) {
                        // A cancelled chooser returns here before the clear-button update at the
                        // end of this branch.
                        return;
                    }
                    // A failure while announcing the directory is only printed, so adding the
                    // chosen files still goes ahead.
                    try {
                        File dirs[] = new File[] { chooser
                                .getCurrentDirectory() };
                        DirSelectionEvent dse = new DirSelectionEvent(this,
                                dirs);
                        DispatcherSupport.getInstance().fireDirSelectionEvent(dse);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    // Remembered so the next add starts in this directory.
                    ConfigManager.getInstance().setLastLoadDir(
                            chooser.getCurrentDirectory());
                    File[] files = chooser.getSelectedFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        fileManager.addFile(files[i]);
                    }
                    // cwd only moves to a directory with a shorter path. For example, after
                    // /home/u/docs/a, adding from /home/u/docs replaces it, while adding later
                    // from /home/u/docs/a/b leaves it alone.
                    if (files.length > 0
                            && (cwd == null || chooser.getCurrentDirectory()
                                    .getAbsolutePath().length() < cwd
                                    .getAbsolutePath().length())) {
                        cwd = chooser.getCurrentDirectory();
                    }
                } catch (Throwable t) {
                    CryptMain.getInstance().log("Failed to add file", t);
                    JOptionPane.showMessageDialog(null, t.getMessage(), t
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
                // Reached after a successful add or a handled failure, so the clear button follows
                // the current list size.
                clearButton.setEnabled(fileModel.getSize() > 0);
            }
        }

        /**
         * Runs on every selection change: remove needs a selection and clear needs a non-empty
         * list.
         */
        public void valueChanged(ListSelectionEvent lse) {
            clearButton.setEnabled(fileModel.getSize() > 0);
            int selected[] = fileList.getSelectedIndices();
            removeButton.setEnabled(selected != null && selected.length > 0);
        }
    }

    /**
     * Builds the list and the shred button first, then loads the initial files into the manager.
     */
    public ShredDialog(File files[]) throws Exception {
        this.initialFiles = files;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        fileMgr = new FileManager();
        inFiles = new InputFiles(fileMgr);
        this.add(inFiles);
        {
            JPanel button = new JPanel();
            button.setLayout(new FlowLayout(FlowLayout.CENTER));
            JButton shredButton = new JButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.shred"));
            shredButton.setIcon(new ImageIcon(getClass().getResource(
                    "/toolbarButtonGraphics/general/Delete24.gif")));
            shredButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    try {
                        ArrayList list = fileMgr.getFiles();
                        // An empty list is turned into an exception so it goes through the same
                        // log-and-message path as other failures.
                        if (list.size() <= 0) {
                            throw new IOException("No input file is specified");
                        }
                        final File[] files = Shredder.toFiles(list);

                        // The shred runs on a pool thread so the event thread is not blocked while
                        // it works.
                        ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
                            public void run() {
                                try {
                                    // The dialog is closed only after the ShredProgress
                                    // constructor returns; if it throws, the dialog stays open and
                                    // an error event is fired.
                                    new ShredProgress(files);
                                    // dialog comes from showDialog, which must have run first; it
                                    // has, since the button is only reachable inside that dialog.
                                    dialog.setVisible(false);
                                    dialog.dispose();
                                } catch (Exception e) {
                                    DispatcherSupport.getInstance().fireErrorEvent(
                                            "Failed to shred", e);
                                }
                            }
                        });
                    } catch (Throwable t) {
                        CryptMain.getInstance().log("Failed to shred file", t);
                        JOptionPane.showMessageDialog(null, t.getMessage(), t
                                .getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            button.add(shredButton);
            add(button);
        }
        // One loop under one try: if adding a file fails, the rest of the array is skipped and the
        // failure is only logged.
        if (initialFiles != null && initialFiles.length > 0) {
            try {
                for (int i = 0; i < initialFiles.length; i++) {
                    fileMgr.addFile(initialFiles[i]);
                }
            } catch (Exception e) {
                CryptMain.getInstance().log("Failed to refresh file", e);
            }
        }
    }

    public void showDialog() {
        Object options[] = { ConfigManager.getInstance().getString(
                "plexcrypt.gui.cancel") };
        dialog = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, options, options[0])
                .createDialog(null, ConfigManager.getInstance().getString(
                        "plexcrypt.gui.shred"));
        // With the close action disabled and an empty windowClosing handler, only the cancel
        // option closes the dialog.
        dialog
                .setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });
        dialog.pack();
        // Made modal before show, so show blocks the caller until the dialog is dismissed.
        dialog.setModal(true);
        dialog.show();

    }
}
