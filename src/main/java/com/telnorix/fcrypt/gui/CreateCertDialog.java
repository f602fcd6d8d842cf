/*
 * Collects a certificate subject, key length, signature algorithm and validity dates in a modal
 * option pane, then asks the key store manager to generate a self-signed certificate under the
 * configured key store password. InputPanel holds the widgets and copies their contents into plain
 * fields through input(); the dialog's property listener reads those fields directly afterwards.
 * Pressing OK first validates through getErrorMessage(), then calls input() again and generates;
 * the dialog hides only on success. Cancel and the close box both end in the listener's hide
 * branch, and any error keeps the dialog open for correction.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.license.User;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericDialog;
import com.telnorix.gui.ReTextField;
import com.telnorix.security.KeyStoreManager;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.WindowConstants;

/**
 * CreateCertDialog creates self-signed certificate
 */
public class CreateCertDialog extends GenericDialog {
    /**
     * Widgets plus the plain values copied from them; the value fields only hold the last input()
     * results and mean something only after input() returns without throwing.
     */
    public static class InputPanel extends JPanel {
        ReTextField nameF;
        ReTextField organizationF;
        ReTextField departmentF;
        ReTextField cityF;
        ReTextField countryF;
        JComboBox sigAlgCB;
        ReTextField keyLengthF;
        String name;
        String organization;
        String department;
        String city;
        String state;
        String country;
        String sigAlg;
        int keyLength;
        SpinnerDateModel firstModel;
        JSpinner firstSpinner;
        SpinnerDateModel secondModel;
        JSpinner secondSpinner;
        private final CreateCertDialog dialog; 

        public InputPanel(CreateCertDialog dialog) {
            this.dialog = dialog;
            // Each section adds a label and then its editor, so every pair fills one row of the
            // two columns; nine pairs are added, leaving the tenth row empty.
            this.setLayout(new GridLayout(10, 2));
            // The licensed user's details seed the name, organization, city and country fields, so
            // the form opens filled in where they are known.
            User user = LicenseManager.getInstance().getUser();

            // Name
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.name")));
            nameF = new ReTextField(this, user.getName());
            add(nameF);

            // Organization
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.organization")));
            organizationF = new ReTextField(this, user.getCompany());
            add(organizationF);

            // Department
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.department")));
            departmentF = new ReTextField(this, 15);
            add(departmentF);

            // City
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.city")));
            cityF = new ReTextField(this, user.getCity());
            add(cityF);

            // Country
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.country")));
            countryF = new ReTextField(this, user.getCountry());
            add(countryF);

            // Key Length
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.keyLength")));
            // The key length starts as the text 2048 and is parsed to an int only in input().
            keyLengthF = new ReTextField(this, "2048");
            add(keyLengthF);

            // Signature Algorithms
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.sigAlg")));
            // JComboBox preselects its first item, so SHA256WithRSAEncryption is the default.
            sigAlgCB = new JComboBox(SIGS);
            add(sigAlgCB);

            // From Date
            firstModel = new SpinnerDateModel();
            firstSpinner = new JSpinner(firstModel);
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.notbefore")));
            add(firstSpinner);

            // End Date, two years (of 365.25 days) from now
            secondModel = new SpinnerDateModel();
            // 2 × 365.25 days × 86,400,000 ms per day = 63,115,200,000 ms added to the current
            // time.
            secondModel.setValue(new Date(
                    System.currentTimeMillis() + 63115200000L));
            secondSpinner = new JSpinner(secondModel);
            add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.notafter")));

            add(secondSpinner);

        }

        /**
         * Reads the strings copied by input(), not the text fields, so input() must run first.
         */
        public String toDN() {
            return KeyStoreManager.toDN(name, organization, department, city,
                    state, country);
        }

        /**
         * Runs input() as a trial and turns any thrown exception into its message, or returns null
         * when every field parsed; e.g. a key length of abc makes Integer.parseInt throw
         * NumberFormatException and its message is returned. The trial still copies fields and may
         * move focus.
         */
        public String getErrorMessage() {
            try {
                input();
                return null;
            } catch (Throwable e) {
                return e.getMessage();
            }
        }

