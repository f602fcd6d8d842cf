/*
 * Builds a license registration form whose inputs start out with the license manager's current
 * user details and license key. Buttons at the top fill the form from a license read from an XML
 * file or a URL. When the config reports a dev host, extra controls save the form as a license
 * file and compute a new key. The text listeners copy each edit, trimmed, into the matching String
 * field. showDialog shows the form in a modal option pane, and update hands the widget texts to
 * the license manager.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.event.DispatcherSupport;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.AddressesField;
import com.telnorix.gui.EFileChooser;
import com.telnorix.gui.ExtFileFilter;
import com.telnorix.gui.ReTextArea;
import com.telnorix.gui.ReTextField;
import com.telnorix.license.LicenseKey;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.TooManyListenersException;

import javax.accessibility.AccessibleRelation;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Swing panel holding the registration form. Each widget field is assigned once in the
 * constructor, and the button handlers read those fields later when the user clicks.
 */
public class Registration
  extends JPanel {
  /**
   * Input widgets. The load handlers check each one for null before writing to it, so an
   * unassigned widget is skipped instead of failing the handler.
   */
  private ReTextField nameF;

  private AddressesField emailF;

  private ReTextArea streetF;

  private ReTextField phoneF;

  private ReTextField cityF;

  private ReTextField stateF;

  private ReTextField zipF;

  private ReTextField countryF;

  private ReTextField urlF;
  private ReTextField hostF;

  private ReTextField organizationF;

  private ReTextField registrationF;

  /**
   * Field initializers run before the constructor body, so these values already hold the current
   * user's details when the widgets are created with them as initial text. After that, each value
   * is replaced by the trimmed text whenever its widget reports a change.
   */
  private String name = LicenseManager.getInstance().getUser().getName();

  private String email = LicenseManager.getInstance().getUser().getEmail();

  private String organization = LicenseManager.getInstance().getUser().getCompany();

  private String street = LicenseManager.getInstance().getUser().getStreetAddress();

  private String phone = LicenseManager.getInstance().getUser().getDayPhone();

  private String city = LicenseManager.getInstance().getUser().getCity();

  private String state = LicenseManager.getInstance().getUser().getState();

  private String zip = LicenseManager.getInstance().getUser().getZipcode();

  private String country = LicenseManager.getInstance().getUser().getCountry();

  private String url = LicenseManager.getInstance().getUser().getUrl();
  private String host = LicenseManager.getInstance().getUser().getHost();

  /**
   * Starting text for the key widget, taken from the license manager's current license rather than
   * from its user record.
   */
  private String registration = LicenseManager.getInstance().getLicense().getLicenseKey();

  /**
   * Lays out three regions: action buttons in the north, a description label in the south, and the
   * grid of labels and inputs in the center. A single GridBagConstraints instance is reused as a
   * moving cursor, so every cell inherits whatever values the earlier cells left in it unless they
   * are reset.
   */
  public Registration() {
    super();
    setLayout(new BorderLayout());

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

    JButton loadB = new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.loadLicense"));
    loadB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // The chooser's result code is not read. The guard below is what turns a cancel, a
          // missing file or an unreadable file into a silent return.
          JFileChooser fd = new JFileChooser();
          fd.setFileSelectionMode(JFileChooser.FILES_ONLY);

          ExtFileFilter filter = new ExtFileFilter();
          filter.addExtension("xml");
          fd.setFileFilter(filter);
          fd.showDialog(null, "Load License");
          File selectedFile = fd.getSelectedFile();
          if (selectedFile == null || !selectedFile.exists() || !selectedFile.canRead()) {
            return;
          }
          // The license is fully parsed before any widget is touched. A parse failure therefore
          // jumps to the catch with the form unchanged, and is reported through the dispatcher's
          // error event.
          LicenseKey license = new LicenseKey(LicenseManager.getInstance(), selectedFile);

          // Each value is copied only if the license carries it. A license without, say, a phone
          // number leaves the phone widget's current text in place instead of blanking it.
          if (nameF != null && license.getName() != null) {
            nameF.setText(license.getName());
          }

          if (emailF != null && license.getEmail() != null) {
            emailF.setText(license.getEmail());
          }
          if (organizationF != null && license.getOrganization() != null) {
            organizationF.setText(license.getOrganization());
          }

          if (streetF != null && license.getStreet() != null) {
            streetF.setText(license.getStreet());
          }

          if (phoneF != null && license.getPhone() != null) {
            phoneF.setText(license.getPhone());
          }

          if (cityF != null && license.getCity() != null) {
            cityF.setText(license.getCity());
          }
          if (stateF != null && license.getState() != null) {
            stateF.setText(license.getState());
          }

          if (zipF != null && license.getZip() != null) {
            zipF.setText(license.getZip());
          }
          if (countryF != null && license.getCountry() != null) {
            countryF.setText(license.getCountry());
          }

          if (hostF != null && license.getHost() != null) {
            hostF.setText(license.getHost());
          }

          // The license's key string goes into the registration key widget, which is the value
          // update later passes as the first argument.
          if (registrationF != null && license.getLicKey() != null) {
            registrationF.setText(license.getLicKey());
          }

        } catch (Exception ex) {
          // Any exception in the handler, from the chooser, the parse or a setText call, ends up
          // here. It is routed to the application's error dispatcher instead of propagating into
          // the event thread.
          DispatcherSupport.getInstance().fireErrorEvent("Failed to load license file", ex);
        }
      }
    });

    topPanel.add(loadB);

    JButton urlButton =
        new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.loadLicenseURL"));
    // Does the same as the file loader, but the license is fetched from a URL the user types in.
    urlButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Returns null when the dialog is cancelled. The empty initial value means the field
          // starts out blank.
          String license =
              (String) JOptionPane.showInputDialog(null, ConfigManager.getInstance().getString(
                  "plexcrypt.gui.loadLicenseURL"), ConfigManager.getInstance().getString(
                  "plexcrypt.gui.loadLicenseURL"),
                  JOptionPane.QUESTION_MESSAGE, null, null, "");

          if (license == null) {
            return;
          }
          // Trimming first means input made only of spaces counts as empty and does nothing, just
          // like a cancel.
          license = license.trim();
          if (license.length() == 0) {
            return;
          }
          // java.net.URL rejects text with no known protocol, for example a bare host name, by
          // throwing MalformedURLException. That lands in the catch below and is reported as a
          // load failure.
          URL url = new URL(license);
          LicenseKey lic = new LicenseKey(LicenseManager.getInstance(), url);

          // Uses the same per-field copy rule as the file loader: only values the license actually
          // carries overwrite the form.
          if (nameF != null && lic.getName() != null) {
            nameF.setText(lic.getName());
          }

          if (emailF != null && lic.getEmail() != null) {
            emailF.setText(lic.getEmail());
          }
          if (organizationF != null && lic.getOrganization() != null) {
            organizationF.setText(lic.getOrganization());
          }

          if (streetF != null && lic.getStreet() != null) {
            streetF.setText(lic.getStreet());
          }

          if (phoneF != null && lic.getPhone() != null) {
            phoneF.setText(lic.getPhone());
          }

          if (cityF != null && lic.getCity() != null) {
            cityF.setText(lic.getCity());
          }
          if (stateF != null && lic.getState() != null) {
            stateF.setText(lic.getState());
          }

          if (zipF != null && lic.getZip() != null) {
            zipF.setText(lic.getZip());
          }
          if (countryF != null && lic.getCountry() != null) {
            countryF.setText(lic.getCountry());
          }

          if (hostF != null && lic.getHost() != null) {
            hostF.setText(lic.getHost());
          }

          if (registrationF != null && lic.getLicKey() != null) {
            registrationF.setText(lic.getLicKey());
          }

        } catch (Exception ex) {
          // Besides dispatching the error, the stack trace is printed to standard output.
          ex.printStackTrace(System.out);
          DispatcherSupport.getInstance().fireErrorEvent("Failed to load license url", ex);
        }
      }
    });

    topPanel.add(urlButton);

    // The save, months, type and compute controls are created only when the config reports a dev
    // host. Otherwise the top panel holds just the two load buttons.
    if (ConfigManager.getInstance().isDevHost()) {
      JButton saveB = new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.saveLicense"));
      saveB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // The file chooser is built with a config key and the main application instance. The
            // save dialog is parented to the main frame so it is centred over it.
            EFileChooser fd = new EFileChooser("plexcrypt.shortcuts", CryptMain.getInstance());
            ExtFileFilter filter = new ExtFileFilter();
            filter.addExtension("xml");
            fd.setFileFilter(filter);
            fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fd.showSaveDialog(CryptMain.getInstance().getFrame());
            // A null selection means nothing was chosen, and nothing is written.
            File file = fd.getSelectedFile();
            if (file == null) {
              return;
            }
            // The constructor's arguments go in this order: a fixed product string, organization,
            // name, email, street, phone, state, zip, city, country, host, key. Note that state
            // and zip come before city, which differs from the form's layout, so any new field
            // must be slotted into this exact order.
            LicenseKey license =
                new LicenseKey(LicenseManager.getInstance(), "PlexCrypt", organizationF.getText(),
                    nameF.getText(), emailF.getText(), streetF.getText(), phoneF.getText(),
                    stateF.getText(), zipF.getText(), cityF.getText(), countryF.getText(),
                    hostF.getText(), registrationF.getText());
            // Writes the license built from the current widget texts to the chosen file. Errors
            // from building or writing it are reported by the catch below.
            license.save(file);
          } catch (Exception ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to save license file", ex);
          }
        }
      });
      topPanel.add(saveB);

      topPanel.add(new JLabel("Months: "));
      // Offers Integer items 1 through 60. Item n sits at index n-1, which the compute handler
      // relies on.
      final JComboBox monthsCB = new JComboBox();
      for (int i = 1; i <= 60; i++) {
        monthsCB.addItem(new Integer(i));
      }
      topPanel.add(monthsCB);
      final JCheckBox typeCB = new JCheckBox("Business");
      topPanel.add(typeCB);

      JButton computeB = new JButton(ConfigManager.getInstance().getString("plexcrypt.gui.computeLicense"));
      computeB.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // Maps the selected index to months, so index 11 gives 12. For 12 months the expiry
            // lands 12 × 2643840000 = 31726080000 ms after now. The L suffix is needed because
            // 2643840000 is larger than the int maximum of 2147483647. The multiplication is
            // therefore done in long arithmetic, which keeps even 60 months (158630400000 ms)
            // exact.
            int months = 1 + monthsCB.getSelectedIndex();
            // 2643840000 ms is roughly one month
            long expires = System.currentTimeMillis() + 2643840000L * months;
            // The type code is 0 unless the checkbox is ticked, in which case it is 101. Nothing
            // else feeds into the type.
            int type = 0;
            if (typeCB.isSelected()) {
              type = 101;
            }
            // Only organization, name, email and host, plus the expiry and type, go into the
            // generated key. The address and phone widgets have no effect on it.
            String data =
                LicenseManager.getInstance().export(organizationF.getText(), nameF.getText(),
                    emailF.getText(), hostF.getText(), expires, type);
            // parsing the generated key validates it
            new LicenseKey(LicenseManager.getInstance(), data);
            // The key is written into the widget only after it has parsed back successfully. A
            // failure there skips both this line and the tooltip.
            registrationF.setText(data);
            // Shows the expiry using Date.toString, which formats it in the JVM's default time
            // zone.
            registrationF.setToolTipText("Expires on " + new Date(expires));
          } catch (Exception ex) {
            DispatcherSupport.getInstance().fireErrorEvent("Failed to compute license key", ex);
          }
        }
      });
      topPanel.add(computeB);
    }
    add(topPanel, BorderLayout.NORTH);

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    bottomPanel.add(new JLabel(ConfigManager.getInstance().getString(
        "plexcrypt.gui.setupRegistrationDesc")));
    add(bottomPanel, BorderLayout.SOUTH);

    // The grid is laid out row by row. Resetting gridx to 0 and incrementing gridy starts a new
    // row, and incrementing gridx moves to the next cell. Most rows pair a label and an input in
    // columns 0–1 with a second pair in columns 2–3.
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(1, 1, 1, 1);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;

    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    JLabel organizationL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.organization"));
    panel.add(organizationL, gridBagConstraints);

    organizationF = new ReTextField(panel, organization, 20);
    try {
      // Keeps the organization field in step with the widget, stored trimmed.
      // TooManyListenersException is declared by addTextListener and ignored here. If it were ever
      // raised, this widget would simply stop updating its String field.
      organizationF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.organization = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    // Links the label to the input for accessibility, so assistive tools announce the label's text
    // as the input's name.
    organizationL.setLabelFor(organizationF);
    gridBagConstraints.gridx++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    panel.add(organizationF, gridBagConstraints);

    JLabel registrationKeyL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.registrationKey") + ":");
    gridBagConstraints.gridx++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    panel.add(registrationKeyL, gridBagConstraints);

    // This widget is created with the panel itself (this) as its first argument, whereas most of
    // the other inputs get the inner grid panel.
    this.registrationF = new ReTextField(this, registration, 20);
    try {
      this.registrationF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.registration = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(registrationF, gridBagConstraints);

    // Starts row 1, which holds the name and email pairs.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    JLabel nameL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.name") + " "
            + ConfigManager.getInstance().getString("plexcrypt.gui.firstmiddlelast") + ":");
    // Only the name and email labels are coloured red. Email is also marked as required on its
    // widget and checked before the dialog accepts OK.
    nameL.setForeground(Color.red);
    panel.add(nameL, gridBagConstraints);

    this.nameF = new ReTextField(this, name, 20);
    try {
      this.nameF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.name = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(nameF, gridBagConstraints);

    JLabel emailL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.email") + ":");
    emailL.setForeground(Color.red);
    gridBagConstraints.gridx++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    panel.add(emailL, gridBagConstraints);

    // A one-row, 20-column address input. Marking it mandatory is what makes an empty entry fail
    // the isLegal check used by the dialog.
    this.emailF = new AddressesField(this, email, 1, 20);
    emailF.setMandatory(true);
    try {
      this.emailF.addTextListener(new ReTextArea.TextListener() {
        public void setText(String text) {
          // The email field is updated only while the widget's content is legal. An invalid edit
          // therefore leaves it holding the last legal value, though the widget itself shows the
          // invalid text.
          if (emailF.isLegal()) {
            Registration.this.email = text.trim();
          }
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(emailF, gridBagConstraints);

    JLabel streetL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.street"));

    // Starts row 2, which has the street area on the left and phone on the right.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    panel.add(streetL, gridBagConstraints);

    this.streetF = new ReTextArea(panel, street, 2, 20);
    try {
      this.streetF.addTextListener(new ReTextArea.TextListener() {
        public void setText(String text) {
          Registration.this.street = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    gridBagConstraints.gridx++;
    // The street area spans three grid rows, starting at row 2. gridheight is reset to 1 right
    // after adding it, so later cells take a single row again.
    gridBagConstraints.gridheight = 3;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    panel.add(new JScrollPane(streetF), gridBagConstraints);
    gridBagConstraints.gridheight = 1;

    JLabel phoneL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.phone"));
    // Phone goes on the same row as street, in columns 2 and 3.
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    panel.add(phoneL, gridBagConstraints);

    this.phoneF = new ReTextField(panel, phone, 20);
    try {
      this.phoneF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.phone = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(phoneF, gridBagConstraints);

    // This row starts at column 2 because column 1 here is covered by the street area spanning
    // down from the row above.
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    JLabel cityL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.city"));
    panel.add(cityL, gridBagConstraints);

    this.cityF = new ReTextField(panel, city, 20);
    try {
      this.cityF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.city = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    cityL.setLabelFor(cityF);
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(cityF, gridBagConstraints);

    // Next row: state and zip.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    JLabel stateL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.state"));
    panel.add(stateL, gridBagConstraints);

    this.stateF = new ReTextField(panel, state, 20);
    try {
      this.stateF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.state = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    stateL.setLabelFor(stateF);
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(stateF, gridBagConstraints);

    JLabel zipL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.zip"));
    gridBagConstraints.gridx++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    panel.add(zipL, gridBagConstraints);

    this.zipF = new ReTextField(panel, zip, 20);
    zipL.setLabelFor(zipF);
    try {
      this.zipF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.zip = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    gridBagConstraints.gridx++;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(zipF, gridBagConstraints);

    // Last grid row: country and host.
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy++;
    gridBagConstraints.fill = GridBagConstraints.EAST;
    gridBagConstraints.weightx = 0;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    JLabel countryL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.country"));
    panel.add(countryL, gridBagConstraints);

    this.countryF = new ReTextField(panel, country, 20);
    try {
      this.countryF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.country = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    countryL.setLabelFor(countryF);
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(countryF, gridBagConstraints);

    JLabel hostL =
        new JLabel(ConfigManager.getInstance().getString("plexcrypt.gui.host"));
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    panel.add(hostL, gridBagConstraints);

    this.hostF = new ReTextField(panel, host, 20);
    try {
      this.hostF.addTextListener(new ReTextField.TextListener() {
        public void setText(String text) {
          Registration.this.host = text.trim();
        }

        public void becameNonEmpty() {}

        public void becameEmpty() {
        }
      }, false);
    } catch (TooManyListenersException ex) {
    }
    hostL.setLabelFor(hostF);
    gridBagConstraints.gridx++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    panel.add(hostF, gridBagConstraints);

    add(panel, BorderLayout.CENTER);

    // Builds one accessibility relation on the panel that lists the input widgets.
    AccessibleRelation rel =
        new AccessibleRelation("controlledByProperty", new Object[] { nameF, emailF, streetF,
            phoneF, cityF, stateF, zipF, countryF, urlF, hostF, organizationF, registrationF });
    panel.getAccessibleContext().getAccessibleRelationSet().add(rel);

    // Each widget listed below gets a relation pointing back to the panel, mirroring the relation
    // added to the panel above.
    rel = new AccessibleRelation("controllerForProperty", panel);
    nameF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    emailF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    registrationF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    streetF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    phoneF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    cityF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    stateF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    zipF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    countryF.getAccessibleContext().getAccessibleRelationSet().add(rel);
    hostF.getAccessibleContext().getAccessibleRelationSet().add(rel);
  }

  /**
   * Shows the form as a modal dialog with the config's OK and Cancel labels. The call blocks until
   * the property listener hides the dialog.
   */
  public void showDialog() {
    // The OK label is options[0]. Both the listener and the code after the dialog closes compare
    // the pane's value against this element.
    final Object[] options =
        {ConfigManager.getInstance().getString("plexcrypt.gui.ok"),
            ConfigManager.getInstance().getString("plexcrypt.gui.cancel")
        };
    final JOptionPane pane =
        new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null,
            options, options[0]);
    final JDialog dialog =
        pane.createDialog(null, ConfigManager.getInstance().getString("plexcrypt.gui.registration"));
    // Closing the window does not hide it on its own. The dialog only goes away when the property
    // listener calls setVisible(false).
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
      }
    });
    // Runs whenever the pane fires a property change. It only acts while the dialog is visible and
    // the event comes from this pane.
    pane.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();
        if (dialog.isVisible() && e.getSource() == pane) {
          Object value = pane.getValue();
          System.out.println(getClass().getName() + ".propertyChange(" + ") prop " + prop
              + ", value " + value + ": e " + e);
          // Returning here matters because the reset on the next line fires its own change event.
          // Without this check, that second event would be treated as a new choice.
          if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return;
          }
          // A property change fires only when the value actually changes. Resetting it here lets a
          // second click on the same button, say OK after fixing an invalid email, register as a
          // new choice.
          pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
          // OK closes the dialog only once the email widget is legal. Otherwise the widget shows
          // its error message and the dialog stays open for correction.
          if (value.equals(options[0])) {
            System.out.println(getClass().getName() + ".propertyChange() --- matched OK");
            if (emailF.isLegal()) {
              dialog.setVisible(false);
            } else {
              emailF.showErrorMessage();
            }
          } else {
            // Any choice other than OK closes the dialog without checking the email.
            dialog.setVisible(false);
          }
        }
      }
    });

    dialog.pack();
    // setModal must come before show so that show blocks until the listener hides the dialog.
    dialog.setModal(true);
    dialog.show();
    // After the dialog closes, update runs only if the pane's value is a String equal to the OK
    // label. Any other value returns without touching the license manager.
    Object selectedValue = pane.getValue();
    if (!(selectedValue instanceof String)) {
      return;
    }
    String text = (String) selectedValue;
    if (text == null) {
      return;
    }

    if (text.equals(options[0])) {
      update();
    }
  }

  /**
   * Passes the current widget texts to the license manager in this order: key, organization, name,
   * email, url, phone, street, city, state, zip, country, host. The url argument comes from the
   * String field set when the panel was constructed, not from a widget.
   */
  void update() {
    LicenseManager.getInstance().update(registrationF.getText(), organizationF.getText(),
        nameF.getText(), emailF.getText(), url, phoneF.getText(), streetF.getText(),
        cityF.getText(), stateF.getText(), zipF.getText(), countryF.getText(), hostF.getText());
  }
}
