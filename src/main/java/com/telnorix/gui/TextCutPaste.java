/*
 * Adds cut, copy and paste shortcuts to one text component by registering itself as that
 * component's key listener when constructed. Ctrl+X, Ctrl+C and Ctrl+Insert put the selected text
 * on the system clipboard, and Ctrl+X then removes the selection. Shift+Insert puts clipboard text
 * in place of the selection. Edits rebuild the whole text and apply it with setText.
 */
package com.telnorix.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * TextCutPaste provides functionality for cut, copy and paste to
 * JTextComponent.
 * 
 * @see javax.swing.text.JTextComponent
 * @see java.awt.event.KeyAdapter
 */
public class TextCutPaste extends KeyAdapter {
    /**
     * Every action reads and rewrites this component's text and selection.
     */
    JTextComponent textField;

    /**
     * Constructor
     */
    public TextCutPaste(final JTextComponent textField_) {
        this.textField = textField_;
        // The component keeps this listener, so callers need not hold a reference to it.
        this.textField.addKeyListener(this);
    }

    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        if (e.isControlDown() && (keyCode == KeyEvent.VK_X)) {
            cut();
        } else if ((e.isControlDown() && (keyCode == KeyEvent.VK_C))
                || (e.isControlDown() && (keyCode == KeyEvent.VK_INSERT))) {
            copy();
        } else if (e.isShiftDown() && (keyCode == KeyEvent.VK_INSERT)) {
            paste();
            // the text component's own binding must not paste it again
            e.consume();
        }
    }

    protected void cut() {
        // Copy must run before setText, because replacing the text also clears the selection that
        // copy reads.
        copy();
        String text = this.textField.getText();
        int selStart = this.textField.getSelectionStart();
        int selEnd = this.textField.getSelectionEnd();
        StringBuffer buf = new StringBuffer();
        if (selStart > 0) {
            buf.append(text.substring(0, selStart));
        }
        // For "abcdef" with selection 2..4, this keeps "ab" plus "ef", giving "abef". With no
        // selection, both parts are kept and the text stays the same.
        if (selEnd < text.length()) {
            buf.append(text.substring(selEnd));
        }
        this.textField.setText(buf.toString());
    }

    protected void copy() {
        String text = this.textField.getSelectedText();
        // When nothing is selected, the clipboard stays as it was.
        if (text == null) {
            return;
        }
        StringSelection ss = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
    }

    protected void paste() {
        Clipboard clipboard = Toolkit.getDefaultToolkit()
                .getSystemClipboard();
        if (clipboard == null) {
            return;
        }

        Transferable transfer = clipboard.getContents(this);
        try {
            // If the clipboard holds no string data, the catch below leaves the text unchanged.
            String text = (String) transfer
                    .getTransferData(DataFlavor.stringFlavor);
            int selStart = this.textField.getSelectionStart();
            int selEnd = this.textField.getSelectionEnd();
            String origText = this.textField.getText();
            StringBuffer buf = new StringBuffer();
            if (selStart > 0) {
                buf.append(origText.substring(0, selStart));
            }
            // For "abcdef" with selection 2..4 and clipboard "XY", the result is "abXYef". An
            // empty selection inserts the text at the caret.
            buf.append(text);
            if (selEnd < origText.length()) {
                buf.append(origText.substring(selEnd));
            }
            this.textField.setText(buf.toString());
        } catch (Exception ex) {
            // clipboard holds no text; nothing to paste
        }
    }
}
