/*
 * Holds the tips loaded from the bundled TIPS.xml resource in a SortedList ordered by
 * AddressComparator, and writes them back into the same XML model on save. getInstance builds the
 * single instance lazily, and its constructor turns each Tip attribute into a Tip. Mutators run
 * under the instance lock and fire an addressEntry property change, while nextTip cycles through
 * the list using an index kept in ConfigManager.
 */
package com.telnorix.fcrypt;

import com.telnorix.fcrypt.util.ConfigManager;
import com.telnorix.util.SortedList;
import com.telnorix.xml.XmlMetaData;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.Iterator;

public class TipManager extends AbstractManager {
	/**
	 * Orders tips by description with String.compareTo; anything that is not a Tip throws
	 * ClassCastException from the casts.
	 */
	public static class AddressComparator implements Comparator {
		public int compare(Object o1, Object o2) throws ClassCastException {
			Tip addr1 = (Tip) o1;
			Tip addr2 = (Tip) o2;
			return addr1.getDescription().compareTo(addr2.getDescription());
		}
	}

	private static TipManager instance;

	public static synchronized void reset() {
		instance = null;
	}

	public static synchronized TipManager getInstance() throws Exception {
		if (instance == null) {
			instance = new TipManager();
		}
		return instance;
	}

	private XmlMetaData xmldata;
	private SortedList tips;

	public synchronized void clear() {
		tips.clear();
	}

	public synchronized int size() {
		return tips.size();
	}

	/**
	 * A tip already found by indexOf is refused with IllegalArgumentException and no event; a new
	 * tip fires with a null old value.
	 */
	public synchronized void add(Tip tip) {
		int i = tips.indexOf(tip);
		if (i != -1) {
			throw new IllegalArgumentException("Duplicate tip");
		}
		tips.add(tip);
		// notify...
		firePropertyChange("addressEntry", null, tip.toString());
	}

	public synchronized boolean remove(Tip tip) {
		int i = tips.indexOf(tip);
		if (i != -1) {
			tips.remove(i);
			// notify...
			firePropertyChange("addressEntry", tip.toString(), null);
			return true;
		}
		return false;
	}

	/**
	 * Unlike add, there is no duplicate check here: newTip is added even when oldTip was not found
	 * or an equal tip already exists.
	 */
	public synchronized void update(Tip oldTip, Tip newTip) {
		int i = tips.indexOf(oldTip);
		if (i != -1) {
			tips.remove(i);
		}
		tips.add(newTip);
		// notify...
		firePropertyChange("addressEntry", oldTip.toString(), newTip.toString());
	}

	public synchronized Tip get(int i) {
		return (Tip) tips.get(i);
	}

	public synchronized Tip[] getAll() {
		Tip[] all = new Tip[tips.size()];

		int i = 0;
		for (Iterator it = tips.iterator(); it.hasNext();) {
			all[i++] = (Tip) it.next();
		}
		return all;
	}

	public Iterator iterator() {
		return tips.iterator();
	}

	/**
	 * Does nothing unless the inherited dirty flag is set; otherwise it removes every Tip
	 * attribute under the root, printing any it could not remove, then re-adds each tip's XML in
	 * list order and saves.
	 */
	public synchronized void save() throws Exception {
		if (!super.dirty)
			return;
		// remove them all...
		XmlMetaData.Attribute[] attrs = xmldata.getRoot().getAttributes("Tip");
		for (int i = 0; i < attrs.length; i++) {
			if (!xmldata.removeAttribute(attrs[i])) {
				System.out
						.println("#### TipManager.save unable to remote attr "
								+ attrs[i]);
			}
		}
		// add them ...
		for (Iterator it = tips.iterator(); it.hasNext();) {
			Tip tip = (Tip) it.next();
			xmldata.addAttribute(tip.toXml());
		}
		xmldata.save();
	}

	/**
	 * Example: with 5 tips and a stored index of 4, (4 + 1) % 5 = 0 wraps back to the first tip,
	 * and 0 is stored for the next call. An empty list returns an empty string without touching
	 * the stored index.
	 */
	public String nextTip() {
		if (tips.size() == 0) {
			return "";
		}
		int index = (ConfigManager.getInstance().getLastTipIndex() + 1)
				% tips.size();
		ConfigManager.getInstance().setLastTipIndex(index);
		return ((Tip) tips.get(index)).getDescription();
	}

	private TipManager() throws Exception {
		InputStream in = getClass().getResourceAsStream("/resources/PlexCrypt/TIPS.xml");
		if (in == null) {
			throw new FileNotFoundException("/resources/PlexCrypt/TIPS.xml is not found.");
		}
		xmldata = new XmlMetaData(new InputStreamReader(in));
		tips = new SortedList(new AddressComparator());		
		XmlMetaData.Attribute[] attrs = xmldata.getAttributes("Tip");
		for (int i = 0; i < attrs.length; i++) {
			Tip tip = Tip.newTip(attrs[i]);
			tips.add(tip);
		}
	}

	/**
	 * Prints all loaded tips.
	 * 
	 * @param args
	 *            the arguments to this application
	 */
	public static void main(String[] args) {
		// Only the presence of an argument is checked; its value is never read.
		if (args.length == 0) {
			throw new RuntimeException("Usage: java " + TipManager.class.getName()
					+ " emails-file");
		}
		try {
			for (Iterator it = getInstance().iterator(); it.hasNext();) {
				System.out.println("[" + it.next() + ']');
			}
		} catch (Throwable t) {
			System.out.println(t);
		}
		System.exit(0);
	}

}
