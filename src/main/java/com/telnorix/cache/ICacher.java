/*
 * Declares an abstract cache API with string keys and string values, and builds typed helpers on
 * top of the abstract get and put. Every value is stored as text, so addresses, booleans and
 * integers are formatted on the way in and parsed on the way out. Each helper catches any
 * exception, prints it to standard output, and then returns null or stores nothing instead of
 * throwing.
 */
package com.telnorix.cache;

import com.telnorix.util.StringHelper;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Set;

public abstract class ICacher {
	public abstract void clear();

	public abstract boolean containsKey(String key);

	public abstract boolean containsValue(String value);

	public abstract Set entrySet();

	public abstract String get(String key);

	public abstract boolean isEmpty();

	public abstract Set keySet();

	public abstract String put(String key, String value);

	public abstract String remove(String key);

	public abstract int size();

	public abstract Collection values();

	/** Return the addresses stored under the key */
	public InetAddress[] getInetAddresses(String key) {
		try {
			String value = get(key);
			if (value == null || value.length() == 0)
				return null;
			String[] addresses = StringHelper.split(value, " \t\r\n,;");
			if (addresses == null || addresses.length == 0)
				return null;
			InetAddress[] inetAddresses = new InetAddress[addresses.length];
			for (int i = 0; i < addresses.length; i++) {
				// A literal address is parsed directly, but a host name is resolved; one failed
				// entry drops the whole result to null through the catch.
				inetAddresses[i] = InetAddress.getByName(addresses[i]);
			}
			return inetAddresses;
		} catch (Exception exp) {
			System.out.println("ICacher.getInetAddreses failed: " + exp);
			exp.printStackTrace(System.out);
			return null;
		}
	}

	/** Store addresses as a comma separated list */
	public void putInetAddresses(String key, InetAddress[] addresses) {
		try {
			// A null or empty array leaves any earlier value under the key untouched.
			if (addresses == null || addresses.length == 0)
				return;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < addresses.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append(addresses[i].getHostAddress());
			}
			put(key, sb.toString());
		} catch (Exception exp) {
			System.out.println("ICacher.putInetAddreses failed: " + exp);
			exp.printStackTrace(System.out);
		}
	}

	/** Return the boolean value associated with a symbolic name */
	public Boolean getBoolean(String key) {
		try {
			String value = get(key);
			if (value == null || value.length() == 0)
				return null;
			// Only "true", in any letter case, gives TRUE; other non-empty text such as "yes"
			// gives FALSE.
			return new Boolean(value);
		} catch (Exception exp) {
			System.out.println("ICacher.getBoolean failed: " + exp);
			exp.printStackTrace(System.out);
			return null;
		}
	}

	/** Store bolean */
	public void putBoolean(String key, boolean value) {
		try {
			put(key, String.valueOf(value));
		} catch (Exception exp) {
			System.out.println("ICacher.putBoolean failed: " + exp);
			exp.printStackTrace(System.out);
		}
	}

	/** Return the integer value associated with a symbolic name */
	public Integer getInteger(String key) {
		try {
			String value = get(key);
			if (value == null || value.length() == 0)
				return null;
			// Text such as "12a", or a number outside the int range, throws NumberFormatException,
			// which the catch turns into null.
			return new Integer(value);
		} catch (Exception exp) {
			System.out.println("ICacher.getInteger failed: " + exp);
			exp.printStackTrace(System.out);
			return null;
		}
	}

	/** Store int */
	public void putInteger(String key, int value) {
		try {
			put(key, String.valueOf(value));
		} catch (Exception exp) {
			System.out.println("ICacher.putInteger failed: " + exp);
			exp.printStackTrace(System.out);
		}
	}
}
