/*
 * Decides whether to trust a certificate chain presented on a secure connection, for either the
 * client or the server side. isClientTrusted and isServerTrusted first call exists. It accepts the
 * chain if one certificate is already stored in ConfigManager under its subject-DN alias and every
 * certificate before it is signed by its successor. Otherwise a CertificateValidater dialog shows
 * the chain through a CertificateViewer and asks Yes or No. On Yes the whole chain is stored with
 * add, so the same chain passes exists next time. Both checks are synchronized on the handler, so
 * one instance runs them one at a time.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.fcrypt.util.SecureTrustHandler;
import com.telnorix.gui.GenericDialog;

import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This class handles pre-trusted certificates for secure communications.
 * 
 * 
 */
public class CertificateHandler implements SecureTrustHandler {
    /**
     * Panel to display X509Certificate information
     */
    public static class CertificateViewer extends JPanel {

        /**
         * Builds one read-only HTML pane per certificate, each in its own scroll pane, stacked
         * vertically. Each shows the subject, issuer, serial number in hexadecimal and SHA-256
         * fingerprint. A null or empty array leaves the panel empty. Subject and issuer names pass
         * through toHtml, so a character such as < in a DN shows as text rather than markup.
         */
        public CertificateViewer(X509Certificate[] certificates) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            for (int i = 0; certificates != null && i < certificates.length; i++) {
                JEditorPane editPane = new JEditorPane();
                editPane.setContentType("text/html");
                editPane.setEditable(false);
                StringBuffer sb = new StringBuffer();
                sb.append("<html><head><title>" + toHtml(certificates[i].getSubjectDN().getName()) + "</title></head><body>"
                        + "<table border=\"0\" width=\"100%\">");
                sb.append("<tr><td><big>" + ConfigManager.getInstance().getString("plexcrypt.gui.subject") + ":" +
                        "</big></td><td>" + toHtml(certificates[i].getSubjectDN().getName()) + "</td></tr>");
                sb.append("<tr><td><big>" + ConfigManager.getInstance().getString("plexcrypt.gui.issuer") + ":" +
                        "</big></td><td>" + toHtml(certificates[i].getIssuerDN().getName()) + "</td></tr>");
                sb.append("<tr><td><big>" + ConfigManager.getInstance().getString("plexcrypt.gui.serial") + ":" +
                        "</big></td><td>" + certificates[i].getSerialNumber().toString(16) + "</td></tr>");
                sb.append("<tr><td><big>" + ConfigManager.getInstance().getString("plexcrypt.gui.fingerprints") + ":" +
                        "</big></td><td>" + getFingerprint(certificates[i]) + "</td></tr>");
                editPane.setText(sb.toString());
                JScrollPane scrollPane = new JScrollPane(editPane);
                add(scrollPane);
            }

            // The preferred size is fixed at 400 by 400 whatever the number of certificates, so
            // the panes share that space.
            setPreferredSize(new Dimension(400, 400));
        }

