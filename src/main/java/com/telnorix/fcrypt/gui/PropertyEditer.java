/*
 * Dialog for viewing and editing ConfigManager properties one at a time: a spinner steps through
 * the property names, a text field shows the selected name's value, and the change button stores
 * the field's text under that name. The constructor builds, positions and shows the dialog itself.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PropertyEditer extends GenericDialog {

    public PropertyEditer() {
        super(CryptMain.getInstance().getFrame(), ConfigManager.getInstance()
                .getString("plexcrypt.gui.properties"), true);
        final Container contentPane = getContentPane();
        contentPane.setLayout(new FlowLayout());

        contentPane.add(new JLabel(ConfigManager.getInstance().getString(
                "plexcrypt.gui.properties")));

        // Names are taken in the order propertyNames enumerates them; nothing sorts them.
        ArrayList list = new ArrayList();
        Enumeration enumeration = ConfigManager.getInstance().getProperties()
                .propertyNames();
        while (enumeration.hasMoreElements()) {
            list.add(enumeration.nextElement());
        }
        final SpinnerListModel numberModel = new SpinnerListModel(list);
        final JSpinner spinner = new JSpinner(numberModel);
        contentPane.add(spinner);
        // Starts the field on the first name; an empty property set fails earlier, since
        // SpinnerListModel rejects an empty list.
        final JTextField valueF = new JTextField(
                ConfigManager.getInstance().getProperty(
                        list.get(0).toString()), 20);
        contentPane.add(valueF);
        final JButton button = new JButton(ConfigManager.getInstance()
                .getString("plexcrypt.gui.change"));
        contentPane.add(button);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                final String key = (String) numberModel.getValue();
                // Values are stored only when this button is pressed; moving the spinner replaces
                // the field's text, so an unsaved edit is lost.
                ConfigManager.getInstance().setProperty(key, valueF.getText());
            }
        });
        final JButton closeButton = new JButton(ConfigManager.getInstance()
                .getString("plexcrypt.gui.close"));
        contentPane.add(closeButton);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent ae) {
                // The close button and window closing both hide and dispose the dialog.
                setVisible(false);
                dispose();
            }
        });
        spinner.addChangeListener(new ChangeListener() {
            /** @see javax.swing.event.ChangeListener */
            public void stateChanged(final ChangeEvent ae) {
                final String key = (String) numberModel.getValue();
                valueF.setText(ConfigManager.getInstance().getProperty(key));
            }
        });

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                setVisible(false);
                dispose();
            }
        });
        final Dimension size = CryptMain.getInstance().getFrame().getSize();
        // Places the dialog at half the frame's size minus half its own current size; pack then
        // replaces the 600 × 400 with the preferred size while keeping that position.
        setBounds(size.width / 2 - getSize().width / 2, size.height / 2
                - getSize().height / 2, 600, 400);
        pack();
        setVisible(true);
    }
}
