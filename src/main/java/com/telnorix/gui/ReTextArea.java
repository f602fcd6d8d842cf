package com.telnorix.gui;

import com.telnorix.util.RegMatcher;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TooManyListenersException;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * ReTextArea adds regular expression based validation to <a
 * href="javax.swing.JTextArea">JTextArea</a>.
 * 
 * Usage:
 * 
 * <pre>
 * 	ReTextArea textArea = new ReTextArea(this);
 * 	textArea.setPattern(&quot;[0-9]*&quot;);
 * 	Panel panel = new Panel();
 * 	panel.add(textArea);
 * 	panel.show();
 * 
 * 	String input = textArea.getText();
 * </pre>
 * 
 * An event is fired when the text goes from empty to non-empty text or vice
 * versa through an optional TextListener.
 * 
 * @see javax.swing.JComponent
 * @see javax.swing.JTextArea
 */
public class ReTextArea extends JTextArea {
    /**
     * Interface to listen to when the text area becomes empty or non-empty
     */
    public interface TextListener {
        /**
         * Called with the current trimmed text whenever the text area is
         * verified.
         */
        void setText(String text);

        /**
         * Called when the text area becomes empty.
         */
        void becameEmpty();

        /**
         * Called when the text area becomes non-empty.
         */
        void becameNonEmpty();
    }

    /**
     * The default locale is read once, when the class loads; later changes to it do not affect
     * these shared formats.
     */
    public static final DateFormat shortDate = DateFormat.getDateInstance(
            DateFormat.SHORT, Locale.getDefault());

    public static final DateFormat mediumDate = DateFormat.getDateInstance(
            DateFormat.MEDIUM, Locale.getDefault());

    public static final DateFormat longDate = DateFormat.getDateInstance(
            DateFormat.LONG, Locale.getDefault());

    static {
        // Lenient parsing rolls out-of-range fields over instead of rejecting them, so 30 February
        // becomes a date in March.
        shortDate.setLenient(true);
        mediumDate.setLenient(true);
        longDate.setLenient(true);
    }

    /**
     * parent component of this text area.
     * 
     * @see javax.swing.JComponent
     */
    protected Component parent;
    /**
     * text contains current text in the text area. *
     */
    protected String text;
    /**
     * pattern contains regular expression *
     */
    protected String pattern;
    /**
     * listener is notified of the text and of empty/non-empty changes *
     */
    protected TextListener listener;
    /**
     * docListener is installed to report empty/non-empty changes *
     */
    protected DocumentListener docListener;

    /**
     * Constructor
     * 
     * @param parent_
     */
    public ReTextArea(final Component parent_) {
        super();
        init(parent_);
    }

    /**
     * @see javax.swing.JTextArea
     */
    public ReTextArea(final Component parent_, final Document doc) {
        super(doc);
        init(parent_);
    }

    /**
     * @see javax.swing.JTextArea
     */
    public ReTextArea(final Component parent_, final Document doc,
            final String text_, final int rows, final int columns) {
        // The given text is placed before init runs, so it triggers no verify and no listener
        // call.
        super(doc, text_, rows, columns);
        init(parent_);
    }

    /**
     * @see javax.swing.JTextArea
     */
    public ReTextArea(final Component parent_, final int rows, final int columns) {
        super(rows, columns);
        init(parent_);
    }

    /**
     * @see javax.swing.JTextArea
     */
    public ReTextArea(final Component parent_, final String text) {
        // super(text) fills the document before init adds its listener, so the initial text is not
        // verified.
        super(text);
        init(parent_);
    }

    /**
     * @see javax.swing.JTextArea
     */
    public ReTextArea(final Component parent_, final String text, final int rows,
            final int columns) {
        super(text, rows, columns);
        init(parent_);
    }

    /**
     * getPattern
     * 
     * @return String
     */
    public String getPattern() {
        return this.pattern;
    }

    /**
     * setPattern sets the regular expression for this text area. This pattern
     * is later used to verify the content of the text area.
     * 
     * @param pattern
     */
    public void setPattern(final String pattern) {
        this.pattern = pattern;
    }

    /**
     * getInput returns current text entered in the text area
     * 
     * @return String
     */
    public String getInput() {
        // Throws rather than return invalid text; the message carries both the pattern and the
        // input.
        if (!isLegal()) {
            throw new IllegalArgumentException("Illegal format [" + this.pattern
                    + "] for input [" + this.text + "]");
        }
        // Returns the trimmed text, not the raw content.
        return this.text;
    }

