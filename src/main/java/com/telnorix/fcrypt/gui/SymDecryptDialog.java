/*
 * Builds a Swing panel for password-based decryption, where the user picks an algorithm from
 * CryptFacade.PBE_ALGORITHMS, an encrypted input file, an existing output directory and a
 * passphrase. The decrypt button runs CryptFacade.decryptFile into a temporary file, unpacks that
 * with Archiver.unzip into the chosen directory, and deletes the temporary file whether or not
 * this succeeds. Both chooser buttons remember the folder in ConfigManager and broadcast a
 * DirSelectionEvent through DispatcherSupport. showDialog wraps the panel in a modal dialog and
 * sets the dialog field, which the algorithm listener repacks and a successful decryption hides
 * and disposes, so showDialog must run before decrypting.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DirSelectionEvent;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.CryptFacade;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.ReTextField;
import com.telnorix.util.Archiver;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.TooManyListenersException;
import java.util.zip.ZipException;

import javax.accessibility.AccessibleRelation;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Purpose: This is Symmetric Decrypt dialog where the user enters input file,
 * output directory, passphrase and selects algorithm.
 */
public class SymDecryptDialog extends JPanel {
    private JPasswordField passphraseF;
    private ReTextField inFileF;
    private JTextField outFileF;
    private JButton myCertB;
    private JComboBox algsCB;
    /**
     * Null until showDialog creates the dialog; listeners that touch it run only after
     * construction.
     */
    private JDialog dialog;
    /**
     * Read only in the constructor, to prefill the input field.
     */
    private File[] initialFiles;

