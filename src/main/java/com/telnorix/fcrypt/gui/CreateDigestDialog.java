/*
 * Builds a panel for computing a file digest: an input file, an output digest file and an
 * algorithm from CryptFacade.DIGEST_ALGORITHMS. The create button runs the digester at the same
 * index in CryptFacade.DIGESTERS, then hides and disposes the dialog. Both file buttons open a
 * chooser that starts in, and updates, ConfigManager's last load directory and fires a
 * DirSelectionEvent for the chosen folder. Output names without a dot get .dig appended.
 * showDialog() creates the dialog and must run before the create button is used, since that button
 * closes the dialog it stores.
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
import javax.swing.WindowConstants;

/**
 * A JPanel that builds its own hosting dialog in showDialog(); the dialog field stays null until
 * then.
 */
public class CreateDigestDialog extends JPanel {    
   
    private ReTextField inFileF;
    private ReTextField outFileF;
    private JComboBox algsCB;
    private JDialog dialog;
    private File[] initialFiles;

    public CreateDigestDialog(final File[] files) throws Exception {
    	this.initialFiles = files;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Input File
        JPanel infilePanel = new JPanel();
        infilePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton infileB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.infile")
                +":");
        infilePanel.add(infileB);
        inFileF = new ReTextField(infilePanel, "", 30);