        public void showDialog() {
            JOptionPane.showMessageDialog(CryptMain.getInstance().getFrame(), this);
        }
    }

    /**
     * Panel to allow validation of X509Certificate
     */
    protected static class CertificateValidater extends GenericDialog {
        boolean server;
        /**
         * The user's answer, read by the trust checks after the dialog is shown. It is false by
         * default and unchanged when the window is closed, so closing counts as No.
         */
        boolean validate;

        public CertificateValidater(X509Certificate[] certificates, boolean server) {
            super(CryptMain.getInstance().getFrame(), true);

            System.out.println("CertificateValidater.ctor(" + server + ")");
            this.server = server;
            CertificateViewer cv = new CertificateViewer(certificates);
            final JLabel label = new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.acceptCert"));
            // Create an array of the text and components to be displayed.
            Object[] array = { label, cv };

            // Create an array specifying the number of dialog buttons
            // and their text.
            final Object[] options = { ConfigManager.getInstance().getString("plexcrypt.gui.yes"),
                    ConfigManager.getInstance().getString("plexcrypt.gui.no") };

            // Create the JOptionPane.
            final JOptionPane optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
                    JOptionPane.YES_NO_OPTION, null, options, options[0]);
            if (server) {
                optionPane.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
                        "plexcrypt.gui.serverCert")));
            }
            else {
                optionPane.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
                        "plexcrypt.gui.clientCert")));
            }
            // Make this dialog display it.
            setContentPane(optionPane);
            //Handle window closing correctly.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) {
                    // Closing the window sets a value that matches neither button, so the listener
                    // hides the dialog and leaves validate as it was.
                    optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
                }
            });

            // Handle a button click.
            optionPane.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    String prop = e.getPropertyName();
                    if (isVisible() && (e.getSource() == optionPane)
                            && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                        Object value = optionPane.getValue();

                        // Skips the event caused by the reset below.
                        if (value == JOptionPane.UNINITIALIZED_VALUE) {
                            //ignore reset
                            return;
                        }

                        //Reset the JOptionPane's value.
                        //If you don't do this, then if the user
                        //presses the same button next time, no
                        //property change event will be fired.
                        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

                        // Yes sets validate to true and No sets it to false. Any other value, such
                        // as the CLOSED_OPTION from the close box, changes nothing. In every case
                        // the dialog is then hidden.
                        if (value.equals(options[0])) {
                            validate = true;
                        }
                        else if (value.equals(options[1])) {
                            validate = false;
                        }
                        setVisible(false);
                    }
                }
            });
        }
    }

    /**
     * Formats bytes as two-digit lowercase hex pairs joined by colons. The & 0xFF turns a negative
     * byte into 0 to 255, and a single digit gets a leading zero, so {0x0A, (byte) 0xFF} gives
     * 0a:ff. An empty array gives an empty string.
     */
    public static String getHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if (i != 0) {
                sb.append(":");
            }
            String hex = Integer.toHexString(bytes[i] & 0xFF);

            if (hex.length() == 1) {
                sb.append("0");
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /** The SHA-256 fingerprint of the certificate, in hex. */
    public static String getFingerprint(X509Certificate certificate) {
        try {
            // The digest covers the DER encoding of the certificate. If encoding or hashing fails,
            // the exception text is returned instead and shown where the fingerprint would be.
            return getHex(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded()));
        }
        catch (Exception ex) {
            return ex.toString();
        }
    }

    /** The text with its markup characters escaped, to show as it is. */
    static String toHtml(String text) {
        // The ampersand is replaced first, because doing it later would turn the &lt; just
        // produced into &amp;lt;. For example, A<B&C becomes A&lt;B&amp;C.
        return text.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    public synchronized boolean isClientTrusted(X509Certificate[] certificates) {
        try {
            System.out.println("CertificateValidater.isClientTrusted() BEGIN");
            if (exists(certificates)) {
                return true;
            }
            // The chain is not yet stored, so the user is asked, with the client-certificate
            // title.
            CertificateValidater cv = new CertificateValidater(certificates, false);
            cv.pack();
            cv.show();
            // validate is read once show returns, and it is true only if Yes was pressed.
            boolean b = cv.validate;
            if (b) {
                add(certificates);
            }
            System.out.println("CertificateValidater.isClientTrusted() END " + b);
            return b;
        }
        catch (IllegalComponentStateException ex) {
        }
        // Reached only when IllegalComponentStateException was thrown, which leaves the chain
        // untrusted.
        return false;
    }

    public synchronized boolean isServerTrusted(X509Certificate[] certificates) {
        try {
            System.out.println("CertificateValidater.isServerTrusted() BEGIN");
            if (exists(certificates)) {
                return true;
            }
            CertificateValidater cv = new CertificateValidater(certificates, true);
            cv.pack();
            cv.show();
            boolean b = cv.validate;
            if (b) {
                add(certificates);
            }
            System.out.println("CertificateValidater.isServerTrusted() END " + b);
            return b;
        }
        catch (IllegalComponentStateException ex) {
        }
        return false;
    }

    protected void add(X509Certificate[] certificates) {
        System.out.println("CertificateValidater.add(" + certificates.length + ")");
        try {
            for (int i = 0; certificates != null && i < certificates.length; i++) {
                // Each certificate of the chain is stored under its subject DN. An exception stops
                // the loop and is logged, so certificates after the failing one are not stored.
                ConfigManager.getInstance().addCertificate(makeAlias(certificates[i]), certificates[i]);
            }
        }
        catch (Exception ex) {
            CryptMain.getInstance().log("Unable to add certificate: ", ex);
        }
    }

    protected boolean exists(X509Certificate[] certificates) {
        try {
            for (int i = 0; certificates != null && i < certificates.length; i++) {
                // each certificate up to the stored one is signed by the next
                if (i > 0) {
                    // verify throws when certificate i-1 was not signed with the key of
                    // certificate i, and the catch below then returns false. Example: for [leaf,
                    // intermediate, root] with only the intermediate stored, i = 1 checks the leaf
                    // against the intermediate's key, then finds the intermediate and returns true
                    // without looking at the root.
                    certificates[i - 1].verify(certificates[i].getPublicKey());
                }
                if (certificates[i].equals(ConfigManager.getInstance().getCertificate(makeAlias(certificates[i])))) {
                    return true;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null or empty chain, no stored match, or any failure gives false.
        return false;
    }

    protected String makeAlias(X509Certificate certificate) {
        // Certificates with the same subject DN share one alias.
        return certificate.getSubjectDN().getName();
    }
}
