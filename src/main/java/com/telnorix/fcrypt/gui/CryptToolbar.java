/*
 * Builds the application's main toolbar. Each operation is an Action that the toolbar turns into a
 * button, and each of those buttons then gets a CursorAdapter that shows a hand cursor while the
 * pointer is over it. Debug mode adds a digest display button and a memory bar, and a demo license
 * adds a buy button; both are checked once, in the constructor. Each adapter keeps the cursor it
 * replaced in its own button's client properties, so no state is shared between buttons.
 */
package com.telnorix.fcrypt.gui;

import com.telnorix.fcrypt.gui.actions.BuyAction;
import com.telnorix.fcrypt.gui.actions.CDUPAction;
import com.telnorix.fcrypt.gui.actions.CreateDigestAction;
import com.telnorix.fcrypt.gui.actions.CreateSignatureAction;
import com.telnorix.fcrypt.gui.actions.DecryptAction;
import com.telnorix.fcrypt.gui.actions.EncryptAction;
import com.telnorix.fcrypt.gui.actions.ExitAction;
import com.telnorix.fcrypt.gui.actions.PreferencesAction;
import com.telnorix.fcrypt.gui.actions.RefreshAction;
import com.telnorix.fcrypt.gui.actions.ShowDigestAction;
import com.telnorix.fcrypt.gui.actions.ShredAction;
import com.telnorix.fcrypt.gui.actions.SymDecryptAction;
import com.telnorix.fcrypt.gui.actions.SymEncryptAction;
import com.telnorix.fcrypt.gui.actions.UnZipAction;
import com.telnorix.fcrypt.gui.actions.VerifyDigestAction;
import com.telnorix.fcrypt.gui.actions.VerifySignatureAction;
import com.telnorix.fcrypt.gui.actions.ZipAction;
import com.telnorix.fcrypt.license.LicenseManager;
import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.gui.GenericToolBar;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class CryptToolbar extends GenericToolBar {
    /**
     * Registers itself on the component it is given, so the component's listener list is what
     * keeps each adapter alive; the result of new CursorAdapter(...) needs no other reference.
     */
    static class CursorAdapter implements MouseListener {
        static final String CURSOR_KEY = "plexcrypt.gui.cursorKey";

        JComponent comp;

        CursorAdapter(JComponent c) {
            this.comp = c;
            comp.addMouseListener(this);
        }

        public void mouseClicked(MouseEvent e) {
        }

        /**
         * Saves whatever cursor is current before switching to the hand cursor, so mouseExited has
         * something to restore.
         */
        public void mouseEntered(MouseEvent e) {
            Cursor oldCursor = comp.getCursor();
            comp.putClientProperty(CURSOR_KEY, oldCursor);
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        }

        public void mouseExited(MouseEvent e) {
            Cursor current = comp.getCursor();
            Cursor oldCursor = (Cursor) comp.getClientProperty(CURSOR_KEY);
            // Restores only if a cursor was saved and the component shows no cursor or still the
            // hand cursor. getPredefinedCursor hands back a shared instance per type, so ==
            // matches the one set on entry. If something else changed the cursor meanwhile, that
            // change is kept.
            if (oldCursor != null
                    && (current == null || current == Cursor
                            .getPredefinedCursor(Cursor.HAND_CURSOR))) {
                comp.setCursor(oldCursor);
            }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
    }

    public CryptToolbar() {
        // we will use rollover
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);

        JButton button = null;

        // Buttons appear in the order they are added. JToolBar.add(Action) returns the JButton it
        // created, and the adapter attaches to that button.
        button = add(new EncryptAction());
        new CursorAdapter(button);

        button = add(new SymEncryptAction());
        new CursorAdapter(button);

        button = add(new DecryptAction());
        new CursorAdapter(button);

        button = add(new SymDecryptAction());
        new CursorAdapter(button);

        button = add(new ZipAction());
        new CursorAdapter(button);

        button = add(new UnZipAction());
        new CursorAdapter(button);

        button = add(new CreateSignatureAction());
        new CursorAdapter(button);

        button = add(new VerifySignatureAction());
        new CursorAdapter(button);

        button = add(new CreateDigestAction());
        new CursorAdapter(button);

        button = add(new VerifyDigestAction());
        new CursorAdapter(button);

        if (ConfigManager.getInstance().isDebug()) {
            button = add(new ShowDigestAction());
            new CursorAdapter(button);
        }

        button = add(new CDUPAction());
        new CursorAdapter(button);

        button = add(new RefreshAction());
        new CursorAdapter(button);

        button = add(new PreferencesAction());
        new CursorAdapter(button);

        if (LicenseManager.isDemoLicense()) {
            button = add(new BuyAction());
            new CursorAdapter(button);
        }

        button = add(new ShredAction());
        new CursorAdapter(button);

        if (ConfigManager.getInstance().isDebug()) {
            // The memory bar is added as a component rather than as an Action, so it gets no
            // hand-cursor adapter.
            add(new MemoryBar());
        }

        button = add(new ExitAction());
        new CursorAdapter(button);
    }
}