        // Prefills the input field with the first entry that is a regular file, skipping
        // directories and paths that don't exist; e.g. {dirA, fileB, fileC} gives fileB, and a
        // null or empty array leaves the field blank.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    inFileF.setText(files[i].getAbsolutePath());
                    break;
                }
            }
        }
        try {
            // Warns when a typed path does not exist but neither clears the text nor blocks the
            // create button.
            inFileF.addTextListener(new ReTextField.TextListener() {
                public void setText(String text) {
                    if (text.length() == 0)
                        return;
                     
                    if (!new File(text).exists()) {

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
        } catch (TooManyListenersException tme) {
        }
        infilePanel.add(inFileF);
        // Opens a file chooser in the last load directory; a cancel or an empty selection returns
        // without changing the field.
        infileB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                    ExtFileFilter flt = new ExtFileFilter();
                    flt.addExtension("dig");      
                    flt.addExtension("*");      
                    fc.setFileFilter(flt);
                    File lastDir = ConfigManager.getInstance()
                            .getLastLoadDir();
                    if (lastDir != null) {
                        fc.setCurrentDirectory(lastDir);
                    }

                    fc.setDialogTitle(ConfigManager.getInstance().getString(
                            "plexcrypt.gui.infile"));
                    int result = fc.showDialog(null, ConfigManager
                            .getInstance().getString("plexcrypt.gui.infile"));
                    if (result != JFileChooser.APPROVE_OPTION)
                        return;
                    // The directory event fires before the directory is stored; a failure in its
                    // dispatch is only printed and does not stop the selection.
                    try {
                        File[] dirs = new File[] { fc
                                .getCurrentDirectory() };
                        DirSelectionEvent eve = new DirSelectionEvent(this,
                                dirs);
                        DispatcherSupport.getInstance()
                                .fireDirSelectionEvent(eve);
                    } catch (Throwable te) {
                        te.printStackTrace();
                    }
                    // The stored directory is shared with the output chooser, which starts there
                    // next time.
                    ConfigManager.getInstance().setLastLoadDir(
                            fc.getCurrentDirectory());
                    File file = fc.getSelectedFile();
                    if (file == null)
                        return;

                    inFileF.setText(file.getAbsolutePath());
                } catch (Exception ex) {
                    CryptMain.getInstance().log("Failed to select input file",
                            ex);
                    JOptionPane.showMessageDialog(null, ex.getMessage(), ex
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        this.add(infilePanel);

        // OutputFile

        JPanel outfilePanel = new JPanel();
        outfilePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        JButton outfileB = new JButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.digfile")
                +":");

        outfilePanel.add(outfileB);
        outFileF = new ReTextField(outfilePanel, "", 30);
        try {
            // Gives the output a .dig extension when the file name part has no dot: /tmp/report
            // becomes /tmp/report.dig, report.txt stays as is, and /tmp/a.b/report still gains
            // .dig because only the name is checked.
            outFileF.addTextListener(new ReTextField.TextListener() {
                public void setText(String text) {
                    if (text.length() == 0)
                        return;
                     String vals = outFileF.getText();
                     if (new File(vals).getName().indexOf(".") == -1) {
                         // If the listener runs again for this new text, the name now contains a
                         // dot, so nothing more is appended.
                         outFileF.setText(vals + ".dig");
                     }
                }

                public void becameNonEmpty() {
                }

                public void becameEmpty() {
                }
            }, false);
        } catch (TooManyListenersException tme) {
        }
        outfilePanel.add(outFileF);
        outfileB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    JFileChooser fc = new JFileChooser();
                    
                    File lastDir = ConfigManager.getInstance()
                            .getLastLoadDir();
                    if (lastDir != null) {
                        fc.setCurrentDirectory(lastDir);
                    }

                    fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

                    ExtFileFilter flt = new ExtFileFilter();
                    flt.addExtension("dig");      
                    flt.addExtension("*");      
                    fc.setFileFilter(flt);
                    // Unlike the input chooser, this one is a save dialog parented to the main
                    // frame.
                    int result = fc.showSaveDialog(CryptMain.getInstance()
                            .getFrame());
                    if (result != JFileChooser.APPROVE_OPTION)
                        return;

                    File file = fc.getSelectedFile();
                    if (file == null)
                        return;

                    outFileF.setText(file.getAbsolutePath());
                     // The same extension rule as the text listener, applied to the chosen file.
                     String vals = outFileF.getText();
                     if (new File(vals).getName().indexOf(".") == -1) {
                         outFileF.setText(vals + ".dig");
                     }
                    // Here the field is set before the directory event and the stored directory
                    // update, so a failed event still leaves the chosen path in place.
                    try {
                        File[] dirs = new File[] { fc
                                .getCurrentDirectory() };
                        DirSelectionEvent eve = new DirSelectionEvent(this,
                                dirs);
                        DispatcherSupport.getInstance()
                                .fireDirSelectionEvent(eve);
                    } catch (Throwable te) {
                        te.printStackTrace();
                    }
                    ConfigManager.getInstance().setLastLoadDir(
                            fc.getCurrentDirectory());
                } catch (Exception ex) {
                    CryptMain.getInstance().log(
                            "Failed to select output file", ex);
                    JOptionPane.showMessageDialog(null, ex.getMessage(), ex
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        this.add(outfilePanel);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        JPanel algsPanel = new JPanel();
        algsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        algsPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("plexcrypt.gui.algs")));
        algsPanel.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.algs")
                +":"));
        algsCB = new JComboBox();
        // Items are added in array order, so combo index i names DIGESTERS[i]; the two arrays must
        // keep the same order and length.
        for (int i = 0; i < CryptFacade.DIGEST_ALGORITHMS.length; i++) {
            algsCB.addItem(CryptFacade.DIGEST_ALGORITHMS[i]);
        }
        algsPanel.add(algsCB);
        bottomPanel.add(algsPanel);

        JButton cryptButton = new JButton(ConfigManager.getInstance()
                .getString("plexcrypt.gui.createdigest"));
        // getResource returns null when the image is missing; the ImageIcon then fails and the
        // constructor throws.
        cryptButton.setIcon(new ImageIcon(getClass().getResource(
                "/resources/images/DocumentLock.gif")));
        cryptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // The index is -1 when nothing is selected. These checks throw IOException so
                    // they share the catch block's log-and-show path with digest failures.
                    int ind = algsCB.getSelectedIndex();
                    if (ind < 0)
                        throw new IOException(
                                "No algorithm is selected");
                    if (inFileF.getText().length() == 0)
                        throw new IOException("No input file is specified");
                    if (outFileF.getText().length() == 0)
                        throw new IOException(
                                "No output file is specified");

                    File outputFile = new File(outFileF.getText());
                    File inputFile = new File(inFileF.getText());
                    CryptFacade.DIGESTERS[ind].createDigest(inputFile,
                            outputFile, true);
                    // On success the dialog built by showDialog() is hidden and disposed; on
                    // failure it stays open for another try.
                    dialog.setVisible(false);
                    dialog.dispose();
                } catch (Throwable t) {
                    CryptMain.getInstance().log("Failed to createdigest file",
                            t);
                    JOptionPane.showMessageDialog(null, t.getMessage(), t
                            .getMessage(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        bottomPanel.add(cryptButton);

        this.add(bottomPanel);
    }

    /**
     * Cancel is the only option; the dialog from createDialog hides once the pane's value is set,
     * so pressing Cancel closes it.
     */
    public void showDialog() {
        final Object[] options = { ConfigManager.getInstance().getString(
                "plexcrypt.gui.cancel") };
        final JOptionPane optionPane = new JOptionPane(this,
                JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
                null, options, options[0]);

        dialog = optionPane.createDialog(null, ConfigManager.getInstance()
                .getString("plexcrypt.gui.createdigest"));

        // The added window listener does nothing of its own.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {                
            }
        });
        dialog.pack();
        // Modal, so show() blocks until the dialog is hidden by Cancel or by a successful create.
        dialog.setModal(true);
        dialog.show();
    }
}
