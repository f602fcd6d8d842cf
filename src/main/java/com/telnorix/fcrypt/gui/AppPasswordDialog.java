/*
 * Asks for the application password in a dialog built around a JOptionPane with OK and Cancel
 * buttons. When confirmation is requested, a second field must match the first. The constructor
 * only builds the dialog; the caller shows it and then reads getPassword. Button presses reach a
 * property listener on the option pane, which checks the input and hides the dialog only for an
 * accepted password or Cancel. The window close box does nothing.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.ApplicationI;
import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericDialog;
import com.telnorix.gui.RePasswordField;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class implements password dialog when application is run using GUI.
 * 
 * 
 */
public class AppPasswordDialog extends GenericDialog {
    /**
     * Set only by the button listener. It holds the trimmed password after an accepted OK, and
     * null after Cancel or before any button is accepted.
     */
    private String password;
    private RePasswordField passwordF1;
    /**
     * Created only when confirm is true and null otherwise; the listener reads it only in that
     * case.
     */
    private RePasswordField passwordF2;

    public AppPasswordDialog() {
        this(false);
    }

    public AppPasswordDialog(final boolean confirm) {
        super(CryptMain.getInstance().getFrame(), ConfigManager.getInstance().messageFormatWithKey(
                "plexcrypt.gui.password_dialog", new Object[] {
                        ApplicationI.APP_NAME, ApplicationI.APP_VERSION }), true);

        JLabel label = new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.apppassword_prompt"),
                new ImageIcon(getClass().getResource("/resources/images/Lock.gif")), JLabel.CENTER);
        JPanel inputPanel = new JPanel();
        // With a nonzero row count, GridLayout derives the columns from the component count as (n
        // + 2) / 3. Two components give one column, with the label above the field. Four give two
        // columns, label beside field over two rows, leaving the third row empty.
        inputPanel.setLayout(new GridLayout(3, 2));
        inputPanel.add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.password")));
        passwordF1 = new RePasswordField(this, "", 10);
        inputPanel.add(passwordF1);
        setFocusComponent(passwordF1);
        if (confirm) {
            inputPanel.add(new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.verifyPassword")));
            passwordF2 = new RePasswordField(this, "", 10);
            inputPanel.add(passwordF2);
        }

        inputPanel.setBorder(BorderFactory.createTitledBorder(ConfigManager.getInstance().getString(
                "plexcrypt.gui.appPassword")));

        // Create an array of the text and components to be displayed.
        Object[] array = { label, inputPanel };

        // Create an array specifying the number of dialog buttons
        // and their text.
        final Object[] options = { ConfigManager.getInstance().getString("plexcrypt.gui.ok"),
                ConfigManager.getInstance().getString("plexcrypt.gui.cancel") };

        // Create the JOptionPane.
        final JOptionPane optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION, null, options, options[0]);

        // Make this dialog display it.
        setContentPane(optionPane);

        // Closing the window is ignored; the user must pick a button.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Together with DO_NOTHING_ON_CLOSE, this empty handler leaves the close box without
        // effect. The dialog ends only through OK with a valid password, or through Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
            }
        });

        // Handle a button click.
        optionPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String prop = e.getPropertyName();
                if (isVisible() && (e.getSource() == optionPane)
                        && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
                    Object value = optionPane.getValue();

                    // The reset below fires its own change event, and this early return stops that
                    // event from being handled as a button press.
                    if (value == JOptionPane.UNINITIALIZED_VALUE) {
                        //ignore reset
                        return;
                    }

                    //Reset the JOptionPane's value.
                    //If you don't do this, then if the user
                    //presses the same button next time, no
                    //property change event will be fired.
                    optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

                    if (value.equals(options[0])) {
                        // Input is trimmed, so surrounding spaces are dropped and an all-space
                        // entry counts as empty; for example, ' abc ' becomes 'abc'.
                        String pwd1 = passwordF1.getInput().trim();
                        if (pwd1.length() > 0) {
                            String pwd2 = null;
                            if (confirm) {
                                pwd2 = passwordF2.getInput().trim();
                                // Confirmation passes only when the second field is non-empty and
                                // equals the trimmed first one. Otherwise an error is shown, the
                                // dialog stays open and focus moves to the second field.
                                if (pwd2.length() > 0 && pwd1.equals(pwd2)) {
                                    password = pwd1;
                                    setVisible(false);
                                }
                                else {
                                    JOptionPane.showMessageDialog(AppPasswordDialog.this, ConfigManager.getInstance()
                                            .getString("plexcrypt.gui.passwordVerificationFailed"), ConfigManager
                                            .getInstance().getString("plexcrypt.gui.try_again"),
                                            JOptionPane.ERROR_MESSAGE);
                                    passwordF2.requestFocus();
                                }
                            }
                            else {
                                password = pwd1;
                                setVisible(false);
                            }
                        }
                        else {
                            // An empty first field keeps the dialog open with an error, whatever
                            // the second field holds.
                            passwordF1.requestFocus();
                            JOptionPane.showMessageDialog(AppPasswordDialog.this, ConfigManager.getInstance().getString(
                                    "plexcrypt.gui.invalid_password"), ConfigManager.getInstance().getString(
                                    "plexcrypt.gui.try_again"), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    else {
                        // Any value other than the OK text, here the Cancel button, clears the
                        // password so getPassword returns null.
                        password = null;
                        setVisible(false);
                    }
                }
            }
        });
    }

    public String getPassword() {
        return password;
    }
}
