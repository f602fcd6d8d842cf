/*
 * Password field that checks trimmed input against an optional pattern through RegMatcher whenever
 * Enter is pressed or focus leaves. A mismatch shows a message dialog over the parent component.
 * The password is then handed to at most one PasswordListener.
 */
package com.telnorix.gui;

import com.telnorix.util.RegMatcher;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.TooManyListenersException;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.text.Document;

/**
 * The password text field is a component that can perform simple pattern match
 * and display error and alert the listener when verifying the password
 * 
 * 
 */
@SuppressWarnings("serial")
public class RePasswordField extends JPasswordField {
	public interface PasswordListener {
		public void setPassword(String s);
	}

	protected Component parent;
	protected String password;
	protected String pattern;
	protected PasswordListener listener;

	public RePasswordField(Component parent) {
		init(parent);
	}

	public RePasswordField(Component parent, Document doc, String txt,
			int columns) {
		super(doc, txt, columns);
		init(parent);
	}

	public RePasswordField(Component parent, int columns) {
		super(columns);
		init(parent);
	}

	public RePasswordField(Component parent, String text) {
		super(text);
		init(parent);
	}

	public RePasswordField(Component parent, String text, int columns) {
		super(text, columns);
		init(parent);
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String s) {
		this.pattern = s;
	}

	/**
	 * Returns the input untrimmed and without the pattern check.
	 */
	public String getRawInput() {
		return new String(super.getPassword());
	}

	/**
	 * Goes through isLegal, which also refreshes the cached trimmed password returned here.
	 */
	public String getInput() {
		if (!isLegal()) {
			throw new IllegalArgumentException("Illegal format [" + pattern
					+ "]");
		}
		return password;
	}

	/**
	 * Stores the trimmed input in password as a side effect; a null or empty pattern accepts any
	 * input.
	 */
	public boolean isLegal() {
		password = new String(getPassword()).trim();
		if (pattern != null && pattern.length() > 0) {
			return RegMatcher.matches(password, pattern);
		} else {
			return true;
		}
	}

	public void verify() {
		if (!isLegal()) {
			JOptionPane.showMessageDialog(parent, "Illegal Format [" + pattern
					+ "]");
		}
		// The listener receives the password even when the format check failed.
		if (listener != null) {
			listener.setPassword(password);
		}
	}

	public void addPasswordListener(PasswordListener l)
			throws TooManyListenersException {
		// Only one listener is allowed; a second call throws until removePasswordListener or
		// dispose clears it.
		if (this.listener != null) {
			throw new TooManyListenersException();
		}
		this.listener = l;
	}

	public synchronized void removePasswordListener() {
		this.listener = null;
	}

	public synchronized void dispose() {
		listener = null;
	}

	protected void init(Component parent) {
		this.parent = parent;
		// Enter and loss of focus both trigger verify, so one edit can be verified twice.
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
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
	}
}
