/*
 * Builds and displays the About window: a titled panel at the top holds the license text from
 * LicenseManager, the middle holds the splash image, and the bottom holds an OK button. All the
 * work happens in the constructor, which lays out, packs, positions and then shows the dialog, so
 * creating an instance is what opens it. The OK button and the window close box both hide and
 * dispose it. Two private helpers build Arial 12 labels with an optional classpath icon and add
 * them to a given container.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.GenericDialog;
import com.telnorix.gui.MultiLineJLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class implements the About dialog for Crypt.
 * 
 * 
 */
public class AboutDialog extends GenericDialog {

    /**
     * Adds label about item..
     */
    private JLabel addLabel(String title, String iconLocation, Container container) {
        // Returns the label it adds so the caller can change it later. A null iconLocation gives a
        // text-only label; otherwise the path is resolved with Class.getResource, where a leading
        // slash means the classpath root.
        JLabel label = new JLabel(title, JLabel.CENTER);
        if (iconLocation != null) {
            label.setIcon(new ImageIcon(getClass().getResource(iconLocation)));
        }
        label.setFont(new Font("Arial", Font.PLAIN, 12));
        label.setVerticalTextPosition(SwingConstants.CENTER);
        container.add(label);
        return label;
    }

    /**
     * Adds label with multiline text.
     */
    private MultiLineJLabel addMultilineLabel(String title, String iconLocation, Container container) {
        MultiLineJLabel label = new MultiLineJLabel(title);
        JLabel[] l = label.getLabels();
        // MultiLineJLabel gives one JLabel per line, and each line gets the same font. The icon
        // goes only on the first line (i == 0), so it appears once, beside the first line.
        for (int i = 0; i < l.length; i++) {
            l[i].setVerticalTextPosition(SwingConstants.CENTER);
            l[i].setFont(new Font("Arial", Font.PLAIN, 12));
            if (iconLocation != null && i == 0) {
                l[i].setIcon(new ImageIcon(getClass().getResource(iconLocation)));
            }
        }
        container.add(label);
        return label;
    }

    public AboutDialog() {
        super(CryptMain.getInstance().getFrame(), "PlexCrypt", true);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new FlowLayout());
        infoPanel.setBorder(BorderFactory
                .createTitledBorder(ConfigManager.getInstance().getString("plexcrypt.gui.licensed_to")));

        contentPane.add(infoPanel, BorderLayout.NORTH);

        String info = LicenseManager.getInstance().getLicenseInfo();
        infoPanel.add(new JLabel(info));
        JPanel aboutPanel = new JPanel();
        aboutPanel.setLayout(new BoxLayout(aboutPanel, BoxLayout.Y_AXIS));
        contentPane.add(aboutPanel, BorderLayout.CENTER);
        aboutPanel.add(new JLabel(new ImageIcon(getClass().getResource("/resources/images/plexcrypt_splash.gif"))));
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEtchedBorder());

        JButton okButton = new GenericButton(ConfigManager.getInstance().getString("plexcrypt.gui.ok"));
        okButton.setIcon(new ImageIcon(getClass()
                .getResource("/toolbarButtonGraphics/general/About24.gif")));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setVisible(false);
                // Hiding and then disposing releases the window's native resources. The close-box
                // handler below does the same, so both ways out end the dialog alike.
                dispose();
            }
        });
        buttonPanel.add(okButton);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                setVisible(false);
                dispose();
            }
        });

        // Center us in the screen
        Dimension windowSize = Toolkit.getDefaultToolkit().getScreenSize();
        // pack must run before getSize, or the size is still zero and the window would sit
        // off-center. The dialog is centered horizontally and pushed 100 pixels below center. For
        // example, a 400x300 dialog on a 1920x1080 screen gets x = 960 - 200 = 760 and y = 540 -
        // 150 + 100 = 490.
        pack();
        setLocation((windowSize.width / 2) - (this.getSize().width / 2), (windowSize.height / 2)
                - (this.getSize().height / 2) + 100);
        setVisible(true);
    }
}
