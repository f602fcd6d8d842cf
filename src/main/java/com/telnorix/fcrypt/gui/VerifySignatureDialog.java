/*
 * Builds a modal panel that checks a file's signature against a chosen signature file, an
 * algorithm name and a certificate alias from the key store. The constructor lays out the
 * input-file and signature-file pickers, the algorithm combo box, a certificate row and the verify
 * button. Certificate aliases are read once during construction, and construction fails with an
 * IOException when none exist. showDialog wraps the panel in a JOptionPane dialog and stores it in
 * dialog, which the verify handler hides and disposes after reporting the result. Both file
 * pickers share the last-used directory through ConfigManager and announce the chosen directory
 * with a DirSelectionEvent.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.CryptFacade;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.ReTextField;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class VerifySignatureDialog extends JPanel {

  /**
   * Holds the path of the signed file; it may be filled from initialFiles, from the chooser or by
   * typing.
   */
  private ReTextField inFileF;

  /**
   * Holds the path of the signature file, despite the out prefix in its name.
   */
  private JTextField outFileF;

  /**
   * Lists CryptFacade.SIG_ALGORITHMS; the verify handler passes the selected item as a String, not
   * its index.
   */
  private JComboBox algsCB;

  /**
   * Stays null until showDialog runs; the verify handler dereferences it, so the panel is meant to
   * be used only through showDialog.
   */
  private JDialog dialog;

  private JButton hisCertB;

  /**
   * Created only when the key store returns at least one alias, so once construction succeeds it
   * always has entries to select from.
   */
  private JComboBox hisCertCB;

  private File[] initialFiles;

  public VerifySignatureDialog(File[] initialFiles) throws Exception {
    this.initialFiles = initialFiles;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    JPanel inPanel = new JPanel();
    inPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    JButton inButton = new JButton(ConfigManager.getInstance()
        .getString("plexcrypt.gui.infile")
        + ":");
    inPanel.add(inButton);
    inFileF = new ReTextField(inPanel, "", 30);
    // Takes the first regular file, skipping directories; for {someDir, a.txt} the field gets the
    // absolute path of a.txt.
    if (initialFiles != null && initialFiles.length > 0) {
      for (int i = 0; i < initialFiles.length; i++) {
        if (initialFiles[i].isFile()) {
          inFileF.setText(initialFiles[i].getAbsolutePath());
          break;
        }
      }
    }

    try {
      // The listener only warns when a non-empty path names nothing on disk; the path stays in the
      // field and can still reach the verify handler.
      inFileF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          if (text.length() == 0) {
            return;
          }
          File file = new File(text);
          if (!file.exists()) {
            JOptionPane.showMessageDialog(null, "No Such File " + text,
                "No Such File " + text, JOptionPane.ERROR_MESSAGE);
            return;
          }
        }

        public void becameNonEmpty() {
        }

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ignore) {
    }
    inPanel.add(inFileF);
    inButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          JFileChooser chooser = new JFileChooser();
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          ExtFileFilter fileFilter = new ExtFileFilter();
          fileFilter.addExtension("sig");
          // The "*" entry sits next to "sig" in the filter, so files with other extensions can be
          // chosen too.
          fileFilter.addExtension("*");
          chooser.setFileFilter(fileFilter);
          File location = ConfigManager.getInstance().getLastLoadDir();
          if (location != null) {
            chooser.setCurrentDirectory(location);
          }
          chooser.setDialogTitle(ConfigManager.getInstance().getString(
              "plexcrypt.gui.infile"));
          if (chooser.showDialog(null, ConfigManager.getInstance().getString(
              "plexcrypt.gui.infile")) != JFileChooser.APPROVE_OPTION) {
            return;
          }
          try {
            // The chooser's current directory, not the selected file, is broadcast; inside this
            // anonymous listener, this is the listener itself, which becomes the event's source.
            File[] files = new File[] { chooser.getCurrentDirectory() };
            DirSelectionEvent dse = new DirSelectionEvent(this, files);
            DispatcherSupport.getInstance().fireDirSelectionEvent(dse);
          } catch (Throwable ex) {
            ex.printStackTrace();
          }
          // Stores the directory before checking the selection, so even a null selection updates
          // the remembered location.
          ConfigManager.getInstance().setLastLoadDir(
              chooser.getCurrentDirectory());
          File file = chooser.getSelectedFile();
          if (file == null) {
            return;
          }
          inFileF.setText(file.getAbsolutePath());
        } catch (Exception ex) {
          CryptMain.getInstance().log("Failed to select input file", ex);
          JOptionPane.showMessageDialog(null, ex.getMessage(), ex.getMessage(),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    add(inPanel);

    JPanel outPanel = new JPanel();
    outPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    JButton outButton = new JButton(ConfigManager.getInstance().getString(
        "plexcrypt.gui.sigfile")
        + ":");
    outPanel.add(outButton);
    outFileF = new JTextField(30);
    outPanel.add(outFileF);
    // Unlike the input picker, this handler fills the field before broadcasting and storing the
    // directory.
    outButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          JFileChooser chooser = new JFileChooser();
          File location = ConfigManager.getInstance().getLastLoadDir();
          if (location != null) {
            chooser.setCurrentDirectory(location);
          }
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          ExtFileFilter fileFilter = new ExtFileFilter();
          fileFilter.addExtension("sig");
          fileFilter.addExtension("*");
          chooser.setFileFilter(fileFilter);
          if (chooser.showDialog(null, ConfigManager.getInstance().getString(
              "plexcrypt.gui.sigfile")) != JFileChooser.APPROVE_OPTION) {
            return;
          }
          File file = chooser.getSelectedFile();
          if (file == null) {
            return;
          }
          outFileF.setText(file.getAbsolutePath());
          try {
            File[] files = new File[] { chooser.getCurrentDirectory() };
            DirSelectionEvent dse = new DirSelectionEvent(this, files);
            DispatcherSupport.getInstance().fireDirSelectionEvent(dse);
          } catch (Throwable ex) {
            ex.printStackTrace();
          }
          ConfigManager.getInstance().setLastLoadDir(
              chooser.getCurrentDirectory());
        } catch (Exception ex) {
          CryptMain.getInstance().log("Failed to select output file", ex);
          JOptionPane.showMessageDialog(null, ex.getMessage(), ex.getMessage(),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    add(outPanel);

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    JPanel algsPanel = new JPanel();
    algsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    algsPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
        .getInstance().getString("plexcrypt.gui.algs")));
    algsPanel.add(new JLabel(ConfigManager.getInstance().getString(
        "plexcrypt.gui.algs")
        + ":"));
    algsCB = new JComboBox();
    for (int i = 0; i < CryptFacade.SIG_ALGORITHMS.length; i++) {
      algsCB.addItem(CryptFacade.SIG_ALGORITHMS[i]);
    }
    algsPanel.add(algsCB);
    bottomPanel.add(algsPanel);

    hisCertB = new JButton(ConfigManager.getInstance().getString(
        "plexcrypt.gui.hiscert")
        + ":");
    // Opens the preferences dialog; the alias combo box below keeps the list read during
    // construction.
    hisCertB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          new PreferencesDialog().showDialog();
        } catch (Throwable ex) {
          CryptMain.getInstance().log("Failed to show certificates", ex);
          JOptionPane.showMessageDialog(null, ex.getMessage(), ex.getMessage(),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    // An empty or null alias list aborts construction with the localized needCert message, so the
    // caller must handle that IOException before any dialog is shown.
    String aliases[] = ConfigManager.getInstance().getKeyStoreManager()
        .getAliases();
    if (aliases != null && aliases.length != 0) {
      hisCertCB = new JComboBox(aliases);
    } else {
      throw new IOException(ConfigManager.getInstance().getString(
          "plexcrypt.gui.needCert"));
    }
    JPanel certPanel = new JPanel();
    certPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    certPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
        .getInstance().getString("plexcrypt.gui.hiscert")));
    certPanel.add(hisCertB);
    certPanel.add(hisCertCB);
    bottomPanel.add(certPanel);
    JButton saveB = new JButton(ConfigManager.getInstance().getString(
        "plexcrypt.gui.verifysignature"));
    saveB.setIcon(new ImageIcon(getClass().getResource(
        "/resources/images/check.gif")));
    saveB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        try {
          int alg = algsCB.getSelectedIndex();
          // A negative index means no algorithm is selected, as with an empty combo box.
          if (alg < 0) {
            throw new IOException("No algorithm is selected");
          }
          // The cast assumes SIG_ALGORITHMS holds Strings; the name itself, not its position, is
          // passed to CryptFacade.
          String algorithm = (String) algsCB.getSelectedItem();
          // Only empty fields are rejected here; missing files surface as exceptions from
          // CryptFacade and reach the catch below.
          if (inFileF.getText().length() == 0) {
            throw new IOException("No input file is specified");
          }
          if (outFileF.getText().length() == 0) {
            throw new IOException("No output file is specified");
          }

          File out = new File(outFileF.getText());
          File in = new File(inFileF.getText());
          // Always non-null here, because the alias list was non-empty when the combo box was
          // built.
          String alias = (String) hisCertCB
              .getSelectedItem();

          String title = ConfigManager.getInstance().getString(
              "plexcrypt.gui.verifysignature");
          // True selects the matched message and false the mismatch message, each filled with the
          // input and signature paths.
          if (CryptFacade.verifySignature(in, out, algorithm, alias)) {
            JOptionPane
                .showMessageDialog(
                    null,
                    ConfigManager.getInstance()
                        .messageFormatWithKey(
                            "plexcrypt.gui.signaturematched",
                            new Object[] { in.getAbsolutePath(),
                                out.getAbsolutePath() }), title,
                    JOptionPane.INFORMATION_MESSAGE);
          } else {
            JOptionPane
                .showMessageDialog(
                    null,
                    ConfigManager.getInstance()
                        .messageFormatWithKey(
                            "plexcrypt.gui.signaturenotmatched",
                            new Object[] { in.getAbsolutePath(),
                                out.getAbsolutePath() }), title,
                    JOptionPane.ERROR_MESSAGE);
          }

          // The dialog closes after either result but stays open when an exception is thrown, so
          // the user can correct the inputs and try again.
          dialog.setVisible(false);
          dialog.dispose();
        } catch (Throwable ex) {
          // Catching Throwable also covers errors from the verification and a null dialog, turning
          // them into a log entry and a message box.
          CryptMain.getInstance().log("Failed to verifysignature file", ex);
          JOptionPane.showMessageDialog(null, ex.getMessage(), ex.getMessage(),
              JOptionPane.ERROR_MESSAGE);
        }
      }
    });
    bottomPanel.add(saveB);
    add(bottomPanel);
  }

  /**
   * Builds and shows the modal dialog; the call blocks until the dialog is hidden, either by the
   * cancel option or by the verify handler.
   */
  public void showDialog() {
    Object[] options = { ConfigManager.getInstance().getString(
        "plexcrypt.gui.cancel") };
    JOptionPane p = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
        JOptionPane.DEFAULT_OPTION, null, options, options[0]);
    dialog = p.createDialog(null, ConfigManager.getInstance().getString(
        "plexcrypt.gui.verifysignature"));
    // The window close button does nothing, so the dialog closes only through the cancel option or
    // a completed verification.
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // ignore it
      }
    });
    dialog.pack();
    dialog.setModal(true);
    dialog.show();
  }

}
