/*
 * Shows an undecorated window, centered on screen, with a splash image above a progress bar, and
 * makes it visible as soon as it is built. Callers move the bar with updateProgress, read its
 * range and last value through the getters, and close it with destroy. The value field mirrors the
 * bar: updateProgress sets it at once, and a change listener copies the bar's value back whenever
 * the bar changes. Bar updates are posted to the Swing event thread, and the label text is only
 * set when debug mode is on.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.util.ConfigManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SplashScreen extends JWindow {
    /**
     * The range is captured from the bar's defaults at construction; value is written both by
     * updateProgress and by the change listener.
     */
    private int pbmin, pbmax, value;
    private JProgressBar progressBar;
    private JPanel panel = new JPanel();

    /**
     * Builds a centered label, optionally with an image resource, and adds it to the shared panel;
     * bold labels get a larger font and a raised bevel.
     */
    private void addLabel(boolean bold, String str, String resImage) {
        JLabel label = new JLabel(str, SwingConstants.CENTER);
        if (resImage != null) {
            label.setIcon(new ImageIcon(getClass().getResource(resImage)));
        }

        if (bold) {
            label.setFont(new Font("Helvetica", Font.BOLD, 16));
            label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        } else {
            label.setFont(new Font("Arial", Font.PLAIN, 12));
        }
        label.setVerticalTextPosition(SwingConstants.BOTTOM);
        panel.add(label);
    }

    public SplashScreen() {
        panel.setLayout(new BorderLayout());
        JLabel imageLabel = new JLabel(new ImageIcon(getClass().getResource(
                "/resources/images/plexcrypt_splash.gif")),
                JLabel.CENTER);
        panel.add(imageLabel, BorderLayout.CENTER);
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        // The bar is never given its own range here, so these hold the JProgressBar defaults, 0
        // and 100.
        pbmin = progressBar.getMinimum();
        pbmax = progressBar.getMaximum();
        // Keeps value equal to the bar's own value after each change the bar reports.
        progressBar.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                value = progressBar.getValue();
            }
        });
        panel.add(progressBar, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                destroy();
            }
        });

        panel.setBorder(BorderFactory.createEtchedBorder());
        Container container = getContentPane();
        container.setLayout(new FlowLayout());
        container.add(panel);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // pack runs before getSize, because the window has no real size until it is packed.
        pack();
        // Centers the window. On a 1920x1080 screen, a 400x300 window lands at (760, 390).
        setLocation(screenSize.width / 2 - (getSize().width / 2), screenSize.height / 2
                - (getSize().height / 2));
        setVisible(true);
    }

    
    public int getProgressMin() {
        return pbmin;
    }
    
    public int getProgressMax() {
        return pbmax;
    }
    
    public int getProgressValue() {
        return value;
    }
    
    public void setProgressString(final String value) {
        // Outside debug mode the call does nothing, so the bar keeps its default painted string.
        if (ConfigManager.getInstance().isDebug()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    progressBar.setString(value);                    
                }
            });
        }
    }
    
    public void updateProgress(final int value) {
        // value is set right away so getProgressValue reports the new value even before the posted
        // bar update has run.
        this.value = value;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(value);                    
            }
        });
    }
    
    public void destroy() {
        setVisible(false);
        dispose();
    }
}
