/*
 * Builds a panel where the user types text, picks a digest algorithm and sees the digest of that
 * text, and showDialog wraps the panel in a modal option-pane dialog. The button handler writes
 * the trimmed text as UTF-8 to a temporary file and runs the digester whose index matches the
 * chosen combo entry, which writes into a second temporary file. That file is then read back into
 * the digest field. Any failure is logged and shown in an error box, and the digest field keeps
 * its old text.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.CryptFacade;
import com.telnorix.gui.ReTextField;
import com.telnorix.util.IOHelper;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ShowDigestDialog extends JPanel {
    private ReTextField textF;
    private ReTextField digestF;
    /**
     * Entries are added in DIGEST_ALGORITHMS order, so a selected index is also the index into
     * CryptFacade.DIGESTERS.
     */
    private JComboBox algsCB;

    /**
     * Set by showDialog; stays null until then.
     */
    private JDialog dialog;

    public ShowDigestDialog() throws Exception {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel top = new JPanel();
        top.setLayout(new FlowLayout(FlowLayout.CENTER));
        top.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.text")
                + ":"));
        textF = new ReTextField(top, "", 30);
        top.add(textF);
        add(top);
        JPanel top1 = new JPanel();
        top1.setLayout(new FlowLayout(FlowLayout.CENTER));
        top1.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.digest")
                + ":"));
        digestF = new ReTextField(top1, "", 30);
        top1.add(digestF);
        add(top1);
        JPanel bottom = new JPanel();
        bottom.setLayout(new FlowLayout(FlowLayout.CENTER));
        {
            JPanel algPanel = new JPanel();
            algPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            algPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexcrypt.gui.algs")));
            algPanel.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.algs")
                    + ":"));
            algsCB = new JComboBox();
            // Keep this loop in array order, since the click handler uses the combo index directly
            // as the digester index.
            for (int i = 0; i < CryptFacade.DIGEST_ALGORITHMS.length; i++) {
                algsCB.addItem(CryptFacade.DIGEST_ALGORITHMS[i]);
            }
            algPanel.add(algsCB);
            bottom.add(algPanel);
            JButton digestB = new JButton(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.showdigest"));
            digestB.setIcon(new ImageIcon(
                    getClass().getResource("/resources/images/DocumentLock.gif")));
            digestB.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    try {
                        // getSelectedIndex returns -1 when the combo has no selection, which would
                        // otherwise index outside DIGESTERS.
                        int algIndex = algsCB.getSelectedIndex();
                        if (algIndex < 0) {
                            throw new IOException("No algorithm is selected");
                        }

                        // Leading and trailing blanks are dropped before hashing, so "  abc " and
                        // "abc" give the same digest, and text of only blanks counts as empty.
                        String text = textF.getText().trim();
                        if (text.length() == 0) {
                            throw new IOException("No text is specified");
                        }

                        // The digester works on files, so the text goes through a temporary input
                        // and output pair, both removed when the JVM exits.
                        File tempfile = File.createTempFile("input", null);
                        tempfile.deleteOnExit();
                        File digestFile = File.createTempFile("output", null);
                        digestFile.deleteOnExit();
                        IOHelper.save(text.getBytes("UTF-8"), tempfile);
                        CryptFacade.DIGESTERS[algIndex].createDigest(tempfile,
                                digestFile, true);
                        // The field shows whatever the digester wrote into the output file, loaded
                        // back as a string.
                        digestF.setText(IOHelper.loadString(digestFile));
                    } catch (Throwable t) {
                        CryptMain.getInstance().log("Failed to showdigest file",
                                t);
                        JOptionPane.showMessageDialog(null, t.getMessage(),
                                t.getMessage(), JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            bottom.add(digestB);
        }
        add(bottom);
    }

    public void showDialog() {
        Object options[] = { ConfigManager.getInstance().getString(
                "plexcrypt.gui.cancel") };
        dialog = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, options, options[0])
                .createDialog(null, ConfigManager.getInstance().getString(
                        "plexcrypt.gui.showdigest"));
        // With the close action disabled and an empty windowClosing handler, the window's close
        // control does nothing, so only the cancel option dismisses the dialog.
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
