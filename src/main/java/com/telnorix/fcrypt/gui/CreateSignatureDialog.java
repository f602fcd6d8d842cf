/*
 * Builds a Swing panel for signing a file: one row picks the input file, one the signature output
 * file, and a third picks the signature algorithm and certificate alias and holds the create
 * button. showDialog wraps the panel in a modal option-pane dialog that has only a cancel button
 * and stores it in the dialog field. The create button reads all four inputs, calls
 * CryptFacade.createSignature, and then hides and disposes that dialog, so showDialog must be
 * called before the button is used. Both file choosers share the last-load directory kept by
 * ConfigManager, and each successful choice fires a DirSelectionEvent with the chooser's
 * directory.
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

public class CreateSignatureDialog extends JPanel {
    private ReTextField inFileF;
    private ReTextField outFileF;
    private JComboBox algsCB;
    private JButton myCertB;
    private JComboBox myCertCB;
    /**
     * Null until showDialog assigns it; the create button's success path dereferences it to close
     * the window.
     */
    private JDialog dialog;
    private File[] initialFiles;

    /**
     * Builds the three rows top to bottom on a vertical BoxLayout, and throws IOException before
     * the third row is finished when the keystore has no aliases.
     */
    public CreateSignatureDialog(final File[] initialFiles) throws Exception {
        this.initialFiles = initialFiles;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.CENTER));
            JButton awtButton = new JButton(ConfigManager.getInstance()
                            .getString("plexcrypt.gui.infile")
                            + ":");
            p.add(awtButton);
            inFileF = new ReTextField(p, "", 30);
            // Uses the first entry that is a regular file and skips directories, so [dir, a.txt,
            // b.txt] fills in a.txt; if none qualifies the field stays empty.
            if (initialFiles != null && initialFiles.length > 0) {
                for (int i = 0; i < initialFiles.length; i++) {
                    if (initialFiles[i].isFile()) {
                        inFileF.setText(initialFiles[i].getAbsolutePath());
                        break;
                    }
                }
            }
            try {
                // Whenever the text is set, a non-empty path that does not exist shows an error
                // dialog, but the text is left in the field and is rejected only later, when the
                // signature is created.
                inFileF.addTextListener(new ReTextField.TextListener() {
                    public void setText(String text) {
                        if (text.length() == 0)
                            return;
                        File f = new File(text);
                        if (!f.exists()) {
                            JOptionPane.showMessageDialog(null, "No Such File " + text, "No Such File "
                                    + text, JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }

                    public void becameNonEmpty() {
                    }

                    public void becameEmpty() {
                    }
                }, false);
            } catch (TooManyListenersException tmle) {
            }
            p.add(inFileF);
            awtButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent arg0) {
                    // All failures in the chooser flow are logged and shown to the user rather
                    // than thrown out of the event handler.
                    try {
                        JFileChooser chooser = new JFileChooser();
                        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        ExtFileFilter filt = new ExtFileFilter();
                        filt.addExtension("sig");
                        filt.addExtension("*");
                        chooser.setFileFilter(filt);
                        File f = ConfigManager.getInstance().getLastLoadDir();
                        if (f != null) {
                            chooser.setCurrentDirectory(f);
                        }
                        chooser.setDialogTitle(ConfigManager.getInstance()
                                .getString("plexcrypt.gui.infile"));
                        // Cancelling or closing the chooser returns before anything is changed: no
                        // event, no saved directory and no new field text.
                        if (chooser
                                .showDialog(null, ConfigManager.getInstance()
                                        .getString(
                                                "plexcrypt.gui.infile")) != JOptionPane.OK_OPTION) {
                            return;
                        }
                        try {
                            // The chooser's current directory is broadcast; a failure here is only
                            // printed, so the stored directory and the field are still updated.
                            final File[] files = new File[]{chooser.getCurrentDirectory()};
                            DirSelectionEvent fe = new DirSelectionEvent(this, files);
                            DispatcherSupport.getInstance().fireDirSelectionEvent(fe);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        // Saving the directory means the next chooser, of either row, opens where
                        // this one left off.
                        ConfigManager.getInstance().setLastLoadDir(
                                chooser.getCurrentDirectory());
                        File selFile = chooser.getSelectedFile();
                        if (selFile == null)
                            return;
                        inFileF.setText(selFile.getAbsolutePath());
                    } catch (Exception exc) {
                        CryptMain.getInstance().log(
                                "Failed to select input file", exc);
                        JOptionPane.showMessageDialog(null, exc.getMessage(),
                                exc.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            add(p);
        }
        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.CENTER));
            JButton awtButton = new JButton(ConfigManager.getInstance()
                            .getString("plexcrypt.gui.sigfile")
                            + ":");
            p.add(awtButton);
            outFileF = new ReTextField(p, "", 30);
            try {
                outFileF.addTextListener(new ReTextField.TextListener() {
                    // Appends ".sig" when the file name part has no dot, reading the field itself
                    // rather than the passed text. For example "/tmp/report" becomes
                    // "/tmp/report.sig", while "/tmp/report.txt" stays unchanged. "/x.y/report"
                    // still gets the suffix, because only getName() is checked. After appending,
                    // the name contains a dot, so a repeated call leaves the text alone.
                    public void setText(String text) {
                        if (text.length() == 0)
                            return;
                        String t = outFileF.getText();
                        if (new File(t).getName().indexOf(".") == -1) {
                            outFileF.setText(t + ".sig");
                        }
                    }

                    public void becameNonEmpty() {
                    }

                    public void becameEmpty() {
                    }
                }, false);
            } catch (TooManyListenersException tmle) {
            }
            p.add(outFileF);
            awtButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent arg0) {

                    try {
                        JFileChooser chooser = new JFileChooser();
                        File f = ConfigManager.getInstance().getLastLoadDir();
                        if (f != null)
                            chooser.setCurrentDirectory(f);

                        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                        ExtFileFilter f2 = new ExtFileFilter();
                        f2.addExtension("sig");
                        f2.addExtension("*");
                        chooser.setFileFilter(f2);
                        // The save dialog is parented to the main frame and compared against
                        // APPROVE_OPTION; any other result leaves the field untouched.
                        int ok = chooser.showSaveDialog(CryptMain.getInstance()
                                .getFrame());
                        if (ok != JFileChooser.APPROVE_OPTION) {
                            return;
                        }
                        File outFile = chooser.getSelectedFile();
                        if (outFile == null)
                            return;
                        // In this row the field is filled before the event is fired and the
                        // directory is stored, which is the reverse of the input row.
                        outFileF.setText(outFile.getAbsolutePath());
                        String t = outFileF.getText();
                        // Applies the same no-dot rule directly after setting the chosen path, so
                        // "notes" picked in the chooser ends up as "notes.sig".
                        if (new File(t).getName().indexOf(".") == -1) {
                            outFileF.setText(t + ".sig");
                        }
                        try {
                            final File[] files = new File[]{chooser.getCurrentDirectory()};
                            DirSelectionEvent fe = new DirSelectionEvent(this, files);
                            DispatcherSupport.getInstance().fireDirSelectionEvent(fe);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        ConfigManager.getInstance().setLastLoadDir(
                                chooser.getCurrentDirectory());
                    } catch (Exception exc) {
                        CryptMain.getInstance().log(
                                "Failed to select output file", exc);
                        JOptionPane.showMessageDialog(null, exc.getMessage(),
                                exc.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            add(p);
        }
        {
            JPanel p = new JPanel();
            p.setLayout(new FlowLayout(FlowLayout.CENTER));
            {
                JPanel sub = new JPanel();
                sub.setLayout(new FlowLayout(FlowLayout.CENTER));
                sub.setBorder(BorderFactory.createTitledBorder(ConfigManager
                        .getInstance().getString("plexcrypt.gui.algs")));
                JLabel label = new JLabel(ConfigManager.getInstance().getString(
                        "plexcrypt.gui.algs")
                        + ":");
                sub.add(label);

                algsCB = new JComboBox();
                // Items appear in the order of CryptFacade.SIG_ALGORITHMS; adding the first item
                // to an empty combo selects it, so index 0 is the default.
                for (int i = 0; i < CryptFacade.SIG_ALGORITHMS.length; i++) {
                    algsCB.addItem(CryptFacade.SIG_ALGORITHMS[i]);
                }
                sub.add(algsCB);
                p.add(sub);
            }
            {
                // The keystore aliases are read once here; a null or empty result aborts
                // construction with the localized message, so no dialog can be built without a
                // certificate.
                String[] aliases = ConfigManager.getInstance().getKeyStoreManager().getAliases();
                if (aliases == null || aliases.length == 0) {
                    throw new IOException(ConfigManager.getInstance().getString("plexcrypt.gui.needCert"));
                }
                myCertB = new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.mycert") + ":");
                // Opens the preferences dialog for managing certificates; the alias combo below
                // keeps the list read at construction, so aliases added there appear only in a
                // newly built dialog.
                myCertB.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        try {
                            PreferencesDialog prefs = new PreferencesDialog();
                            prefs.showDialog();
                        } catch (Throwable e) {
                            CryptMain.getInstance().log("Failed to show certificates", e);
                            JOptionPane.showMessageDialog(null, e.getMessage(), e.getMessage(),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    }
                });
                // Built from the alias array, so the first alias is selected until the user picks
                // another.
                myCertCB = new JComboBox(aliases);

                JPanel sub = new JPanel();
                sub.setLayout(new FlowLayout(FlowLayout.CENTER));
                sub.setBorder(BorderFactory.createTitledBorder(ConfigManager
                        .getInstance().getString("plexcrypt.gui.mycert")));
                sub.add(myCertB);
                sub.add(myCertCB);
                p.add(sub);
            }
            JButton awtButton2 = new JButton(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.createsignature"));
            awtButton2.setIcon(new ImageIcon(this.getClass().getResource("/resources/images/cert24.gif")));
            awtButton2.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent arg0) {
                    try {
                        // The checks run in a fixed order (algorithm, then input path, then output
                        // path), and the first failure is thrown to the catch below, which reports
                        // it.
                        if (algsCB.getSelectedIndex() < 0) {
                            throw new IOException("No algorithm is selected");
                        }
                        final String selectedAlg = (String) algsCB.getSelectedItem();
                        if (inFileF.getText().length() == 0) {
                            throw new IOException("No input file is specified");
                        }
                        if (outFileF.getText().length() == 0) {
                            throw new IOException("No output file is specified");
                        }

                        // The output path is used as typed, including any ".sig" added by the
                        // listener; the input path is not checked for existence again here.
                        File outFile = new File(outFileF.getText());
                        // The algorithm name and the selected alias string are passed straight
                        // through to the facade, which does the signing.
                        CryptFacade.createSignature(
                                new File(inFileF.getText()),
                                outFile, selectedAlg,
                                (String) myCertCB.getSelectedItem());
                        // Only a successful signature closes the window; on any failure the dialog
                        // stays open with the entered values and an error message.
                        dialog.setVisible(false);
                        dialog.dispose();
                    } catch (Throwable exc) {
                        CryptMain.getInstance().log(
                                "Failed to createsignature file", exc);
                        JOptionPane.showMessageDialog(null, exc.getMessage(),
                                exc.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            p.add(awtButton2);
            add(p);
        }
    }

    public void showDialog() {
        // The only option button is cancel; signing is started by the panel's own create button.
        Object[] options = {ConfigManager.getInstance().getString(
                "plexcrypt.gui.cancel")};
        JOptionPane options2 = new JOptionPane(this,
                JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null,
                options, options[0]);
        // The dialog is stored in the field before it is shown, because show() blocks while the
        // dialog is modal and the create button needs the reference to close it.
        dialog = options2.createDialog(null, ConfigManager.getInstance()
                .getString("plexcrypt.gui.createsignature"));
        // Together with DialogWindowListener, whose windowClosing does nothing, this ignores the
        // frame's close control, so the window closes only through cancel or a successful
        // signature.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new DialogWindowListener(this));
        dialog.pack();
        // Because the dialog is modal, show() returns only after the dialog is hidden by cancel or
        // by the create button.
        dialog.setModal(true);
        dialog.show();
    }
}
