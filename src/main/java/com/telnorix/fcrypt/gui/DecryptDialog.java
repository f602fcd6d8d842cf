/*
 * Builds a panel that decrypts one encrypted file, unpacks the resulting archive into a chosen
 * directory, and shows itself inside a modal option-pane dialog. The constructor lays out four
 * rows from top to bottom: validation mode and algorithm, input file, output directory, and
 * certificate alias with the decrypt button. It fails before finishing if the key store holds no
 * aliases. showDialog must run before the decrypt button is used, because it creates the dialog
 * that the button hides and disposes on success. The selected algorithm index picks an entry from
 * several parallel CryptFacade arrays, and the radio buttons choose between the HMAC and signature
 * variants.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Dialog for decrypting a file and unzipping its contents into a directory.
 */
public class DecryptDialog extends JPanel {
    /**
     * Holds the input path; unlike the output field, it reports edits to a text listener that
     * checks that the file exists.
     */
    private ReTextField inFileF;

    private JTextField outFileF;

    private JButton myCertB;

    private JComboBox myCertCB;

    private JRadioButton hmacRB;

    private JRadioButton sigRB;

    private JComboBox algsCB;

    /**
     * Set by showDialog and null until then, which the algorithm listener checks before repacking.
     */
    private JDialog dialog;

    private File[] initialFiles;