    /**
     * getInputAsInteger returns current text entered in the text area as
     * integer
     * 
     * @return int
     */
    public int getInputAsInteger() {
        if (!isLegal()) {
            throw new IllegalArgumentException("Illegal format [" + this.pattern
                    + "] for input [" + this.text + "]");
        }
        // Passing the pattern does not guarantee a number. Text the pattern admits but parseInt
        // rejects, or a value beyond the int range, throws NumberFormatException.
        return Integer.parseInt(this.text);
    }

    /**
     * getInputAsLong returns current text entered in the text area as long
     * 
     * @return long
     */
    public long getInputAsLong() {
        if (!isLegal()) {
            throw new IllegalArgumentException("Illegal format [" + this.pattern
                    + "] for input [" + this.text + "]");
        }
        // As with the int form, text outside the long range or not numeric throws
        // NumberFormatException.
        return Long.parseLong(this.text);
    }

    /**
     * getInputAsFloat returns current text entered in the text area as float
     * 
     * @return float
     */
    public float getInputAsFloat() {
        if (!isLegal()) {
            throw new IllegalArgumentException("Illegal format [" + this.pattern
                    + "] for input [" + this.text + "]");
        }
        // new Float also accepts forms such as 1e3, NaN or a trailing f, as long as the pattern
        // lets them through.
        return new Float(this.text).floatValue();
    }

    /**
     * getInputAsDouble returns current text entered in the text area as double
     * 
     * @return double
     */
    public double getInputAsDouble() {
        if (!isLegal()) {
            throw new IllegalArgumentException("Illegal format [" + this.pattern
                    + "] for input [" + this.text + "]");
        }
        return new Double(this.text).doubleValue();
    }

    /**
     * getInputAsDate returns current text entered in the text area as date. It
     * uses java.text.DateFormat to parse the input text.
     * 
     * @return long
     * @throws ParseException
     */
    public long getInputAsDate() throws ParseException {
        if (!isLegal()) {
            throw new IllegalArgumentException("Illegal format [" + this.pattern
                    + "] for input [" + this.text + "]");
        }

        Date date = null;
        try {
            // Tries the long style first, then falls back to medium and then short. Only the short
            // style's ParseException reaches the caller. The result is milliseconds since the
            // epoch.
            date = longDate.parse(this.text);
        } catch (ParseException e) {
            try {
                date = mediumDate.parse(this.text);
            } catch (ParseException e1) {
                date = shortDate.parse(this.text);
            }
        }
        return date.getTime();
    }

    /**
     * Returns true given current text matches pattern
     * 
     * @return boolean
     */
    public boolean isLegal() {
        // Stores the trimmed text as a side effect, so the getInput methods read exactly what was
        // just checked. This field is also the previous value that the empty/non-empty checks
        // compare against, so calling isLegal between edits moves that baseline.
        this.text = getText().trim();
        // A null or empty pattern accepts any text, including empty text.
        if ((this.pattern != null) && (this.pattern.length() > 0)) {
            return RegMatcher.matches(this.text, this.pattern);
        }
        return true;
    }

    /**
     * verify makes sure that current text matches pattern.
     */
    public void verify() {
        // Illegal text pulls focus back here, so the user stays on the area until it matches.
        if (!isLegal()) {
            this.requestFocus();
        }
        // The listener receives the trimmed text whether or not it is legal.
        if (this.listener != null) {
            this.listener.setText(this.text);
        }
    }

    /**
     * Installs a text listener that's called whenever the text area becomes
     * empty or non-empty.
     * 
     * @param listener_
     * @throws TooManyListenersException
     */
    public void addTextListener(final TextListener listener_)
            throws TooManyListenersException {
        // Defaults to installing the document listener, so empty/non-empty callbacks are active.
        addTextListener(listener_, true);
    }

