/*
 * Builds a panel for packing chosen files and folders into one zip archive, and shows it in a
 * modal dialog. The nested InputFiles panel edits the input list through a FileManager that it
 * shares with the outer panel. It also tracks cwd, the shortest directory path the user has picked
 * from, which is passed to Archiver as the base. The output name comes from a text field or a save
 * chooser, and both add a .zip suffix when the file name has no dot. Construct it with optional
 * starting files, then call showDialog; the zip action closes the dialog that showDialog creates.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;
import com.telnorix.util.Archiver;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TooManyListenersException;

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

/**
 * Vertical stack holding the input-file panel and the output row; the output row also carries the
 * zip button.
 */
public class ZipDialog extends JPanel {
    /**
     * Assigned in showDialog; the zip action hides and disposes it after a successful archive.
     */
    private JDialog dialog;

    private InputFiles inFiles;

    private FileManager fileMgr;

    private ReTextField outFileF;

    /**
     * Files given to the constructor, possibly null; any non-empty array is preloaded into the
     * list.
     */
    private File[] initialFiles;

    /**
     * List of input files with Add, Remove and Clear buttons; it listens to its own buttons and to
     * list selection so it can keep the buttons' enabled state in step.
     */
    private static class InputFiles extends JPanel implements ActionListener,
            ListSelectionListener {
        private JList fileList;

        private FileManager fileManager;

        private FileListModel fileModel;

        private JButton addButton, removeButton, clearButton;

        /**
         * Base directory handed to the archiver; null until a file is added through the chooser or
         * preloaded by the outer constructor.
         */
        private File cwd;

        private InputFiles(FileManager fileManager) {
            this.fileManager = fileManager;
            // The list model wraps the same FileManager the outer dialog fills and archives from,
            // so the list and the archive inputs share one source.
            this.fileModel = new FileListModel(this.fileManager);
            this.fileList = new JList();

            this.addButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.add"));
            this.removeButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.remove"));
            this.clearButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.clear"));

            this.setLayout(new BorderLayout());
            this.add(new JScrollPane(this.fileList), BorderLayout.CENTER);
            this.fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            this.fileList.setModel(this.fileModel);
            this.fileList.addListSelectionListener(this);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout());
            buttonPanel.add(this.addButton);
            buttonPanel.add(this.removeButton);
            buttonPanel.add(this.clearButton);
            this.add(buttonPanel, BorderLayout.SOUTH);

            this.addButton.addActionListener(this);
            this.removeButton.addActionListener(this);
            this.clearButton.addActionListener(this);

            // Nothing is listed or selected yet, so only Add starts enabled.
            removeButton.setEnabled(false);
            clearButton.setEnabled(false);

            this
                    .setBorder(BorderFactory
                            .createTitledBorder(ConfigManager.getInstance()
                                    .getString("plexcrypt.gui.infiles")));
        }

        public synchronized void remove() {
            int[] indexes = this.fileList.getSelectedIndices();
            if (indexes == null || indexes.length == 0)
                return;
            // Walks the selected indices from last to first so earlier removals do not shift the
            // ones still to go; with rows 1 and 3 selected, removing 1 first would turn 3 into 2.
            for (int i = indexes.length - 1; i >= 0; i--) {
                fileManager.remove(indexes[i]);
            }
        }