        /**
         * Copies each field in order and stops at the first problem, moving focus to the offending
         * field before throwing. A blank or whitespace-only name is rejected before anything else
         * is copied; the key length must parse as an int and must not be negative, so -1 is
         * refused and 4096 accepted.
         */
        public void input() {
            name = nameF.getText();
            if (name.trim().length() == 0) {
                nameF.requestFocus();
                throw new IllegalArgumentException("Name must be specified");
            }
            organization = organizationF.getText();
            department = departmentF.getText();
            city = cityF.getText();
            country = countryF.getText();
            sigAlg = (String) sigAlgCB.getSelectedItem();
            keyLength = Integer.parseInt(keyLengthF.getText());
            if (keyLength < 0) {
                keyLengthF.requestFocus();
                throw new IllegalArgumentException("Illegal key length");
            }
        }
    }

    /**
     * The combo box choices; the selected string is passed unchanged to the generator as the
     * signature algorithm.
     */
    public final static String SIGS[] = { "SHA256WithRSAEncryption", "SHA1WithRSAEncryption",
            "SHA1WithRSA/ISO9796-2", "RIPEMD160WithRSAEncryption",
            "RIPEMD160WithRSA/ISO9796-2", };

    public CreateCertDialog() {
        super(CryptMain.getInstance().getFrame(), true);
        final InputPanel inputPanel = new InputPanel(this);
        inputPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager
                .getInstance().getString("plexcrypt.gui.createSelfSignedCertDesc")));
        final Object[] options = {
                ConfigManager.getInstance().getString("plexcrypt.gui.ok"),
                ConfigManager.getInstance().getString("plexcrypt.gui.cancel") };

        final JOptionPane optionPane = new JOptionPane(inputPanel,
                JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION,
                null, options, options[0]);

        setContentPane(optionPane);

        // The close box does not hide the dialog itself; the window listener below turns it into
        // CLOSED_OPTION, which the property listener handles like Cancel.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            /** whenever dialog is closed by pressing X */
            public void windowClosing(WindowEvent we) {
                optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });

        // All button handling lives here: OK validates, generates and hides on success; any other
        // value hides at once.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();

                // Events are handled only while the dialog is visible and only for value changes
                // of this pane, so changes made while hidden are ignored.
                if (CreateCertDialog.this.isVisible() && e.getSource() == optionPane
                        && (prop.equals(JOptionPane.VALUE_PROPERTY)
                                || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    Object value = optionPane.getValue();

                    // Resetting the value below fires another property change carrying this value;
                    // returning here makes that second event a no-op.
                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        //ignore reset
                        return;
                    }

                    // Reset the JOptionPane's value.
                    // If you don't do this, then if the user
                    // presses the same button next time, no
                    // property change event will be fired.
                    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

                    // options[0] is the OK label; the value is that same string, so equals picks
                    // the OK branch.
                    if (value.equals(options[0])) {
                        String msg = inputPanel.getErrorMessage();
                        if (msg != null) {
                            JOptionPane
                                    .showMessageDialog(
                                            CryptMain.getInstance().getFrame(), msg,
                                            "Error Message",
                                            JOptionPane.ERROR_MESSAGE);
                            return;
                        } else {
                            try {
                                // Copies the fields again so the values sent to the generator are
                                // the ones just validated.
                                inputPanel.input();
                                ConfigManager.getInstance()
                                        .getKeyStoreManager()
                                        .generateSelfSignedCertificate(
                                                inputPanel.name,
                                                inputPanel.toDN(),
                                                ConfigManager.getInstance()
                                                        .getKeyStorePassword(),
                                                inputPanel.keyLength,
                                                inputPanel.sigAlg,
                                                inputPanel.firstModel.getDate(),
                                                inputPanel.secondModel.getDate());
                                // exit dialog
                                CreateCertDialog.this.setVisible(false);
                            } catch (Throwable t) {
                                // A generation failure is logged and shown, and the dialog stays
                                // visible so the user can adjust and retry.
                                CryptMain.getInstance().log(
                                        "SelfSigned Certificate failed:", t);
                                JOptionPane.showMessageDialog(null,
                                        t.getMessage(), t.getMessage(),
                                        JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    } else {
                        // Cancel, or the window closed
                        CreateCertDialog.this.setVisible(false);
                    }
                }
            }
        });

    }

    /** shows the dialog */
    public void showDialog() {
        // Sizes the dialog to the panel's preferred size before it appears.
        pack();
        show();
    }
}
