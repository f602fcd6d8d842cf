/*
 * Builds a two-tab settings panel and shows it in a modal OK/Cancel dialog. The constructor copies
 * the key store name and password into fields before it builds the tabs, because SecurityPanel
 * seeds its text fields from them. GeneralPanel holds the key size. SecurityPanel lists the key
 * store aliases through CertificateListModel and refreshes that list after each certificate action
 * button. Only for OK does showDialog verify the two fields, write the key size, key store name
 * and password into ConfigManager and save the settings file; for Cancel or a closed window it
 * writes nothing.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.gui.actions.CreateCsrCertificateAction;
import com.telnorix.fcrypt.gui.actions.ExportCertificateAction;
import com.telnorix.fcrypt.gui.actions.ImportCertificateAction;
import com.telnorix.fcrypt.gui.actions.RemoveCertificateAction;
import com.telnorix.fcrypt.gui.actions.ViewCertificateAction;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericAction;
import com.telnorix.gui.RePasswordField;
import com.telnorix.gui.ReTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.TooManyListenersException;

import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The user's settings: the general ones, and the key store with its
 * certificates. The settings are kept when the user presses OK.
 */
public class PreferencesDialog extends JPanel {
    /** The key store settings, as the user edits them */
    String keyStoreName;
    /**
     * Copied from ConfigManager as plain text in the constructor, and written back only when OK is
     * pressed.
     */
    String keyStorePassword;

    /**
     * Kept as fields so that showDialog can reach their values after the dialog has closed.
     */
    private GeneralPanel general;
    private SecurityPanel security;

    /** The key size of the certificates the user makes. */
    class GeneralPanel extends JPanel {
        /**
         * Starts at the configured key size; save writes this field, not the spinner model's
         * value.
         */
        Integer keysize;

        GeneralPanel() {
            ConfigManager config = ConfigManager.getInstance();
            setLayout(new GridLayout(0, 2, 5, 5));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            keysize = new Integer(config.getKeySize());
            // Range 512 to 4096 in steps of 512; SpinnerNumberModel throws
            // IllegalArgumentException when the start value lies outside that range, so a stored
            // key size of 8192 makes the dialog's construction fail.
            SpinnerNumberModel keysizeModel = new SpinnerNumberModel(config
                    .getKeySize(), 512, 4096, 512);
            keysizeModel.addChangeListener(new KeySizeListener(this,
                    keysizeModel));
            // The grid has two columns, so each label lands beside its field in one row.
            addRow("plexcrypt.gui.keyLength", new JSpinner(keysizeModel));
        }

        private void addRow(String key, JComponent field) {
            add(new JLabel(ConfigManager.getInstance().getString(key)));
            add(field);
        }

        void save() {
            ConfigManager config = ConfigManager.getInstance();
            // Only the key size is written here; the settings file is saved later by showDialog.
            config.setKeySize(keysize.intValue());
        }
    }

    /** The certificates in the key store. */
    static class CertificateListModel extends AbstractListModel {
        /**
         * Starts as an empty array, not null, so the list shows no rows before the first refresh.
         */
        private String[] aliases = new String[0];

        public int getSize() {
            return aliases.length;
        }

        public Object getElementAt(int index) {
            // The index must be below getSize(), or the array access throws.
            return aliases[index];
        }

        /**
         * When listing fails, the previous aliases stay and an error event is fired; the change
         * event below is still sent.
         */
        void refresh() {
            try {
                aliases = ConfigManager.getInstance().getKeyStoreManager()
                        .getAliases();
            } catch (Exception ex) {
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to list the certificates", ex);
            }
            // The range 0 to Integer.MAX_VALUE announces a change to the whole list, whatever the
            // old and new sizes are.
            fireContentsChanged(this, 0, Integer.MAX_VALUE);
        }
    }

    /** The key store and its certificates. */
    class SecurityPanel extends JPanel {
        PreferencesDialog preferences = PreferencesDialog.this;
        CertificateListModel model = new CertificateListModel();
        ReTextField keyStoreF;
        RePasswordField keyStorePasswordF;

