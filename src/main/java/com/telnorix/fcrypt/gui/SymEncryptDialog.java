/*
 * Builds a panel for passphrase-based symmetric encryption with these inputs: output type
 * (data-only or self-extracting jar), algorithm, passphrase, a list of input files and an output
 * path. showDialog wraps the panel in a modal option-pane dialog whose only option is Cancel. It
 * must run before OK is pressed, because the OK handler hides that stored dialog. OK validates the
 * inputs and starts an EncryptProgress on a pooled thread. Its work method archives the files held
 * by the shared FileManager into a temporary file, using the list's cwd, then encrypts that file
 * to the output path and deletes it. The list panel, the validation and the worker all read the
 * same fileMgr and the outer form fields.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.CryptFacade;
import com.telnorix.fcrypt.util.TaskAborter;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.ReTextField;
import com.telnorix.tools.tpool.ThreadPool;
import com.telnorix.util.Archiver;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.accessibility.AccessibleRelation;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class implements dialog for selecting symmtric encryption options.
 */

public class SymEncryptDialog extends JPanel {
    /**
     * Files passed in by the caller; the constructor adds each one to fileMgr and derives the
     * list's cwd from the first one.
     */
    private File[] initialFiles;

    /**
     * Single holder of the input file list, shared by the InputFiles panel, the OK validation and
     * EncryptProgress.work.
     */
    private FileManager fileMgr;

    private InputFiles inFiles;

    /**
     * Output path; both a text listener and the browse button append .jar or .ecp when the file
     * name has no dot.
     */
    private ReTextField outFileF;

    private JPasswordField passphraseF;

    private JButton myCertB;

    private JButton hisCertB;

    /**
     * Grouped radio buttons: selfjarRB selects encryptSelfFile and the .jar extension, otherwise
     * encryptFile and .ecp are used.
     */
    private JRadioButton dataonlyRB, selfjarRB;

    /**
     * Filled from CryptFacade.PBE_ALGORITHMS in order, so its selected index also indexes
     * PBE_ALGORITHMS_LENGTH.
     */
    private JComboBox algsCB;

    /**
     * Null until showDialog runs; the combo listener checks for null, while the OK handler and its
     * worker use it directly.
     */
    private JDialog dialog;

