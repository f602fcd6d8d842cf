/*
 * Text area for e-mail address lists. setAddresses writes the addresses sorted case-insensitively
 * with duplicates dropped, and getAddresses parses the text back with InternetAddress.parse.
 * isLegal checks each token of the trimmed text with SmtpUtil.validateEmail. getInput runs that
 * check, shows a dialog with the shared static error message when it fails, and returns the
 * trimmed text either way.
 */
package com.telnorix.gui;

import com.telnorix.util.SmtpUtil;
import com.telnorix.util.StringHelper;

import java.awt.Component;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.swing.JOptionPane;
import javax.swing.text.Document;

public class AddressesField extends ReTextArea {
	protected boolean mandatory;
	protected static String errorMessage;

	public AddressesField(Component target) {
		super(target);
	}

	public AddressesField(Component target, Document doc) {
		super(target, doc);
	}

	public AddressesField(Component target, Document doc, String initialText,
			int rows, int columns) {
		super(target, doc, initialText, rows, columns);
	}

	public AddressesField(Component target, int rows, int columns) {
		super(target, rows, columns);
	}

	public AddressesField(Component target, String text) {
		super(target, text);
	}

	public AddressesField(Component target, String text, int rows, int columns) {
		super(target, text, rows, columns);
	}

	public Address[] getAddresses() throws AddressException {
		return InternetAddress.parse(getText());
	}

	public void setAddresses(Address[] addrs) {
		SortedSet str = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		// A null array yields empty text.
		for (int i = 0; addrs != null && i < addrs.length; i++) {
			str.add(SmtpUtil.getEmail(addrs[i]));
		}
		StringBuffer b = new StringBuffer(128);
		for (Iterator it = str.iterator(); it.hasNext();) {
			String a = (String) it.next();
			if (b.length() > 0) {
				b.append(", ");
			}
			b.append(a);
		}
		this.setText(b.toString());
		this.setToolTipText(b.toString());
	}

	public String getInput() {
		if (isLegal() == false) {
			this.showErrorMessage();
		}
		return text;
	}

	public static void setErrorMessage(String message) {
		AddressesField.errorMessage = message;
	}

	public static String getErrorMessage() {
		return AddressesField.errorMessage;
	}

	public void showErrorMessage() {
		JOptionPane.showMessageDialog(null, AddressesField.errorMessage + ":"
				+ text, AddressesField.errorMessage,
				JOptionPane.ERROR_MESSAGE);
	}

	public boolean isLegal() {
		// Stores the trimmed text in the inherited text field, which getInput returns and
		// showErrorMessage displays.
		text = getText().trim();
		// An empty optional field is legal; an empty mandatory one falls through and is rejected
		// when no token results.
		if (text.length() == 0 && mandatory == false) {
			return true;
		}
		String[] addresses = StringHelper.split(text, " \t\n,;:");
		if (addresses.length == 0 && mandatory) {
			return false;
		}
		for (int i = 0; i < addresses.length; i++) {
			// One failing token makes the whole field illegal.
			if (!SmtpUtil.validateEmail(addresses[i])) {
				return false;
			}
		}
		return true;
	}

	public void setMandatory(boolean b) {
		mandatory = b;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	/**
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify() {
		super.addNotify();
		Component parent = this.getParent();
		if (isEditable() == false) {
			this.setBackground(parent.getBackground());
		}
	}
}
