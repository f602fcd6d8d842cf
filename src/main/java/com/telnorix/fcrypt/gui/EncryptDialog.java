/*
 * Builds a Swing panel that gathers encryption settings, a list of input files and an output path,
 * then runs the encryption on a pool thread. The constructor lays out the option rows, wires their
 * listeners and seeds the file list from the files passed in. showDialog wraps the panel in a
 * modal dialog whose only option is cancel. The encrypt button checks the inputs and starts an
 * EncryptProgress, whose work method archives the FileManager's files relative to InputFiles.cwd
 * into a temp file. That file goes to the CryptFacade entry picked by the algorithm index and
 * validation mode. showDialog must run before encrypting, because the encrypt task hides and
 * disposes the stored dialog.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EncryptDialog extends JPanel {
  /**
   * Shared by the InputFiles panel, which adds and removes entries, and by the encrypt step, which
   * archives whatever it holds at that moment.
   */
  private FileManager fileMgr;

  /**
   * Its cwd is the base directory that the archive is built relative to.
   */
  private InputFiles inFiles;

  /**
   * Output path; a file name without a dot gets .jar or .ecp appended, depending on selfjarRB.
   */
  private ReTextField outFileF;

  private JButton myCertB;

  private JButton hisCertB;

  private JRadioButton hmacRB;

  private JRadioButton sigRB;

  /**
   * Recipient alias, passed to both encryption modes.
   */
  private JComboBox hisCertCB;

  /**
   * Own alias, passed only in signature mode and enabled only while sigRB is selected.
   */
  private JComboBox myCertCB;

  /**
   * Its selected index is used directly into CryptFacade's HMAC_CRYPTION, SIG_CRYPTION and
   * CRYPT_ALGORITHMS_LENGTH arrays, so those line up with the CRYPT_ALGORITHMS order the items are
   * added in.
   */
  private JComboBox algsCB;

  /**
   * Set by showDialog and null until then; the algorithm listener skips repacking while it is
   * null.
   */
  private JDialog dialog;

  /**
   * Files passed to the constructor, loaded into the file manager at the end of construction.
   */
  private File initialFiles[];

  private JRadioButton dataonlyRB;

  /**
   * When selected, encryption is asked for self-executable output and the default extension
   * becomes .jar.
   */
  private JRadioButton selfjarRB;

  /**
   * Progress task for the archive-then-encrypt job; cancelled raises the flag on aborter, and work
   * clears that flag when it starts.
   */
  public class EncryptProgress extends Progresser {
    public EncryptProgress() throws Exception {
      download(ConfigManager.getInstance().getString("plexcrypt.gui.encrypt"), true);
    }

    /**
     * Raises the abort flag before the inherited cancel handling; if setting it fails, the error
     * is logged and shown, but the inherited handling still runs.
     */
    public void cancelled() {
      try {
        aborter.setAbort(true);
      } catch (Exception e) {
        CryptMain.getInstance().log("Failed to cancel", e);
        JOptionPane.showMessageDialog(null, e.getMessage(), e.getMessage(), JOptionPane.ERROR_MESSAGE);
      }
      super.cancelled();
    }

    /**
     * Archives the selected files into a temp file, encrypts that to the output path and shows any
     * message the encryptor returns. Errors are logged and shown in a dialog. The finally block
     * removes the temp archive and reports 100, so the progress display ends even after a failure.
     */
    public void work() {
      File arcfile = null;
      try {
        // Clears any abort flag left by an earlier cancel, so this run does not start already
        // aborted.
        aborter.reset();

        updateProgress("Archiving/Compressing before encryption...", -1);
        File prefOutfile = new File(outFileF.getText());
        ArrayList files = fileMgr.getFiles();

        // The temp name ends with the output file's name: output secret.ecp gives a file like
        // zip12345secret.ecp in the temp directory. deleteOnExit backs up the explicit delete in
        // the finally block.
        arcfile = File.createTempFile("zip", prefOutfile.getName());
        arcfile.deleteOnExit();
        // Entries are stored relative to inFiles.cwd, which the add handler moves to the shortest
        // chosen directory path.
        Archiver.archive(arcfile, inFiles.cwd, files);

        updateProgress("Archived and compressed, now encrypting...", -1);
        // Read once here, so both branches pass the same self-executable choice.
        boolean usejarexe = selfjarRB.isSelected();
        int algsIndex = algsCB.getSelectedIndex();
        String msg = null;
        // HMAC mode needs only the recipient alias; signature mode also passes the user's own
        // alias.
        if (hmacRB.isSelected()) {
          msg = CryptFacade.HMAC_CRYPTION[algsIndex].hmacEncrypt(arcfile, prefOutfile,
              (String) hisCertCB.getSelectedItem(), usejarexe, this);
        } else {
          msg = CryptFacade.SIG_CRYPTION[algsIndex].sigEncrypt(arcfile, prefOutfile, (String) hisCertCB
              .getSelectedItem(), (String) myCertCB.getSelectedItem(), usejarexe, this);
        }
        updateProgress("Encryption completed", 100);
        // Copied into a final local so the anonymous Runnable can capture it.
        final String finalmsg = msg;
        if (finalmsg != null) {
          // The message box is opened from a pool thread, so work returns without waiting for the
          // user to close it. A read-only text area keeps long messages selectable.
          ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
            public void run() {
              try {
                JTextArea ta = new JTextArea(finalmsg);
                ta.setEditable(false);
                JOptionPane.showMessageDialog(null, ta, finalmsg, JOptionPane.INFORMATION_MESSAGE);
              } catch (Exception e2) {
                DispatcherSupport.getInstance().fireErrorEvent("Failed to encrypt", e2);
              }
            }
          });
        }
      } catch (Exception e) {
        CryptMain.getInstance().log("Failed to encrypt ", e);
        JOptionPane.showMessageDialog(null, e.getMessage(), e.getMessage(), JOptionPane.ERROR_MESSAGE);
      } finally {
        // arcfile stays null if createTempFile failed, and then there is nothing to delete.
        if (arcfile != null) {
          arcfile.delete();
        }
        updateProgress("Encryption completed.", 100);
      }
    }

    TaskAborter aborter = new TaskAborter();
  }

  /**
   * Panel listing the files to encrypt, with add, remove and clear buttons. The code changes only
   * the shared FileManager and reads sizes from the FileListModel built on that same manager, so
   * the list relies on the model reflecting the manager.
   */
  private static class InputFiles extends JPanel implements ActionListener, ListSelectionListener {
    private InputFiles(FileManager fm) {
      this.fileManager = fm;
      this.fileModel = new FileListModel(fm);
      this.fileList = new JList();
      this.addButton = new GenericButton(ConfigManager.getInstance().getString("plexcrypt.gui.add"));
      this.removeButton = new GenericButton(ConfigManager.getInstance().getString("plexcrypt.gui.remove"));
      this.clearButton = new GenericButton(ConfigManager.getInstance().getString("plexcrypt.gui.clear"));
      setLayout(new BorderLayout());
      add(new JScrollPane(fileList), BorderLayout.CENTER);
      fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      fileList.setModel(fileModel);
      fileList.addListSelectionListener(this);

      JPanel p = new JPanel();
      p.setLayout(new FlowLayout());
      p.add(addButton);
      p.add(removeButton);
      p.add(clearButton);
      add(p, BorderLayout.SOUTH);
      addButton.addActionListener(this);
      removeButton.addActionListener(this);
      clearButton.addActionListener(this);
      // Both start disabled; valueChanged and actionPerformed enable them once entries or a
      // selection exist.
      removeButton.setEnabled(false);
      clearButton.setEnabled(false);
      setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString("plexcrypt.gui.infiles")));
    }

    /**
     * Removes every selected entry from the manager and does nothing when there is no selection.
     */
    public synchronized void remove() {
      int indices[] = this.fileList.getSelectedIndices();
      if (indices == null || indices.length == 0) {
        return;
      }
      // remove from the highest index down so earlier removals don't shift later ones
      for (int i = indices.length - 1; i >= 0; i--) {
        // With indices {1, 3}, index 3 goes first and then 1, so both removals hit the entries the
        // user picked.
        this.fileManager.remove(indices[i]);
      }
    }

    /**
     * Removes the head entry until the model reports empty, then disables clear.
     */
    public synchronized void clear() {
      while (fileModel.getSize() > 0) {
        fileManager.remove(0);
      }
      clearButton.setEnabled(fileModel.getSize() > 0);
    }

    /**
     * Dispatches on the source button. Paths that don't return early refresh the clear button's
     * state at the end; a cancelled add chooser returns before that.
     */
    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == removeButton) {
        remove();
      } else if (e.getSource() == clearButton) {
        clear();
      } else if (e.getSource() == addButton) {
        try {
          JFileChooser fc = new JFileChooser();
          // Starts in the directory remembered from the last load, if there is one.
          File ldd = ConfigManager.getInstance().getLastLoadDir();
          if (ldd != null) {
            fc.setCurrentDirectory(ldd);
          }
          fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
          fc.setMultiSelectionEnabled(true);
          fc.setDialogTitle(ConfigManager.getInstance().getString("plexcrypt.gui.addFile"));
          int rv = fc.showDialog(null, ConfigManager.getInstance().getString("plexcrypt.gui.add"));
          if (rv != JFileChooser.APPROVE_OPTION) {
            return;
          }
          try { // record dir selection
            // Only the chooser's current directory is reported, not the picked files.
            File selectedFiles[] = { fc.getCurrentDirectory() };
            DirSelectionEvent evt = new DirSelectionEvent(this, selectedFiles);
            DispatcherSupport.getInstance().fireDirSelectionEvent(evt);
          } catch (Throwable t) {
            t.printStackTrace();
          }

          ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());

          File files[] = fc.getSelectedFiles();
          for (int i = 0; files != null && i < files.length; i++) {
            CryptMain.getInstance().debug("fileManager.addFile(" + files[i].toString() + ")");
            fileManager.addFile(files[i]);
          }
          // cwd moves to the chosen directory only when its absolute path is shorter. With cwd
          // /home/a/docs, a pick from /home/a gives /home/a, while a pick from /home/a/docs/x
          // leaves cwd unchanged.
          if (files.length > 0
              && (cwd == null || fc.getCurrentDirectory().getAbsolutePath().length() < cwd.getAbsolutePath().length())) {
            cwd = fc.getCurrentDirectory();
          }
        } catch (Throwable t) {
          CryptMain.getInstance().log("Failed to add file", t);
          JOptionPane.showMessageDialog(null, t.getMessage(), t.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
      }
      clearButton.setEnabled(fileModel.getSize() > 0);
    }

    /**
     * Runs on each selection change: clear follows whether the list has entries, and remove
     * follows whether anything is selected.
     */
    public void valueChanged(ListSelectionEvent evt) {
      this.clearButton.setEnabled(fileModel.getSize() > 0);
      int indices[] = this.fileList.getSelectedIndices();
      removeButton.setEnabled(indices != null && indices.length > 0);
    }

    private FileManager fileManager;
    private FileListModel fileModel;
    private JList fileList;
    private JButton addButton, removeButton, clearButton;
    /**
     * Base directory for archiving, set from the first initial file's parent or from the add
     * chooser; it stays null if neither happens.
     */
    private File cwd;
  }

  /**
   * Builds the rows top to bottom: output type, validation and algorithm, a note, the input list,
   * a note, certificate choosers, then output file and encrypt button. It throws IOException with
   * the needCert message when the key store has no aliases. The dataOnly flag only picks which
   * output-type button starts selected.
   */
  public EncryptDialog(File ff[], boolean dataOnly) throws Exception {
    this.initialFiles = ff;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    {
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER));
      panel.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString("plexcrypt.gui.create")));
      dataonlyRB = new JRadioButton(ConfigManager.getInstance().getString("plexcrypt.gui.dataonly"));
      if (dataOnly) {
        dataonlyRB.setSelected(true);
      }
      selfjarRB = new JRadioButton(ConfigManager.getInstance().getString("plexcrypt.gui.selfjar"));
      if (!dataOnly) {
        selfjarRB.setSelected(true);
      }
      panel.add(dataonlyRB);
      panel.add(selfjarRB);
      // Grouping makes the two output types mutually exclusive.
      ButtonGroup group = new ButtonGroup();
      group.add(dataonlyRB);
      group.add(selfjarRB);
      add(panel);
    }

    {
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER));
      panel.add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.validation")));
      hmacRB = new JRadioButton(ConfigManager.getInstance().getString("plexcrypt.gui.hmac"));
      hmacRB.setToolTipText(ConfigManager.getInstance().getString("plexcrypt.gui.hmacvalidation"));
      hmacRB.setSelected(true);
      sigRB = new JRadioButton(ConfigManager.getInstance().getString("plexcrypt.gui.sig"));
      sigRB.setToolTipText(ConfigManager.getInstance().getString("plexcrypt.gui.sigvalidation"));

      panel.add(hmacRB);
      panel.add(sigRB);
      // Either validation button re-runs update, so the own-certificate controls follow sigRB.
      hmacRB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          update();
        }
      });
      sigRB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          update();
        }
      });
      ButtonGroup group = new ButtonGroup();
      group.add(hmacRB);
      group.add(sigRB);
      panel.add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.algs")));

      algsCB = new JComboBox();
      for (int i = 0; i < CryptFacade.CRYPT_ALGORITHMS.length; i++) {
        algsCB.addItem(CryptFacade.CRYPT_ALGORITHMS[i]);
      }
      panel.add(algsCB);
      final JLabel lenL = new JLabel("");
      panel.add(lenL);
      algsCB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            int algsIndex = algsCB.getSelectedIndex();
            // Shows the length text at the same index as the chosen algorithm, and repacks the
            // dialog if it is already built so the label fits.
            lenL.setText(CryptFacade.CRYPT_ALGORITHMS_LENGTH[algsIndex]);

            if (dialog != null) {
              dialog.pack();
            }
          } catch (Throwable t) {
            t.printStackTrace();
          }
        }
      });
      // Setting the index after the listener is attached lets the listener fill the length label
      // for the first algorithm.
      algsCB.setSelectedIndex(0);
      add(panel);
    }
    add(new JSeparator());

    {
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER));
      panel.add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.encryptnote2")));
      add(panel);
    }

    fileMgr = new FileManager();
    inFiles = new InputFiles(fileMgr);
    add(inFiles);

    add(new JSeparator());
    {
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER));
      panel.add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.encryptnote1")));
      add(panel);
    }

    {
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER));
      // Both certificate combos list the same key-store aliases.
      String aliases[] = ConfigManager.getInstance().getKeyStoreManager().getAliases();
      if (aliases == null || aliases.length == 0) {
        throw new IOException(ConfigManager.getInstance().getString("plexcrypt.gui.needCert"));
      }
      myCertB = new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.mycert") + ":");
      // Both certificate buttons only open the preferences dialog; the combo contents stay as
      // loaded here.
      myCertB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            PreferencesDialog d = new PreferencesDialog();
            d.showDialog();
          } catch (Throwable t) {
            CryptMain.getInstance().log("Failed to show certificates", t);
            JOptionPane.showMessageDialog(null, t.getMessage(), t.getMessage(), JOptionPane.ERROR_MESSAGE);
          }
        }
      });
      {
        final JPanel myCertPanel = new JPanel();
        myCertPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        myCertPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
            "plexcrypt.gui.mycert")));
        myCertPanel.add(myCertB);
        myCertCB = new JComboBox(aliases);
        myCertPanel.add(myCertCB);
        panel.add(myCertPanel);
      }

      hisCertB = new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.hiscert") + ":");
      hisCertB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            PreferencesDialog d = new PreferencesDialog();
            d.showDialog();
          } catch (Throwable t) {
            CryptMain.getInstance().log("Failed to show certificates", t);
            JOptionPane.showMessageDialog(null, t.getMessage(), t.getMessage(), JOptionPane.ERROR_MESSAGE);
          }
        }
      });
      {
        final JPanel hisCertPanel = new JPanel();
        hisCertPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        hisCertPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
            "plexcrypt.gui.hiscert")));
        hisCertPanel.add(hisCertB);
        hisCertCB = new JComboBox(aliases);
        hisCertPanel.add(hisCertCB);
        panel.add(hisCertPanel);
      }
      add(panel);
    }

    {
      JPanel panel = new JPanel();
      panel.setLayout(new FlowLayout(FlowLayout.CENTER));
      JButton outFileB = new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.outfile") + ":");
      panel.add(outFileB);
      outFileF = new ReTextField(panel, "", 30);
      try {
        // On each non-empty text passed to this callback, a missing extension is added: /tmp/out
        // becomes /tmp/out.jar with self-executable output, or /tmp/out.ecp otherwise. A dot
        // anywhere in the file name, as in out.v2, counts as an extension.
        outFileF.addTextListener(new ReTextField.TextListener() {
          public void setText(String s) {
            if (s.length() == 0) {
              return;
            }
            String txt = outFileF.getText();
            if (new File(txt).getName().indexOf(".") == -1) {
              if (selfjarRB.isSelected()) { // self executable, so it's
                // automatically added
                outFileF.setText(txt + ".jar");
              } else {
                outFileF.setText(txt + ".ecp");
              }
            }
          }

          public void becameNonEmpty() {
          }

          public void becameEmpty() {
          }
        }, false);
      } catch (TooManyListenersException e) {
      }
      panel.add(outFileF);
      // Save chooser for the output path; it applies the same extension rule as the text listener
      // and records the directory as the new last-load directory.
      outFileB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            JFileChooser fc = new JFileChooser();
            File ldd = ConfigManager.getInstance().getLastLoadDir();
            if (ldd != null) {
              fc.setCurrentDirectory(ldd);
            }
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            ExtFileFilter efilter = new ExtFileFilter();
            efilter.addExtension("ecp");
            efilter.addExtension("*");

            fc.setFileFilter(efilter);
            int ret = fc.showSaveDialog(CryptMain.getInstance().getFrame());

            if (ret != JFileChooser.APPROVE_OPTION) {
              return;
            }
            File selectedFile = fc.getSelectedFile();
            if (selectedFile == null) {
              return;
            }
            outFileF.setText(selectedFile.getAbsolutePath());
            String txt = outFileF.getText();
            if (new File(txt).getName().indexOf(".") == -1) {
              if (selfjarRB.isSelected()) { // self executable, so it's
                // automatically added
                outFileF.setText(txt + ".jar");
              } else {
                outFileF.setText(txt + ".ecp");
              }
            }
            try { // record dir selection
              File selectedFiles[] = { fc.getCurrentDirectory() };
              // Here this is the anonymous listener, not the panel, so the listener becomes the
              // event source.
              DirSelectionEvent evt = new DirSelectionEvent(this, selectedFiles);
              DispatcherSupport.getInstance().fireDirSelectionEvent(evt);
            } catch (Throwable t) {
              t.printStackTrace();
            }
            ConfigManager.getInstance().setLastLoadDir(fc.getCurrentDirectory());
          } catch (Exception t) {
            CryptMain.getInstance().log("Failed to select output file", t);
            JOptionPane.showMessageDialog(null, t.getMessage(), t.getMessage(), JOptionPane.ERROR_MESSAGE);
          }
        }
      });

      add(panel);

      JButton encryptTrigger = new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.encrypt"));
      encryptTrigger.setIcon(new ImageIcon(getClass().getResource("/resources/images/Lock.gif")));

      // Checks algorithm, input files and output path on the event thread, then runs the
      // encryption on a pool thread. A failed check is shown as an error and nothing starts.
      encryptTrigger.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            if (algsCB.getSelectedIndex() < 0) {
              throw new IOException("No algorithm is selected");
            }
            if (fileMgr.getFiles().size() <= 0) {
              throw new IOException("No input file is specified");
            }
            if (outFileF.getText().length() == 0) {
              throw new IOException("No output file is specified");
            }

            ThreadPool.getDefaultThreadPool().allocateThread(new Runnable() {
              public void run() {
                try {
                  new EncryptProgress();
                  // Needs dialog to have been set by showDialog.
                  dialog.setVisible(false);

                  dialog.dispose();
                } catch (Exception e) {
                  DispatcherSupport.getInstance().fireErrorEvent("Failed to encrypt", e);
                }
              }
            });
          } catch (Throwable t) {
            CryptMain.getInstance().log("Failed to encrypt file", t);
            JOptionPane.showMessageDialog(null, t.getMessage(), t.getMessage(), JOptionPane.ERROR_MESSAGE);
          }
        }
      });
      panel.add(encryptTrigger);
      add(panel);
    }
    // Links the panel and its option controls in both directions in their accessibility relation
    // sets, so assistive tools can connect the controls to this panel.
    AccessibleRelation ar = new AccessibleRelation("controlledByProperty", new Object[] { hmacRB, sigRB, algsCB,
        myCertCB, hisCertCB });
    getAccessibleContext().getAccessibleRelationSet().add(ar);
    ar = new AccessibleRelation("controllerForProperty", this);
    hmacRB.getAccessibleContext().getAccessibleRelationSet().add(ar);
    sigRB.getAccessibleContext().getAccessibleRelationSet().add(ar);
    algsCB.getAccessibleContext().getAccessibleRelationSet().add(ar);
    myCertCB.getAccessibleContext().getAccessibleRelationSet().add(ar);
    hisCertCB.getAccessibleContext().getAccessibleRelationSet().add(ar);
    // Sets the starting enabled state; with hmacRB preselected, the own-certificate controls start
    // disabled.
    update();
    // Preloaded files are added, and cwd becomes the first file's parent path including the
    // trailing separator: /home/a/doc.txt gives /home/a/ when the separator is /.
    if (initialFiles != null && initialFiles.length > 0) {
      try {
        for (int i = 0; i < initialFiles.length; i++) {
          fileMgr.addFile(initialFiles[i]);
        }
        try {
          String path = initialFiles[0].getAbsolutePath();
          int lastIndex = path.lastIndexOf(ConfigManager.fileSeparator);
          inFiles.cwd = new File(path.substring(0, lastIndex + 1));
        } catch (Exception e) {
        }
      } catch (Exception e) {
        CryptMain.getInstance().log("Failed to refresh file", e);
      }
    }
  }

  /**
   * Own-certificate controls are enabled only in signature mode, since the HMAC branch never reads
   * the own alias.
   */
  private void update() {
    myCertB.setEnabled(sigRB.isSelected());
    myCertCB.setEnabled(sigRB.isSelected());
  }

  /**
   * Wraps the panel in a modal JOptionPane dialog whose only button is the localized cancel label,
   * and stores it in dialog for the algorithm listener and the encrypt task. Being modal, show
   * blocks until the dialog closes.
   */
  public void showDialog() {
    Object options[] = { ConfigManager.getInstance().getString("plexcrypt.gui.cancel") };
    JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options,
        options[0]);
    dialog = pane.createDialog(null, ConfigManager.getInstance().getString("plexcrypt.gui.encrypt"));
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
      }
    });

    dialog.pack();
    dialog.setModal(true);
    dialog.show();
  }
}