    public DecryptDialog(File[] files) throws Exception {
        this.initialFiles = files;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // HMAC/Signature settings
        JPanel pn = new JPanel();
        pn.setLayout(new FlowLayout(FlowLayout.CENTER));
        pn
                .add(new JLabel(ConfigManager.getInstance().getString(
                        "plexcrypt.gui.validation")));
        hmacRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.hmac"));
        hmacRB.setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.hmacvalidation"));
        // HMAC validation is the default; the two radio buttons are grouped below, so exactly one
        // stays selected.
        hmacRB.setSelected(true);
        sigRB = new JRadioButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.sig"));
        sigRB.setToolTipText(ConfigManager.getInstance().getString(
                "plexcrypt.gui.sigvalidation"));
        pn.add(hmacRB);
        pn.add(sigRB);
        hmacRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });

        sigRB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        });
        ButtonGroup group = new ButtonGroup();
        group.add(hmacRB);
        group.add(sigRB);

        pn.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.algs")));
        algsCB = new JComboBox();
        // Combo positions match CRYPT_ALGORITHMS, and the same index is later used for
        // CRYPT_ALGORITHMS_LENGTH, HMAC_CRYPTION and SIG_CRYPTION, so those arrays must hold
        // matching entries in the same order.
        for (int i = 0; i < CryptFacade.CRYPT_ALGORITHMS.length; i++) {
            algsCB.addItem(CryptFacade.CRYPT_ALGORITHMS[i]);
        }
        pn.add(algsCB);
        final JLabel lenL = new JLabel("");
        pn.add(lenL);
        // set length when algo is selected
        algsCB.addActionListener(new ActionListener() {
            // Shows the length text for the selected algorithm and, once the dialog exists,
            // repacks it, because the label width may change.
            public void actionPerformed(ActionEvent e) {
                try {
                    int index = algsCB.getSelectedIndex();
                    lenL.setText(CryptFacade.CRYPT_ALGORITHMS_LENGTH[index]);
                    if (dialog != null) {
                        dialog.pack();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        // JComboBox fires its action listeners on setSelectedIndex even when that item is already
        // selected, so this fills the length label before the dialog exists. With an empty
        // algorithm list, this call throws IllegalArgumentException instead.
        algsCB.setSelectedIndex(0);

        add(pn);

        // input file
        pn = new JPanel();
        pn.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton inB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.infile")
                + ":");
        pn.add(inB);
        // text field that notifies listeners about input changes
        inFileF = new ReTextField(pn, "", 30);
        // Pre-fills the field with the first entry that is a regular file and skips directories.
        // Example: {docs/, a.ecp, b.ecp} gives a.ecp.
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
                public void becameEmpty() {
                }

                public void becameNonEmpty() {
                }

                // Empty text is ignored. A path that does not exist only raises an error message
                // and stays in the field, which is still the text the decrypt button reads.
                public void setText(String text) {
                    if (text.length() == 0) {
                        return;
                    }
                    File input = new File(text);
                    if (!input.exists()) {
                        JOptionPane.showMessageDialog(null,
                                "No Such File " + text, "No Such File " + text,
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }, false);
        } catch (TooManyListenersException e) {
        }
        pn.add(inFileF);
        inB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    JFileChooser jfc = new JFileChooser();
                    jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    ExtFileFilter fileFilter = new ExtFileFilter();
                    fileFilter.addExtension("ecp");
                    fileFilter.addExtension("*");
                    jfc.setFileFilter(fileFilter);
                    // Both choosers share ConfigManager's last-load directory, so the input and
                    // output pickers open where the previous picker left off.
                    File dir = ConfigManager.getInstance().getLastLoadDir();
                    if (dir != null) {
                        jfc.setCurrentDirectory(dir);
                    }
                    jfc
                            .setDialogTitle(ConfigManager.getInstance()
                                    .getString("plexcrypt.gui.infile"));
                    if (jfc
                            .showDialog(
                                    null,
                                    ConfigManager.getInstance().getString(
                                            "plexcrypt.gui.infile")) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }

                    try {
                        // Tells other listeners which directory was browsed; the event source is
                        // this action listener, not the panel. A failure here is printed and does
                        // not stop the selection.
                        DirSelectionEvent dse = new DirSelectionEvent(this,
                                new File[] { jfc.getCurrentDirectory() });
                        DispatcherSupport.getInstance().fireDirSelectionEvent(
                                dse);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // put the last file dir as the default one
                    ConfigManager.getInstance().setLastLoadDir(
                            jfc.getCurrentDirectory());

                    File in = jfc.getSelectedFile();
                    if (in == null) {
                        return;
                    }
                    inFileF.setText(in.getAbsolutePath());
                } catch (Exception e1) {
                    CryptMain.getInstance().log(
                            "Failed to select input file", e1);
                    JOptionPane.showMessageDialog(null, e1.getMessage(), e1
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(pn);

        // output file
        pn = new JPanel();
        pn.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton outB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.outdir")
                + ":");
        pn.add(outB);
        outFileF = new JTextField(30);
        pn.add(outFileF);
        outB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    JFileChooser jfc = new JFileChooser();
                    File dir = ConfigManager.getInstance().getLastLoadDir();
                    if (dir != null) {
                        jfc.setCurrentDirectory(dir);
                    }
                    // Only directories can be picked, since the archive is unpacked into one; the
                    // decrypt button checks this again with isDirectory.
                    jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    if (jfc.showSaveDialog(CryptMain.getInstance().getFrame()) != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    File out = jfc.getSelectedFile();
                    if (out == null) {
                        return;
                    }
                    // Unlike the input picker, this fills the field before firing the directory
                    // event and storing the last-load directory. getCurrentDirectory is the
                    // directory being browsed, which may be the parent of the selected one.
                    outFileF.setText(out.getAbsolutePath());
                    try {
                        DirSelectionEvent dse = new DirSelectionEvent(this,
                                new File[] { jfc.getCurrentDirectory() });
                        DispatcherSupport.getInstance().fireDirSelectionEvent(
                                dse);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    // put the last file dir as the default one
                    ConfigManager.getInstance().setLastLoadDir(
                            jfc.getCurrentDirectory());
                } catch (Exception e1) {
                    CryptMain.getInstance().log(
                            "Failed to select output file", e1);
                    JOptionPane.showMessageDialog(null, e1.getMessage(), e1
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        add(pn);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        // The alias list is read once here. With no alias, the constructor throws with the
        // needCert message and no panel is built, so callers must handle the exception.
        String[] aliases = ConfigManager.getInstance().getKeyStoreManager()
                .getAliases();
        if (aliases == null || aliases.length == 0) {
            throw new IOException(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.needCert"));
        }
        myCertB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.mycert")
                + ":");
        // Opens the preferences dialog; the alias combo keeps the list read above.
        myCertB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    new PreferencesDialog().showDialog();
                } catch (Throwable t) {
                    CryptMain.getInstance().log("Failed to show certificates",
                            t);
                    JOptionPane.showMessageDialog(null, t.getMessage(), t
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }

            }
        });
        // The selected alias is passed as a string to the decrypt call below.
        myCertCB = new JComboBox(aliases);
        pn = new JPanel();
        pn.setLayout(new FlowLayout(FlowLayout.CENTER));
        pn.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("plexcrypt.gui.mycert")));
        pn.add(myCertB);
        pn.add(myCertCB);
        panel.add(pn);

        JButton okB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.decrypt"));
        okB.setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/UnLock.gif")));
        okB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File tmpZipFile = null;
                try {
                    // Inputs are checked in order: algorithm, input text, output text, and then
                    // that the output path is an existing directory. The first failure is thrown
                    // as an IOException and shown by the catch below. Example: an output path
                    // naming a regular file stops with "is not directory" before any temp file is
                    // created.
                    int index = algsCB.getSelectedIndex();
                    if (index < 0) {
                        throw new IOException("No algorithm is selected");
                    }
                    if (inFileF.getText().length() == 0) {
                        throw new IOException("No input file is specified");
                    }
                    if (outFileF.getText().length() == 0) {
                        throw new IOException("No output file is specified");
                    }

                    File outFile = new File(outFileF.getText());
                    if (!outFile.isDirectory()) {
                        throw new IOException("Output file "
                                + outFileF.getText() + " is not directory");
                    }
                    // Decryption writes the archive to a temporary file whose prefix is zip and
                    // whose suffix is the input file's name, and that file lives only until
                    // unzipping ends.
                    File in = new File(inFileF.getText());
                    tmpZipFile = File.createTempFile("zip", in.getName());
                    tmpZipFile.deleteOnExit();
                    // The radio choice selects HMAC or signature validation; both calls take the
                    // same input, temp output and alias.
                    if (hmacRB.isSelected()) {
                        CryptFacade.HMAC_CRYPTION[index].hmacDecrypt(in,
                                tmpZipFile, (String) myCertCB.getSelectedItem());
                    } else {
                        CryptFacade.SIG_CRYPTION[index].sigDecrypt(in,
                                tmpZipFile, (String) myCertCB.getSelectedItem());
                    }
                    // Unpacks the decrypted archive into the output directory, using the prompter
                    // class shared with UnZipDialog.
                    Archiver.unzip(tmpZipFile, outFile,
                            new UnZipDialog.OverridePrompter());
                    // The dialog closes only after a successful unzip, so after any failure it
                    // stays open for the user to correct the fields and retry. This relies on the
                    // dialog field that showDialog sets.
                    dialog.setVisible(false);
                    dialog.dispose();
                } catch (Throwable t) {
                    CryptMain.getInstance().log("Failed to decrypt file", t);
                    JOptionPane.showMessageDialog(null, t.getMessage(), t
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                } finally {
                    // The temp file is deleted on both success and failure; deleteOnExit above
                    // covers only a delete that does not happen here.
                    if (tmpZipFile != null) {
                        tmpZipFile.delete();
                    }
                }
            }
        });
        panel.add(okB);
        add(panel);

        // Records for assistive technologies that the panel is controlled by the validation,
        // algorithm and alias controls, and that each of these controls is a controller for the
        // panel.
        AccessibleRelation controlled = new AccessibleRelation(
                AccessibleRelation.CONTROLLED_BY_PROPERTY, new Object[] {
                        hmacRB, sigRB, algsCB, myCertCB });
        getAccessibleContext().getAccessibleRelationSet().add(controlled);
        AccessibleRelation controller = new AccessibleRelation(
                AccessibleRelation.CONTROLLER_FOR_PROPERTY, this);
        hmacRB.getAccessibleContext().getAccessibleRelationSet().add(controller);
        sigRB.getAccessibleContext().getAccessibleRelationSet().add(controller);
        algsCB.getAccessibleContext().getAccessibleRelationSet().add(controller);
        myCertCB.getAccessibleContext().getAccessibleRelationSet().add(
                controller);
    }

    /**
     * Wraps the panel in a JOptionPane whose only option is the localized cancel label, so the
     * pane supplies the cancel button while the panel's own button does the decrypting.
     */
    public void showDialog() {
        Object[] options = { ConfigManager.getInstance().getString(
                "plexcrypt.gui.cancel") };
        JOptionPane cp = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, options, options[0]);

        // Stores the dialog in the field used by the algorithm listener and the decrypt button.
        dialog = cp.createDialog(null, ConfigManager.getInstance().getString(
                "plexcrypt.gui.decrypt"));

        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });
        dialog.pack();
        dialog.setModal(true);
        // Because the dialog is modal, show blocks until the dialog is hidden, either by the
        // cancel option through JOptionPane's own handling or by a successful decrypt.
        dialog.show();
    }

}
