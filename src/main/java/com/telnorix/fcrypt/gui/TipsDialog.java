/*
 * Builds and shows a non-modal tip-of-the-day window over the main frame: a checkbox that saves
 * the show-tips setting, an HTML pane filled from TipManager.nextTip, Close and Next buttons, and
 * an icon. The Close button and the window's close control, through CloseWindowAdapter, both hide
 * and dispose it. The constructor blocks, polling until the main frame is showing, then positions
 * the dialog and makes it visible.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.ApplicationI;
import com.telnorix.fcrypt.CryptMain;
import com.telnorix.fcrypt.TipManager;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericButton;
import com.telnorix.gui.GenericDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LookAndFeel;
import javax.swing.border.BevelBorder;

/**
 * This class implements dialog to display tip-of-the-day.
 */
public class TipsDialog extends GenericDialog {
    /**
     * Create a non-modal dialog with information on the current tip.
     */
    public TipsDialog() throws Exception {
        super(CryptMain.getInstance().getFrame(), "PlexCrypt", false);
        Container pane = this.getContentPane();
        pane.setLayout(new BorderLayout());
        // The label is formatted from a message key with the application name and version, and
        // each toggle saves the setting at once.
        final JCheckBox cb = new JCheckBox(ConfigManager.getInstance()
                .messageFormatWithKey("plexcrypt.gui.showTips",
                        new Object[] { ApplicationI.APP_NAME, ApplicationI.APP_VERSION }));
        cb.setSelected(ConfigManager.getInstance().showTips());
        cb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ConfigManager.getInstance().setShowTips(cb.isSelected());
            }
        });

        pane.add(cb, BorderLayout.NORTH);
        String tip = TipManager.getInstance().nextTip();
        // The text/html content type makes tips render as HTML; the Label colours and border give
        // it a label's look before a bevel border replaces that border.
        final JEditorPane tipL = new JEditorPane("text/html", "");
        tipL.setEditable(false);
        LookAndFeel.installColors(tipL, "Label.background", "Label.foreground");
        LookAndFeel.installBorder(tipL, "Label.border");
        tipL.setText(tip);
        tipL
                .setFont(new Font("Courier", Font.ITALIC, 12));
        tipL.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        pane.add(new JScrollPane(tipL), BorderLayout.CENTER);

        // Add buttons on the bottom
        JPanel bb = new JPanel();
        bb.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bb.setBorder(BorderFactory.createCompoundBorder());
        pane.add(bb, BorderLayout.SOUTH);
        JButton btn = new GenericButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.close"));
        btn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TipsDialog.this.setVisible(false);
                TipsDialog.this.dispose();
            }
        });
        bb.add(btn);

        JButton next = new GenericButton(ConfigManager.getInstance().getString(
                "plexcrypt.gui.next_tip"));
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Any failure fetching the next tip is ignored, and the current tip stays
                    // shown.
                    tipL.setText(TipManager.getInstance().nextTip());
                } catch (Throwable t) {
                }
            }
        });
        bb.add(next);
        // Put the tip icon on the left
        JPanel ip = new JPanel();
        ip.setLayout(new FlowLayout(FlowLayout.LEFT));
        ip.setBorder(BorderFactory.createCompoundBorder());
        pane.add(ip, BorderLayout.WEST);

        JLabel il = new JLabel("");
        il.setIcon(new ImageIcon(getClass().getResource(
                "/toolbarButtonGraphics/general/TipOfTheDay24.gif")));

        ip.add(il);
        // Makes the window's close control behave like the Close button.
        addWindowListener(new CloseWindowAdapter(this));

        // Wait until the main frame is visible before placing the dialog
        Frame parent = CryptMain.getInstance().getFrame();
        // Polls every 200 ms until the frame exists, is showing and is visible; interrupts are
        // ignored, so the loop never ends early.
        while (parent == null || !parent.isShowing() || !parent.isVisible()) {
            try { Thread.currentThread().sleep(200); } catch (InterruptedException ex) { ; }
            parent = CryptMain.getInstance().getFrame();
        }
        Dimension ps = parent.getSize();

        // Centres on the parent's size alone: a 1000x700 parent and a dialog currently 600x400
        // give origin 200,150 in screen coordinates, without adding the parent's location; the
        // size is then set to 600x400.
        setBounds(ps.width/2 - this.getSize().width/2, ps.height/2 - this.getSize().height/2, 600, 400);
        // The content pane's preferred size is set only when it is a JComponent; a failed cast is
        // ignored.
        try {
            ((JComponent) pane).setPreferredSize(new Dimension (400, 400));
        } catch (Exception ex) {
            ;
        }
        setVisible(true);
    }
}