        SecurityPanel() throws TooManyListenersException {
            setLayout(new BorderLayout(5, 5));
            setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            JPanel storePanel = new JPanel(new GridLayout(0, 2, 5, 5));
            storePanel.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.keyStoreName")));
            // Seeded from the outer keyStoreName, which the constructor sets before it creates
            // this panel.
            keyStoreF = new ReTextField(this, keyStoreName, 20);
            keyStoreF.addTextListener(new KeyStoreNameListener(this));
            storePanel.add(keyStoreF);
            storePanel.add(new JLabel(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.keyStorePassword")));
            keyStorePasswordF = new RePasswordField(this, keyStorePassword, 20);
            keyStorePasswordF.addPasswordListener(new KeyStorePasswordListener(this));
            storePanel.add(keyStorePasswordF);
            add(storePanel, BorderLayout.NORTH);

            // Single selection means at most one alias is passed to the actions.
            final JList list = new JList(model);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Fills the model before the list is first shown.
            model.refresh();
            JScrollPane scroll = new JScrollPane(list);
            scroll.setBorder(BorderFactory.createTitledBorder(ConfigManager
                    .getInstance().getString("plexcrypt.gui.certificates")));
            add(scroll, BorderLayout.CENTER);

            final ViewCertificateAction view = new ViewCertificateAction();
            final ExportCertificateAction export = new ExportCertificateAction();
            final RemoveCertificateAction remove = new RemoveCertificateAction();
            final CreateCsrCertificateAction csr = new CreateCsrCertificateAction();
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // getSelectedValue returns null when the selection is cleared, so every action
                    // then gets a null alias.
                    String alias = (String) list.getSelectedValue();
                    view.setAlias(alias);
                    export.setAlias(alias);
                    remove.setAlias(alias);
                    csr.setAlias(alias);
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
            // This button has its own listener instead of going through certificateButton, so no
            // refresh of the list follows it here.
            JButton create = new JButton(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.createSelfSignedCert"));
            create.setToolTipText(ConfigManager.getInstance().getString(
                    "plexcrypt.gui.createSelfSignedCertDesc"));
            create.addActionListener(new CreateCertListener(this));
            buttons.add(create);
            // The import action takes no alias, so the selection listener does not update it.
            buttons.add(certificateButton(new ImportCertificateAction()));
            buttons.add(certificateButton(view));
            buttons.add(certificateButton(export));
            buttons.add(certificateButton(remove));
            buttons.add(certificateButton(csr));
            add(buttons, BorderLayout.SOUTH);
        }

        /** A button that runs the action, then shows the list anew. */
        private JButton certificateButton(final GenericAction action) {
            // Label and tooltip come from the action's NAME and SHORT_DESCRIPTION values.
            JButton button = new JButton((String) action.getValue(Action.NAME));
            button.setToolTipText((String) action
                    .getValue(Action.SHORT_DESCRIPTION));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    action.actionPerformed(e);
                    // The refresh runs after the action returns, so imported or removed aliases
                    // show up in the list.
                    model.refresh();
                }
            });
            return button;
        }
    }

    public PreferencesDialog() throws TooManyListenersException {
        ConfigManager config = ConfigManager.getInstance();
        // These two must be set before SecurityPanel is built, because its fields are seeded from
        // them.
        keyStoreName = config.getKeyStoreName();
        keyStorePassword = config.getKeyStorePassword();
        general = new GeneralPanel();
        security = new SecurityPanel();
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(config.getString("plexcrypt.gui.general"), general);
        tabs.addTab(config.getString("plexcrypt.gui.security"), security);
        setLayout(new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }

    public void showDialog() {
        ConfigManager config = ConfigManager.getInstance();
        Object[] options = { config.getString("plexcrypt.gui.ok"),
                config.getString("plexcrypt.gui.cancel") };
        // With custom options, pane.getValue() later returns the chosen option object itself.
        JOptionPane pane = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION, null, options, options[0]);
        JDialog dialog = pane.createDialog(CryptMain.getInstance().getFrame(),
                config.getString("plexcrypt.gui.preferences"));
        dialog.pack();
        // Modal, so setVisible blocks until the user closes the dialog; dispose then frees it.
        dialog.setModal(true);
        dialog.setVisible(true);
        dialog.dispose();
        // getValue is null or UNINITIALIZED_VALUE when the window is closed without a button, so
        // only the OK option object saves.
        if (options[0].equals(pane.getValue())) {
            // The fields are verified before the outer name and password are read and stored.
            security.keyStoreF.verify();
            security.keyStorePasswordF.verify();
            general.save();
            // Each of these setters drops ConfigManager's cached key store manager, so the next
            // access reopens the key store with the new name and password.
            config.setKeyStoreName(keyStoreName);
            config.setKeyStorePassword(keyStorePassword);
            try {
                config.saveProperties();
            } catch (Exception ex) {
                // When saving fails, the new values still stay in ConfigManager's memory; only the
                // file is not updated.
                DispatcherSupport.getInstance().fireErrorEvent(
                        "Failed to save the preferences", ex);
            }
        }
    }
}