    /**
     * Constructor to show main gui
     */
    public SymEncryptDialog(final File[] initialFiles, boolean mkdata)
            throws Exception {
        // Rows are stacked top to bottom in a vertical box: options, passphrase, a note, the file
        // list, then the output row with the OK button; initial files are loaded last, once
        // fileMgr and inFiles exist.
        super();
        this.initialFiles = initialFiles;

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER));
        p.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("plexcrypt.gui.create")));
        dataonlyRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.dataonly"));
        // mkdata true selects data-only and false selects self-jar, so exactly one of the two
        // starts selected.
        if (mkdata)
            dataonlyRB.setSelected(true);
        selfjarRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.selfjar"));
        if (!mkdata)
            selfjarRB.setSelected(true);
        p.add(dataonlyRB);
        p.add(selfjarRB);
        // The group keeps the two choices mutually exclusive; the extension and encryption logic
        // only tests selfjarRB.
        ButtonGroup bg = new ButtonGroup();
        bg.add(dataonlyRB);
        bg.add(selfjarRB);

        p.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.algs")));
        algsCB = new JComboBox();

        for (int i = 0; i < CryptFacade.PBE_ALGORITHMS.length; i++) {
            algsCB.addItem(CryptFacade.PBE_ALGORITHMS[i]);
        }
        p.add(algsCB);
        final JLabel lenL = new JLabel("");
        p.add(lenL);
        algsCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // One index reads both arrays, so the label shows the length text that belongs
                    // to the chosen algorithm.
                    int index = algsCB.getSelectedIndex();
                    lenL.setText(CryptFacade.PBE_ALGORITHMS_LENGTH[index]);

                    // While the constructor runs, dialog is still null and nothing is packed; once
                    // shown, repacking lets the dialog fit the new label width.
                    if (dialog != null)
                        dialog.pack();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        // Selecting index 0 fires the listener once, so the length label is filled before the
        // panel is shown.
        algsCB.setSelectedIndex(0);
        add(p);

        p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER));
        p.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.passphrase")));
        passphraseF = new JPasswordField(30);
        p.add(passphraseF);
        add(p);
        add(new JSeparator());

        p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER));
        p.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.encryptnote2")));
        add(p);

        // fileMgr must exist before InputFiles, which builds its list model on it.
        fileMgr = new FileManager();
        inFiles = new InputFiles(fileMgr);
        add(inFiles);

        p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER));

        final JButton outFileB = new JButton(ConfigManager.getInstance()
                .getString("plexcrypt.gui.outfile")
                + ":");
        p.add(outFileB);
        outFileF = new ReTextField(p, "", 30);
        try {
            // Appends an extension after a value is set: with self-jar selected, /home/u/report
            // becomes /home/u/report.jar, while report.tar is kept because its name already has a
            // dot.
            outFileF.addTextListener(new ReTextField.TextListener() {
                public void setText(String newValue) {
                    // An empty value is ignored, so clearing the field leaves it empty rather than
                    // producing a bare extension.
                    if (newValue.length() == 0)
                        return;
                    String value = outFileF.getText();
                    // Only the last path element is tested, so a dot in a directory name such as
                    // /a.b/report does not stop the extension being added.
                    if (new File(value).getName().indexOf(".") == -1) {
                        if (selfjarRB.isSelected())
                            outFileF.setText(value + ".jar");
                        else
                            outFileF.setText(value + ".ecp");
                    }
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (TooManyListenersException e) {
        }
        p.add(outFileF);
        outFileB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // The chooser starts in the last directory remembered by ConfigManager, when
                    // one exists.
                    JFileChooser chooser = new JFileChooser();
                    File lastLoadDir = ConfigManager.getInstance()
                            .getLastLoadDir();
                    if (lastLoadDir != null) {
                        chooser.setCurrentDirectory(lastLoadDir);
                    }
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    ExtFileFilter xfilter = new ExtFileFilter();
                    xfilter.addExtension("ecp");
                    xfilter.addExtension("*");
                    chooser.setFileFilter(xfilter);
                    int retValue = chooser.showSaveDialog(CryptMain
                            .getInstance().getFrame());

                    // Cancelling or closing the chooser leaves the output field unchanged.
                    if (retValue != JFileChooser.APPROVE_OPTION) {
                        return;
                    }

                    File outFile = chooser.getSelectedFile();
                    if (outFile == null)
                        return;
                    outFileF.setText(outFile.getAbsolutePath());
                    String newValue = outFileF.getText();
                    // The chosen path gets the same extension rule as typed text, based on
                    // whichever radio button is selected at this moment.
                    if (new File(newValue).getName().indexOf(".") == -1) {
                        if (selfjarRB.isSelected())
                            outFileF.setText(newValue + ".jar");
                        else
                            outFileF.setText(newValue + ".ecp");
                    }

                    // The directory event is fired in its own try, so a failure there is only
                    // printed and the directory is still remembered below.
                    try {
                        File[] files = new File[1];
                        files[0] = chooser.getCurrentDirectory();
                        DirSelectionEvent fsev = new DirSelectionEvent(this,
                                files);
                        DispatcherSupport.getInstance().fireDirSelectionEvent(
                                fsev);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    ConfigManager.getInstance().setLastLoadDir(
                            chooser.getCurrentDirectory());
                } catch (Exception e1) {
                    // Any failure while browsing is logged and shown, with the message used as
                    // both text and title.
                    CryptMain.getInstance().log("Failed to select output file",
                            e1);
                    JOptionPane.showMessageDialog(null, e1.getMessage(), e1
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        final JButton okB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.symencrypt"));
        okB
                .setIcon(new ImageIcon(getClass().getResource(
                        "/resources/images/Lock.gif")));
        okB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Each check throws IOException so the shared catch below reports it; for
                    // example an empty output field yields No output file is specified.
                    if (algsCB.getSelectedIndex() < 0)
                        throw new IOException("No algorithm is selected");
                    if (fileMgr.getFiles().size() <= 0)
                        throw new IOException("No input file is specified");
                    if (outFileF.getText().length() == 0)
                        throw new IOException("No output file is specified");
                    String pp = new String(passphraseF.getPassword());
                    // A passphrase of 7 characters such as pass123 is rejected; 8 or more
                    // characters pass.
                    if (pp.length() < 8)
                        throw new IOException(
                                "Please specify pass-phrase of at least 8 characters");

                    // Encryption runs on a pooled thread so this event handler can return; errors
                    // there are fired as dispatcher error events instead of reaching the catch
                    // below.
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        new EncryptProgress();
                                        dialog.setVisible(false);
                                        dialog.dispose();
                                    } catch (Exception ex) {
                                        DispatcherSupport
                                                .getInstance()
                                                .fireErrorEvent(
                                                        "Failed to encrypt", ex);
                                    }
                                }
                            });

                    // Hiding the modal dialog here ends the blocking show in showDialog while the
                    // worker continues.
                    dialog.setVisible(false);
                    dialog.dispose();
                } catch (Throwable t) {
                    CryptMain.getInstance().log("Failed to encrypt file", t);
                    JOptionPane.showMessageDialog(null, t.getMessage(), t
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        p.add(okB);

        add(p);

        // For accessibility
        AccessibleRelation relation = new AccessibleRelation(
                AccessibleRelation.CONTROLLED_BY_PROPERTY, new Object[] { dataonlyRB,
                        selfjarRB, algsCB });
        // The panel is marked as controlled by the radio buttons and combo box, and below each of
        // those is marked as a controller for the panel.
        getAccessibleContext().getAccessibleRelationSet().add(relation);

        relation = new AccessibleRelation(
                AccessibleRelation.CONTROLLER_FOR_PROPERTY, this);
        dataonlyRB.getAccessibleContext().getAccessibleRelationSet().add(
                relation);
        selfjarRB.getAccessibleContext().getAccessibleRelationSet().add(
                relation);
        algsCB.getAccessibleContext().getAccessibleRelationSet()
                .add(relation);

        // Initial files are loaded only after the whole panel is built, so fileMgr and inFiles are
        // ready.
        if (initialFiles != null && initialFiles.length > 0) {
            try {
                for (int i = 0; i < initialFiles.length; i++) {
                    fileMgr.addFile(initialFiles[i]);
                }
                try {
                    String ffile = initialFiles[0].getAbsolutePath();
                    // cwd is the first file's path up to and including its last separator:
                    // /home/u/docs/a.txt gives /home/u/docs/, and with no separator the index is
                    // -1, so the path becomes empty.
                    int index = ffile
                            .lastIndexOf(ConfigManager.fileSeparator);
                    inFiles.cwd = new File(ffile.substring(0, index + 1));
                }
                // Failed to calculate cwd
                catch (Exception e) {
                    ;
                }
            } catch (Exception e) {
                // A failure while adding is only logged; files added before it stay in the list.
                CryptMain.getInstance().log("Failed to refresh file", e);
            }
        }
    }

    /**
     * Must run before OK is pressed, since the OK handler and the algorithm listener work on the
     * dialog created here.
     */
    public void showDialog() {
        Object[] options = { ConfigManager.getInstance().getString(
                "plexcrypt.gui.cancel") };
        // The only option button is Cancel, and choosing it lets the option pane close its dialog;
        // OK is a button inside this panel.
        JOptionPane optionPane = new JOptionPane(this,
                JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
                options, options[0]);
        dialog = optionPane.createDialog(null, ConfigManager.getInstance()
                .getString("plexcrypt.gui.symencrypt"));
        // The close control is set to do nothing and NoCloseWindowAdapter ignores windowClosing,
        // so Cancel and OK are the ways out.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new NoCloseWindowAdapter(this));
        dialog.pack();
        // Modal, so show blocks the caller until Cancel or OK hides the dialog.
        dialog.setModal(true);
        dialog.show();
    }

    /**
     * Class to manage list of files.
     */
    private static class InputFiles extends JPanel implements ActionListener,
            ListSelectionListener {
        /**
         * Shared with the outer dialog; add, remove and clear all change it, and fileModel is
         * built on it to feed the list.
         */
        private FileManager fileManager;

        private FileListModel fileModel;

        private JList fileList;

        private JButton addButton;

        private JButton removeButton;

        private JButton clearButton;

        /**
         * Base directory passed to Archiver.archive along with the file list; set from the first
         * initial file or from chooser directories on add.
         */
        private File cwd;

        private InputFiles(FileManager fileManager) {
            this.fileManager = fileManager;
            fileModel = new FileListModel(fileManager);
            this.fileList = new JList();
            this.addButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.add"));
            this.removeButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.remove"));
            this.clearButton = new GenericButton(ConfigManager.getInstance()
                    .getString("plexcrypt.gui.clear"));
            this.setLayout(new BorderLayout());
            this.add(new JScrollPane(fileList), BorderLayout.CENTER);
            // Multiple interval selection lets one Remove take several separate rows.
            this.fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            this.fileList.setModel(fileModel);
            this.fileList.addListSelectionListener(this);
            JPanel container = new JPanel();
            container.setLayout(new FlowLayout());
            container.add(addButton);
            container.add(removeButton);
            container.add(clearButton);
            this.add(container, BorderLayout.SOUTH);
            this.addButton.addActionListener(this);
            this.removeButton.addActionListener(this);
            this.clearButton.addActionListener(this);
            // Both start disabled; actionPerformed and valueChanged recompute them from the model
            // size and the selection.
            this.removeButton.setEnabled(false);
            this.clearButton.setEnabled(false);
            this.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexcrypt.gui.infiles")));
        }

        /**
         * Removes each selected index from the file manager; with rows 1 and 3 selected, row 3
         * goes first, then row 1.
         */
        public synchronized void remove() {
            int idx[] = fileList.getSelectedIndices();
            if (idx == null || idx.length == 0)
                return;
            // remove from the end so earlier indices stay valid
            for (int i = idx.length - 1; i >= 0; i--) {
                fileManager.remove(idx[i]);
            }
        }

        public synchronized void clear() {
            // Always removes index 0 and rereads the size, so the loop ends only when removals
            // have shrunk the model to zero.
            while (fileModel.getSize() > 0) {
                fileManager.remove(0);
            }
            this.clearButton.setEnabled(fileModel.getSize() > 0);
        }

        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == this.removeButton) {
                this.remove();
            } else if (event.getSource() == this.clearButton) {
                this.clear();
            } else if (event.getSource() == this.addButton) {
                try {
                    JFileChooser chooser = new JFileChooser();
                    File lastLoadDir = ConfigManager.getInstance()
                            .getLastLoadDir();
                    if (lastLoadDir != null) {
                        chooser.setCurrentDirectory(lastLoadDir);
                    }
                    // Directories can be chosen as well as files, and several entries at once.
                    chooser
                            .setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                    chooser.setMultiSelectionEnabled(true);
                    chooser
                            .setDialogTitle(ConfigManager.getInstance()
                                    .getString("plexcrypt.gui.addFile"));
                    int retValue = chooser.showDialog(null, ConfigManager
                            .getInstance().getString("plexcrypt.gui.add"));
                    if (retValue != JFileChooser.APPROVE_OPTION) {
                        return;
                    }

                    // As with the output button, a failure firing the directory event is only
                    // printed, and the directory is still remembered.
                    try {
                        File[] files = new File[1];
                        files[0] = chooser.getCurrentDirectory();
                        DirSelectionEvent fsev = new DirSelectionEvent(this,
                                files);
                        DispatcherSupport.getInstance().fireDirSelectionEvent(
                                fsev);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ConfigManager.getInstance().setLastLoadDir(
                            chooser.getCurrentDirectory());
                    File[] files = chooser.getSelectedFiles();
                    // Each chosen file or directory is traced to the debug log and then passed to
                    // fileManager.addFile in chooser order.
                    for (int i = 0; files != null && i < files.length; i++) {
                        CryptMain.getInstance().debug(
                                "fileManager.addFile(" + files[i].toString()
                                        + ")");
                        fileManager.addFile(files[i]);
                    }
                    if (files.length > 0) {
                        // cwd keeps the shortest directory path seen: with cwd /home/u/docs/sub,
                        // adding from /home/u/docs replaces it, while /home/u/docs/sub/deep does
                        // not; only string length is compared.
                        if (cwd == null
                                || (chooser.getCurrentDirectory()
                                        .getAbsolutePath().length() < cwd
                                        .getAbsolutePath().length())) {
                            cwd = chooser.getCurrentDirectory();
                        }
                    }
                } catch (Throwable t) {
                    CryptMain.getInstance().log("Failed to add file", t);
                    JOptionPane.showMessageDialog(null, t.getMessage(), t
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
            // Runs after every button, so Clear is enabled exactly when the model has rows.
            this.clearButton.setEnabled(fileModel.getSize() > 0);
        }

        /**
         * Selection changes refresh both buttons, and Remove is enabled only while at least one
         * row is selected.
         */
        public void valueChanged(ListSelectionEvent e) {
            this.clearButton.setEnabled(fileModel.getSize() > 0);
            int idx[] = fileList.getSelectedIndices();
            this.removeButton.setEnabled(idx != null && idx.length > 0);
        }
    }

    /**
     * This class manages progress indicator for encryption process.
     */
    public class EncryptProgress extends Progresser {
        /**
         * Reset at the start of work and set to abort by cancelled.
         */
        TaskAborter aborter = new TaskAborter();

        public EncryptProgress() throws Exception {
            super();
            download(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.symencrypt"), true);
        }

        /**
         * Sets the abort flag before the superclass cancel handling; if that fails, the error is
         * logged and shown and super.cancelled still runs.
         */
        public void cancelled() {
            try {
                aborter.setAbort(true);
            } catch (Exception ex) {
                CryptMain.getInstance().log("Failed to cancel", ex);
                JOptionPane.showMessageDialog(null, ex.getMessage(), ex
                        .getMessage(), JOptionPane.ERROR_MESSAGE);
            }
            super.cancelled();
        }

        public void work() {
            File zipFile = null;
            try {
                // Clears any earlier abort request so a previous cancel does not carry into this
                // run.
                aborter.reset();
                updateProgress("Archiving/Compressing before encryption...",
                        -1);
                File outFile = new File(outFileF.getText());
                // The temporary name ends with the output file's name: secret.ecp gives a file in
                // the system temp directory whose name starts with zip and ends with secret.ecp.
                zipFile = File.createTempFile("zip", outFile.getName());
                // deleteOnExit is a fallback; the finally block deletes the file as soon as work
                // ends.
                zipFile.deleteOnExit();

                ArrayList files = fileMgr.getFiles();
                // The file list and cwd are read from the shared panel now, so they reflect the
                // dialog's state when encryption starts.
                Archiver.archive(zipFile, inFiles.cwd, files);

                updateProgress("Archived and compressed, now encrypting...",
                        -1);
                // The combo index picks the algorithm name from PBE_ALGORITHMS, the same array the
                // combo was filled from.
                int algs = algsCB.getSelectedIndex();
                String xcmd = null;
                String passphrase = new String(passphraseF.getPassword());
                // Self-jar output passes this progress object to encryptSelfFile and keeps the
                // returned text; data-only output returns nothing, so xcmd stays null.
                if (selfjarRB.isSelected()) {
                    xcmd = CryptFacade.encryptSelfFile(zipFile,
                            outFile, CryptFacade.PBE_ALGORITHMS[algs],
                            passphrase, this);
                } else {
                    CryptFacade.encryptFile(zipFile, outFile,
                            CryptFacade.PBE_ALGORITHMS[algs], passphrase);
                }
                updateProgress("Encryption completed", 100);
                // The returned text is shown in a read-only text area from a pooled thread, so the
                // blocking message dialog does not hold up work.
                if (xcmd != null) {
                    final String xcmd1 = xcmd;
                    ThreadPool.getDefaultThreadPool().allocateThread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        JTextArea jt = new JTextArea(xcmd1);
                                        jt.setEditable(false);
                                        JOptionPane.showMessageDialog(null, jt,
                                                xcmd1,
                                                JOptionPane.INFORMATION_MESSAGE);
                                    } catch (Exception ex) {
                                        DispatcherSupport
                                                .getInstance()
                                                .fireErrorEvent(
                                                        "Failed to encrypt", ex);
                                    }
                                }
                            });
                }
            }
            catch (Exception e) {
                // Failures are logged and shown; the finally block still deletes the temporary
                // archive.
                CryptMain.getInstance().log("Failed to encrypt", e);
                JOptionPane.showMessageDialog(null, e.getMessage(), e
                        .getMessage(), JOptionPane.ERROR_MESSAGE);
            } finally {
                if (zipFile != null) {
                    zipFile.delete();
                }
                // Runs on success and on failure, so progress always ends at 100.
                updateProgress("Encryption completed.", 100);
            }
        }
    }
}