    public SymDecryptDialog(final File[] initialFiles) throws Exception {
        this.initialFiles = initialFiles;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel algP = new JPanel();
        algP.setLayout(new FlowLayout(FlowLayout.CENTER));
        algP.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.algs")));
        algsCB = new JComboBox();
        // Items are added before the listener below is attached, so these additions do not reach
        // it.
        for (int i = 0; i < CryptFacade.PBE_ALGORITHMS.length; i++) {
            algsCB.addItem(CryptFacade.PBE_ALGORITHMS[i]);
        }
        algP.add(algsCB);
        final JLabel lenL = new JLabel("");
        algP.add(lenL);
        algsCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    int index = algsCB.getSelectedIndex();
                    // PBE_ALGORITHMS_LENGTH is indexed in step with PBE_ALGORITHMS, so selecting
                    // index 2 shows the text at PBE_ALGORITHMS_LENGTH[2] beside the algorithm
                    // PBE_ALGORITHMS[2].
                    lenL
                            .setText(CryptFacade.PBE_ALGORITHMS_LENGTH[index]);
                    // During construction no dialog exists yet, so the label changes without a
                    // repack; once shown, repacking resizes the window to fit the new label text.
                    if (dialog != null) {
                        dialog.pack();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
        // Selecting the first entry through the combo makes the listener above fill in the length
        // label before the panel is shown.
        algsCB.setSelectedIndex(0);
        add(algP);

        JPanel inP = new JPanel();
        inP.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton inB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.infile")
                + ":");
        inP.add(inB);
        inFileF = new ReTextField(inP, "", 30);
        // Only the first entry that is a regular file fills the field; directories are skipped,
        // and a null or empty array leaves the field blank.
        if (initialFiles != null && initialFiles.length > 0) {
            for (int i = 0; i < initialFiles.length; i++) {
                if (initialFiles[i].isFile()) {
                    inFileF.setText(initialFiles[i].getAbsolutePath());
                    break;
                }
            }
        }
        try {
            inFileF.addTextListener(new ReTextField.TextListener() {
                public void setText(String text) {
                    // Clearing the field is not an error, so no message is shown for empty text.
                    if (text.length() == 0) {
                        return;
                    } else if (!new File(text).exists()) {
                        JOptionPane.showMessageDialog(null, "No Such File "
                                + text, "No Such File " + text,
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (TooManyListenersException e) {
        }
        inP.add(inFileF);
        inB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    JFileChooser inFC = new JFileChooser();
                    inFC.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    
                    ExtFileFilter dscFilter = new ExtFileFilter();
                    dscFilter.addExtension("ecp");
                    dscFilter.addExtension("*");
                    inFC.setFileFilter(dscFilter);
                    File lastDir = ConfigManager.getInstance().getLastLoadDir();
                    if (lastDir != null) {
                        inFC.setCurrentDirectory(lastDir);
                    }
                    inFC.setDialogTitle(ConfigManager.getInstance().getString(
                            "plexcrypt.gui.infile"));
                    if (inFC
                            .showDialog(
                                    null,
                                    ConfigManager.getInstance()
                                            .getString(
                                                    "plexcrypt.gui.infile")) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    // Dispatch failures are printed and swallowed so the last directory is still
                    // saved and the selected file still fills the field.
                    try {
                        File[] p = new File[1];
                        p[0] = inFC.getCurrentDirectory();
                        DirSelectionEvent event = new DirSelectionEvent(this, p);
                        DispatcherSupport.getInstance().fireDirSelectionEvent(
                                event);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ConfigManager.getInstance().setLastLoadDir(
                            inFC.getCurrentDirectory());

                    // Uses the chooser's current directory, not the file's parent, for both the
                    // event and the saved last directory.
                    File inFileName = inFC.getSelectedFile();
                    if (inFileName == null) {
                        return;
                    }
                    inFileF.setText(inFileName.getAbsolutePath());
                } catch (Exception e) {
                    CryptMain.getInstance().log(
                            "Failed to select input file", e);
                    JOptionPane.showMessageDialog(null, e.getMessage(), e
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(inP);

        JPanel outP = new JPanel();
        outP.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton outB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.outdir")
                + ":");
        outP.add(outB);
        outFileF = new JTextField(30);
        outP.add(outFileF);
        outB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    JFileChooser outFC = new JFileChooser();
                    File lastDir = ConfigManager.getInstance().getLastLoadDir();
                    if (lastDir != null) {
                        outFC.setCurrentDirectory(lastDir);
                    }
                    // Directories only, since decryption unpacks into a folder rather than writing
                    // one file.
                    outFC.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (outFC.showSaveDialog(CryptMain.getInstance().getFrame()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    File outFileName = outFC.getSelectedFile();
                    if (outFileName == null) {
                        return;
                    }
                    // Unlike the input chooser, the field is filled before the directory event is
                    // fired.
                    outFileF.setText(outFileName.getAbsolutePath());
                    try {
                        File[] p = new File[1];
                        p[0] = outFC.getCurrentDirectory();
                        DirSelectionEvent event = new DirSelectionEvent(this, p);
                        DispatcherSupport.getInstance().fireDirSelectionEvent(
                                event);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ConfigManager.getInstance().setLastLoadDir(
                            outFC.getCurrentDirectory());
                } catch (Exception e) {
                    CryptMain.getInstance().log(
                            "Failed to select output file", e);
                    JOptionPane.showMessageDialog(null, e.getMessage(), e
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(outP);

        JPanel paspP = new JPanel();
        paspP.setLayout(new FlowLayout());
        paspP.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.passphrase")));
        passphraseF = new JPasswordField(30);
        paspP.add(passphraseF);
        JButton encryptB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.symdecrypt"));

        encryptB.setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/UnLock.gif")));

        encryptB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                File outFile = null;
                try {
                    // Checks run in order: algorithm, input text, output text, then that the
                    // output path is an existing directory; the first failure becomes an
                    // IOException shown by the generic handler below.
                    int algIndex = algsCB.getSelectedIndex();
                    if (algIndex < 0) {
                        throw new IOException("No algorithm is selected");
                    } else if (inFileF.getText().length() == 0) {
                        throw new IOException("No input file is specified");
                    } else if (outFileF.getText().length() == 0) {
                        throw new IOException("No output file is specified");
                    }
                    // A path that does not exist fails isDirectory as well, so the output
                    // directory must already exist.
                    File outFile0 = new File(outFileF.getText());
                    if (!outFile0.isDirectory()) {
                        throw new IOException("Output file "
                                + outFileF.getText()
                                + " is not directory");
                    }
                    File f = new File(inFileF.getText());
                    // decrypt into a temporary zip, then unpack it into the output directory
                    outFile = File.createTempFile("zip", f.getName());
                    // Backs up the explicit delete in the finally block in case the process ends
                    // before it runs.
                    outFile.deleteOnExit();
                    // The passphrase is passed to CryptFacade as a String built from the field's
                    // characters.
                    String passphrase = new String(
                            passphraseF.getPassword());
                    CryptFacade.decryptFile(f, outFile,
                            CryptFacade.PBE_ALGORITHMS[algIndex],
                            passphrase);
                    // The OverridePrompter is passed to unzip for entries whose target already
                    // exists.
                    Archiver.unzip(outFile, outFile0,
                            new UnZipDialog.OverridePrompter());
                    // Reached only when both decryption and unpacking finish without throwing; on
                    // any failure the dialog stays open so the user can correct the input.
                    dialog.setVisible(false);
                    dialog.dispose();
                } catch (ZipException e) {
                    // Stays -1 when the temporary file was never created, has vanished or is a
                    // directory, so the log separates an absent file from an empty one.
                    long len = -1;
                    if (outFile != null && outFile.exists()
                            && !outFile.isDirectory()) {
                        len = outFile.length();
                    }
                    CryptMain.getInstance().log(
                            "Failed to unzip file " + outFile + " - "
                                    + len, e);
                    JOptionPane.showMessageDialog(null, e.getMessage(), e
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                } catch (Throwable e) {
                    CryptMain.getInstance().log("Failed to decrypt file", e);
                    JOptionPane.showMessageDialog(null, e.getMessage(), e
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                } finally {
                    // Runs after success and after every failure, so the decrypted zip does not
                    // remain on disk once this handler returns.
                    if (outFile != null) {
                        outFile.delete();
                    }
                }
            }
        });

        paspP.add(encryptB);
        add(paspP);

        // The panel is marked as controlled by the combo and the combo as controller for the
        // panel, giving assistive tools the link in both directions.
        AccessibleRelation ar1 = new AccessibleRelation(
                AccessibleRelation.CONTROLLED_BY_PROPERTY,
                new Object[] { algsCB });
        this.getAccessibleContext().getAccessibleRelationSet().add(ar1);
        // Create and register an accessible relationship
        AccessibleRelation ar2 = new AccessibleRelation(
                AccessibleRelation.CONTROLLER_FOR_PROPERTY, this);
        algsCB.getAccessibleContext().getAccessibleRelationSet()
                .add(ar2);
    }

    /**
     * Must be called after construction and before the decrypt button is used, since that button
     * hides and disposes the dialog field set here.
     */
    public void showDialog() {
        // Create an array specifying the number of dialog buttons
        // and their text.
        Object[] options = { ConfigManager.getInstance().getString(
                "plexcrypt.gui.cancel") };
        // The only option is the cancel text, so the option pane shows a single button next to
        // this panel.
        dialog = new JOptionPane(this,
                JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
                null, options, options[0]).createDialog(null,
                ConfigManager.getInstance().getString(
                        "plexcrypt.gui.symdecrypt"));
        // The close box does nothing here and the added listener also does nothing, so the window
        // is left through the cancel button or a successful decryption.
        dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                return;
            }
        });
        dialog.pack();
        // On a modal dialog show blocks the calling thread until the dialog is hidden.
        dialog.setModal(true);
        dialog.show();
    }
}