        public synchronized void clear() {
            // Removes the head entry repeatedly until the model reports zero entries.
            while (fileModel.getSize() > 0) {
                fileManager.remove(0);
            }
            this.clearButton.setEnabled(fileModel.getSize() > 0);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == this.removeButton) {
                remove();
            } else if (e.getSource() == this.clearButton) {
                clear();
            } else if (e.getSource() == this.addButton) {
                try {
                    JFileChooser fileChooser = new JFileChooser();
                    // Starts the chooser in the directory remembered from the last load, when one
                    // is stored.
                    File lastDir = ConfigManager.getInstance().getLastLoadDir();
                    if (lastDir != null) {
                        fileChooser.setCurrentDirectory(lastDir);
                    }

                    fileChooser
                            .setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    fileChooser.setMultiSelectionEnabled(true);
                    fileChooser
                            .setDialogTitle(ConfigManager.getInstance()
                                    .getString("plexcrypt.gui.addFile"));

                    int returnVal = fileChooser.showDialog(null,
                            ConfigManager.getInstance().getString(
                                    "plexcrypt.gui.add"));
                    // Cancel or a chooser error leaves the list unchanged.
                    if (returnVal != JFileChooser.APPROVE_OPTION) {
                        return;
                    }

                    // notify of dir change
                    try {
                        // Failures while notifying are only printed, so the selected files are
                        // still added below.
                        File[] dirs = new File[1];
                        dirs[0] = fileChooser.getCurrentDirectory();
                        DirSelectionEvent dirChangeEvent = new DirSelectionEvent(
                                this, dirs);
                        DispatcherSupport.getInstance()
                                .fireDirSelectionEvent(dirChangeEvent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    // Remembers this directory so the next chooser opens there.
                    ConfigManager.getInstance().setLastLoadDir(
                            fileChooser.getCurrentDirectory());
                    File[] files = fileChooser.getSelectedFiles();
                    for (int i = 0; files != null && i < files.length; i++) {
                        fileManager.addFile(files[i]);
                    }

                    // Keeps the shortest directory path seen so far: after picking from
                    // /home/u/docs (12 chars), a later pick from /home/u (7 chars) replaces it,
                    // but one from /home/u/docs/old does not.
                    if (files.length > 0
                            && (cwd == null || (fileChooser
                                    .getCurrentDirectory().getAbsolutePath()
                                    .length() < cwd.getAbsolutePath().length()))) {
                        cwd = fileChooser.getCurrentDirectory();
                    }
                } catch (Throwable t) {
                    // Any failure is logged and shown in an error box that uses the message as
                    // both text and title.
                    CryptMain.getInstance().log("Failed to add file", t);
                    JOptionPane.showMessageDialog(null, t.getMessage(), t
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
                // Refreshes Clear after every add attempt, including a failed one.
                this.clearButton.setEnabled(fileModel.getSize() > 0);
            }
        }

        /**
         * Clear depends on the list having entries, and Remove on at least one selected row.
         */
        public void valueChanged(ListSelectionEvent e) {
            this.clearButton.setEnabled(fileModel.getSize() > 0);
            int[] indexes = this.fileList.getSelectedIndices();
            this.removeButton.setEnabled(indexes != null && indexes.length > 0);
        }
    }

    /**
     * Builds the input panel and the output row, wires the chooser and zip actions, then preloads
     * any given files.
     */
    public ZipDialog(File[] files) throws Exception {
        this.initialFiles = files;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        this.fileMgr = new FileManager();
        this.inFiles = new InputFiles(this.fileMgr);
        this.add(this.inFiles);

        JPanel oPanel = new JPanel();
        oPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton ofButton = new JButton(new StringBuffer().append(
                ConfigManager.getInstance().getString("plexcrypt.gui.outfile"))
                .append(":").toString());
        oPanel.add(ofButton);
        outFileF = new ReTextField(oPanel, "", 30);
        try {
            // If the field throws TooManyListenersException, the suffix listener is simply not
            // installed and construction continues.
            outFileF.addTextListener(new ReTextField.TextListener() {
                public void setText(String text) {
                    // An empty field is left alone; otherwise the field's current text is reread
                    // and checked.
                    if (text.length() == 0) {
                        return;
                    }
                    text = outFileF.getText();
                    // Only the last path element is checked: for /my.dir/out the name out has no
                    // dot, so the text becomes /my.dir/out.zip, while out.tar is kept as it is.
                    if (new File(text).getName().indexOf(".") == -1)
                        outFileF.setText(new StringBuffer().append(text)
                                .append(".zip").toString());
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (TooManyListenersException tooManyE) {
        }
        oPanel.add(outFileF);
        // Output chooser: a files-only save dialog filtered for zip, followed by the same dot rule
        // as the text listener.
        ofButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    JFileChooser fileChooser = new JFileChooser();
                    File cwd = ConfigManager.getInstance().getLastLoadDir();
                    if (cwd != null) {
                        fileChooser.setCurrentDirectory(cwd);
                    }
                    fileChooser
                            .setFileSelectionMode(JFileChooser.FILES_ONLY);
                    ExtFileFilter filter = new ExtFileFilter();
                    filter.addExtension("zip");
                    filter.addExtension("*");
                    fileChooser.setFileFilter(filter);
                    int returnVal = fileChooser.showSaveDialog(CryptMain
                            .getInstance().getFrame());
                    if (returnVal != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    File f = fileChooser.getSelectedFile();
                    if (f == null) {
                        return;
                    }
                    outFileF.setText(f.getAbsolutePath());
                    String text = outFileF.getText();
                    if (new File(text).getName().indexOf(".") == -1)
                        outFileF.setText(new StringBuffer().append(text)
                                .append(".zip").toString());

                    // notify of dir change
                    try {
                        // Notification errors are only printed, so the remembered directory below
                        // is still updated.
                        File[] dirs = new File[1];
                        dirs[0] = fileChooser.getCurrentDirectory();
                        DirSelectionEvent dirChangeEvent = new DirSelectionEvent(
                                this, dirs);
                        DispatcherSupport.getInstance()
                                .fireDirSelectionEvent(dirChangeEvent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    ConfigManager.getInstance().setLastLoadDir(
                            fileChooser.getCurrentDirectory());
                } catch (Exception exc) {
                    CryptMain.getInstance().log("Failed to select output file",
                            exc);
                    JOptionPane.showMessageDialog(null, exc.getMessage(), exc
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        this.add(oPanel);

        JButton zipButton = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.zipfile"));
        zipButton.setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/winzip.gif")));

        zipButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    ArrayList files = fileMgr.getFiles();
                    // Both inputs are checked first; throwing IOException routes the problem to
                    // the shared error box below.
                    if (files.size() <= 0) {
                        throw new IOException("No input file is specified");
                    }
                    if (outFileF.getText().length() == 0) {
                        throw new IOException("No output file is specified");
                    }
                    File outFile = new File(outFileF.getText());
                    // Enforces a .zip ending regardless of case, so out.tar becomes out.tar.zip
                    // and OUT.ZIP is kept; the field is updated too, so it shows the name actually
                    // written.
                    if (!outFileF.getText().toLowerCase().endsWith(".zip")) {
                        outFileF.setText(new StringBuffer().append(
                                outFileF.getText()).append(".zip").toString());
                        outFile = new File(outFileF.getText());
                    }
                    // Archives the listed files relative to the input panel's cwd, which is null
                    // if no directory was ever recorded.
                    Archiver.archive(outFile, inFiles.cwd, files);
                    // dialog is assigned in showDialog, so this step relies on the panel being
                    // shown through that method.
                    dialog.setVisible(false);
                    dialog.dispose();
                } catch (Throwable t) {
                    CryptMain.getInstance().log("Failed to zip file", t);
                    JOptionPane.showMessageDialog(null, t.getMessage(), t
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        oPanel.add(zipButton);
        this.add(oPanel);
        // Preloads the given files and takes the folder of the first one, up to and including its
        // last separator, as cwd.
        if (initialFiles != null && initialFiles.length > 0) {
            try {
                for (int i = 0; i < initialFiles.length; i++) {
                    this.fileMgr.addFile(initialFiles[i]);
                }
                try {
                    String path = initialFiles[0].getAbsolutePath();
                    // With / as the separator, /data/in/a.txt gives index 8, and the substring up
                    // to 9 yields cwd /data/in/.
                    int i = path.lastIndexOf(ConfigManager.fileSeparator);
                    inFiles.cwd = new File(path.substring(0, i + 1));
                } catch (Exception err) {
                }
            } catch (Exception t) {
                // A failure while adding is logged, and the dialog is still built.
                CryptMain.getInstance().log("Failed to refresh file", t);
            }
        }
    }

    /**
     * Wraps the panel in a modal option-pane dialog whose one button is Cancel; the window's close
     * control does nothing, so the dialog is left through Cancel or a successful zip.
     */
    public void showDialog() {
        Object[] options = { ConfigManager.getInstance().getString(
                "plexcrypt.gui.cancel") };
        JOptionPane optionPane = new JOptionPane(this,
                JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
                options, options[0]);
        dialog = optionPane.createDialog(null, ConfigManager.getInstance()
                .getString("plexcrypt.gui.zipfile"));
        dialog
                .setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // nothing
            }
        });
        // Packs before showing; show blocks until the modal dialog closes.
        dialog.pack();
        dialog.setModal(true);
        dialog.show();
    }
}