    /**
     * Installs a text listener that's called whenever the text area becomes
     * empty or non-empty. If useDocListener_ is specified, it installs document
     * listener and call becameEmpty and becameNonEmpty accordingly.
     * 
     * @param listener_
     * @param useDocListener_
     * @throws TooManyListenersException
     */
    public synchronized void addTextListener(final TextListener listener_,
            final boolean useDocListener_) throws TooManyListenersException {
        // Only one listener is kept; a second call fails until removeTextListener clears it.
        if (this.listener != null) {
            throw new TooManyListenersException();
        }
        this.listener = listener_;

        // Without the document listener, only setText is delivered, through verify.
        if (useDocListener_) {
            // Seeds the baseline with the current content, so text present before installation
            // does not report a spurious becameNonEmpty.
            this.text = getText().trim();
            this.docListener = new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    String text_ = getText().trim();
                    // Fires only on a transition: from null or empty to non-empty, or from
                    // non-empty to empty. Edits that keep the text non-empty fire nothing. Because
                    // the text is trimmed, typing only whitespace into an empty area fires nothing
                    // either.
                    if (((ReTextArea.this.text == null) || (ReTextArea.this.text
                            .length() == 0))
                            && (text_.length() > 0)
                            && (ReTextArea.this.listener != null)) {
                        ReTextArea.this.listener.becameNonEmpty();
                    } else if (((ReTextArea.this.text != null) && (ReTextArea.this.text
                            .length() > 0))
                            && (text_.length() == 0)
                            && (ReTextArea.this.listener != null)) {
                        ReTextArea.this.listener.becameEmpty();
                    }
                    // Updated after the checks so the next event compares against this event's
                    // result.
                    ReTextArea.this.text = text_;
                }

                public void insertUpdate(DocumentEvent e) {
                    String text_ = getText().trim();
                    if (((ReTextArea.this.text == null) || (ReTextArea.this.text
                            .length() == 0))
                            && (text_.length() > 0)
                            && (ReTextArea.this.listener != null)) {
                        ReTextArea.this.listener.becameNonEmpty();
                    } else if (((ReTextArea.this.text != null) && (ReTextArea.this.text
                            .length() > 0))
                            && (text_.length() == 0)
                            && (ReTextArea.this.listener != null)) {
                        ReTextArea.this.listener.becameEmpty();
                    }
                    ReTextArea.this.text = text_;
                }

                public void removeUpdate(DocumentEvent e) {
                    String text_ = getText().trim();
                    if (((ReTextArea.this.text == null) || (ReTextArea.this.text
                            .length() == 0))
                            && (text_.length() > 0)
                            && (ReTextArea.this.listener != null)) {
                        ReTextArea.this.listener.becameNonEmpty();
                    } else if (((ReTextArea.this.text != null) && (ReTextArea.this.text
                            .length() > 0))
                            && (text_.length() == 0)
                            && (ReTextArea.this.listener != null)) {
                        ReTextArea.this.listener.becameEmpty();
                    }
                    ReTextArea.this.text = text_;
                }
            };
            getDocument().addDocumentListener(this.docListener);
        }
    }

    /**
     * removeTextListener removes previously installed listener if any.
     */
    public synchronized void removeTextListener() {
        // Unlike dispose, this also drops the listener, so verify stops calling setText.
        this.listener = null;
        if (this.docListener != null) {
            getDocument().removeDocumentListener(this.docListener);
            this.docListener = null;
        }
    }

    /**
     * getRawInput returns current text entered in the text area
     * 
     * @return String
     */
    public String getRawInput() {
        // Untrimmed and unvalidated; it leaves this.text untouched.
        return new String(super.getText());
    }

    /**
     * dispose removes the installed document listener if any.
     */
    public synchronized void dispose() {
        // Keeps the listener, so setText still arrives through verify after dispose.
        if (this.docListener != null) {
            getDocument().removeDocumentListener(this.docListener);
            this.docListener = null;
        }
    }

    /**
     * init initializes this component. It attaches document & focus listeners.
     * It also makes the font to be Serif 12 by default.
     * 
     * @param parent_
     */
    protected void init(Component parent_) {
        setFont(new Font("Serif", Font.PLAIN, 12));
        // Wraps long lines at word boundaries instead of at the last character that fits.
        setLineWrap(true);
        setWrapStyleWord(true);
        this.parent = parent_;
        // Every edit runs verify. While the text is illegal, each keystroke requests focus, and
        // each change reaches the listener's setText.
        getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {
                verify();
            }

            public void insertUpdate(DocumentEvent e) {
                verify();
            }

            public void removeUpdate(DocumentEvent e) {
                verify();
            }
        });
        addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
                verify();
            }
        });
        // The helper registers itself as a key listener in its constructor, so no reference needs
        // keeping.
        new TextCutPaste(this);
    }
}
